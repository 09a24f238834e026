// Stand-in for the Hyphenate chat SDK's EMConversation (messages with one other user, unread count).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<>();
    private int unread;

    EMConversation() { }

    synchronized void add(EMMessage msg, boolean incoming) {
        messages.add(msg);
        if (incoming && msg.isUnread()) unread++;
    }

    public synchronized List<EMMessage> getAllMessages() { return new ArrayList<>(messages); }
    public synchronized EMMessage getLastMessage() { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }
    public synchronized int getUnreadMsgCount() { return unread; }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : messages) m.setUnread(false);
        unread = 0;
    }
}
