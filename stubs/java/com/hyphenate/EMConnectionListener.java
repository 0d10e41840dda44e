// Stand-in for the Hyphenate chat SDK's EMConnectionListener: told when the chat connection comes up or drops (206: signed in elsewhere, 207: account removed).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
