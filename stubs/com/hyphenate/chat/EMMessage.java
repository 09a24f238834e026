// Stand-in for the Hyphenate chat SDK's EMMessage (a text message).
package com.hyphenate.chat;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    private static final AtomicLong ids = new AtomicLong();
    private final String msgId = "msg-" + ids.incrementAndGet();
    private final String from, to, text;
    private final long msgTime = System.currentTimeMillis();
    private volatile boolean unread = true;

    public EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public String getMsgId() { return msgId; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getText() { return text; }
    public long getMsgTime() { return msgTime; }
    public boolean isUnread() { return unread; }
    public void setUnread(boolean unread) { this.unread = unread; }
}
