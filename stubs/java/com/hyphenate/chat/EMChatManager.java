// Stand-in for the Hyphenate chat SDK's EMChatManager: keeps the message listeners and hands each sent message to them, as the service delivers a group message to this device.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();

    public void addMessageListener(EMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    // Delivery comes on a background thread, as from the real SDK.
    public void sendMessage(final EMMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : messageListeners) {
                    List<EMMessage> messages = new ArrayList<EMMessage>();
                    messages.add(message);
                    listener.onMessageReceived(messages);
                }
            }
        }).start();
    }
}
