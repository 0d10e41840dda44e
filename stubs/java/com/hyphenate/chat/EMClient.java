// Stand-in for the Hyphenate chat SDK's EMClient: the one chat client, with its chat manager and connection listeners.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Ignores unbindToken and reports success on a new thread every time, while the real SDK can
     * call onError when logout fails.
     */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        }).start();
    }
}
