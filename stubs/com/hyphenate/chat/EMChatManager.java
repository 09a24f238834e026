// Stand-in for the Hyphenate chat SDK's EMChatManager: in-memory conversations per logged-in user, keyed by the other user's name; deliverMessage plays the other side.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> byUser = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    private synchronized Map<String, EMConversation> of(String user) {
        Map<String, EMConversation> m = byUser.get(user);
        if (m == null) byUser.put(user, m = new LinkedHashMap<>());
        return m;
    }

    /** The current user's conversations (callers synchronize on the map). */
    public Map<String, EMConversation> getAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? new HashMap<String, EMConversation>() : of(user);
    }

    public void loadAllConversations() {
        // This only creates the current user's empty map if it is missing. The Hyphenate SDK
        // instead loads saved conversations from its local store.
        getAllConversations();
    }

    public EMConversation getConversation(String username, boolean createIfNotExists) {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? null : conversation(user, username, createIfNotExists);
    }

    private EMConversation conversation(String owner, String other, boolean create) {
        Map<String, EMConversation> m = of(owner);
        synchronized (m) {
            EMConversation c = m.get(other);
            if (c == null && create) m.put(other, c = new EMConversation());
            return c;
        }
    }

    /** Sends a message of the current user (msg.getFrom()) to msg.getTo(); unread stays. */
    public void sendMessage(EMMessage msg) {
        // Unlike the Hyphenate SDK, which sends through its server, this stub only files the
        // message in the sender's conversation. The receiver's conversations never get it, and no
        // listener hears of it.
        msg.setUnread(false);
        conversation(msg.getFrom(), msg.getTo(), true).add(msg, false);
    }

    /** Delivers a message from the other side (msg.getFrom()) to msg.getTo(); listeners hear of it. */
    public void deliverMessage(EMMessage msg) {
        conversation(msg.getTo(), msg.getFrom(), true).add(msg, true);
        if (msg.getTo().equals(EMClient.getInstance().getCurrentUser())) {
            for (EMMessageListener l : listeners) l.onMessageReceived(Collections.singletonList(msg));
        }
    }

    synchronized void reset() {
        byUser.clear();
        listeners.clear();
    }

    public void addMessageListener(EMMessageListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeMessageListener(EMMessageListener l) {
        listeners.remove(l);
    }
}
