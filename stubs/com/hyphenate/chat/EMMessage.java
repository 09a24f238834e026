// Stand-in for the Hyphenate chat SDK's EMMessage (a text message).
package com.hyphenate.chat;

public class EMMessage {
    private final String from, to, text;
    private volatile boolean unread = true;

    public EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getText() { return text; }
    public boolean isUnread() { return unread; }
    public void setUnread(boolean unread) { this.unread = unread; }
}
