// Stand-in for the Hyphenate chat SDK's EMPushManager (keeps the push nickname).
package com.hyphenate.chat;

public class EMPushManager {
    private volatile String nickname;

    EMPushManager() {
    }

    public boolean updatePushNickname(String nickname) {
        this.nickname = nickname;
        return true;
    }

    public String getPushNickname() { return nickname; }
}
