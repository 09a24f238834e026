// Stand-in for the Hyphenate chat SDK's EMClient: login state of an in-memory chat service.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMPushManager pushManager = new EMPushManager();
    private volatile String currentUser;

    public static EMClient getInstance() { return instance; }

    public EMChatManager chatManager() { return chatManager; }
    public EMGroupManager groupManager() { return groupManager; }
    public EMPushManager pushManager() { return pushManager; }
    public String getCurrentUser() { return currentUser; }
    public boolean isLoggedInBefore() { return currentUser != null; }

    /** Like the SDK, answers on a background thread. */
    public void login(final String username, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            public void run() {
                currentUser = username;
                callback.onSuccess();
            }
        }, "em-login").start();
    }

    /** For tests (state outlives a Robolectric test): logs out, forgets all conversations and listeners. */
    public void reset() {
        currentUser = null;
        chatManager.reset();
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            new Thread(new Runnable() {
                public void run() { callback.onSuccess(); }
            }, "em-logout").start();
        }
    }
}
