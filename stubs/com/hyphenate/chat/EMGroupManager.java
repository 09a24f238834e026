// Stand-in for the Hyphenate chat SDK's EMGroupManager (the app has no groups).
package com.hyphenate.chat;

public class EMGroupManager {
    EMGroupManager() {
    }

    public void loadAllGroups() {
    }
}
