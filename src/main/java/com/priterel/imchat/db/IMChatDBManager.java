/*
 * Holds a process-wide, in-memory map from chat user names to nicknames. Every method synchronizes
 * on the one instance, so reads, writes and clearing from different threads do not interleave.
 */
package com.priterel.imchat.db;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat module's contact store (user name -> nickname) for the logged-in user; kept in memory,
 * so closing it before a (new) login drops the previous user's entries.
 */
public class IMChatDBManager {
    private static final IMChatDBManager instance = new IMChatDBManager();
    private final Map<String, String> nicknames = new HashMap<>();

    public static IMChatDBManager getInstance() {
        return instance;
    }

    public synchronized void saveNickname(String username, String nickname) {
        // A later save for the same user name replaces the earlier nickname.
        nicknames.put(username, nickname);
    }

    public synchronized String getNickname(String username) {
        return nicknames.get(username);
    }

    public synchronized void closeDB() {
        // Removes every entry; afterwards getNickname returns null for all names.
        nicknames.clear();
    }
}
