// Stand-in for the Hyphenate chat SDK's EMPushManager (accepts the push nickname).
package com.hyphenate.chat;

public class EMPushManager {
    EMPushManager() {
    }

    public boolean updatePushNickname(String nickname) {
        return true;
    }
}
