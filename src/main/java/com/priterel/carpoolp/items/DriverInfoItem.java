/*
 * Holds a listed driver, set once at construction. Only the unread count and last message can
 * change afterwards.
 */
package com.priterel.carpoolp.items;

/**
 * A driver offering a ride in the driver list, with the chat state (IM user name, unread count,
 * last message).
 */
public class DriverInfoItem {

    String fpath;
    /**
     * Has no getter, so it is only readable inside the items package.
     */
    String id;
    String phone;
    String name;
    String gender;   // "1" male, "2" female
    String imchat_username;
    int imchat_unreadCount;
    /**
     * Has a setter but no getter here.
     */
    String imchat_lastMessage;

    /**
     * The argument order differs from DriverDetailItem: fpath comes before id here. Callers must
     * pass the arguments in this order.
     */
    public DriverInfoItem(String fpath, String id, String phone, String name, String gender,
        String imchat_username, int unreadCount, String lastMessage) {
        this.fpath = fpath;
        this.id = id;
        this.phone = phone;
        this.name = name;
        this.gender = gender;
        this.imchat_username = imchat_username;
        this.imchat_unreadCount = unreadCount;
        this.imchat_lastMessage = lastMessage;
    }

    public String getFpath() {
        return fpath;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String imchat_getUsername() {
        return imchat_username;
    }

    public int imchat_getUnreadCount() {
        return imchat_unreadCount;
    }

    public void imchat_setUnreadCount(int count) {
        imchat_unreadCount = count;
    }

    public void imchat_setLastMessage(String message) {
        imchat_lastMessage = message;
    }
}
