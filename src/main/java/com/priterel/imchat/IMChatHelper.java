/*
 * Serves as the chat module's single shared access point. It wraps EMClient's login check and
 * logout, keeps the current chat user name, and saves and looks up contact nicknames in
 * IMChatDBManager.
 */
package com.priterel.imchat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.priterel.imchat.db.IMChatDBManager;

/**
 * The app's entry to the chat service: login state, the current chat user name and the nicknames
 * of the contacts (drivers).
 */
public class IMChatHelper {
    private static IMChatHelper instance;
    private Context appContext;
    private String currentUserName;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls get the same
     * instance.
     */
    public static synchronized IMChatHelper getInstance() {
        if (instance == null) instance = new IMChatHelper();
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // an activity.
        appContext = context.getApplicationContext();
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public void addNicknameForUsername(String nickname, String username) {
        IMChatDBManager.getInstance().saveNickname(username, nickname);
    }

    /** The nickname stored for username, or username itself. */
    public String getNickname(String username) {
        String nick = IMChatDBManager.getInstance().getNickname(username);
        // Falls back to the user name itself, e.g. "u42" with no saved nickname gives "u42", so
        // callers always have a label to show.
        return nick != null ? nick : username;
    }
}
