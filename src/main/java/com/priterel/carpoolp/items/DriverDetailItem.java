/*
 * Holds the matched driver's profile and car, set once at construction. The unread count and last
 * message are the only fields that can change afterwards. The last message can be set but has no
 * getter here. The car fields and phone are read-only.
 */
package com.priterel.carpoolp.items;

/**
 * The matched driver with car data and the chat state (IM user name, unread count, last message).
 */
public class DriverDetailItem {

    String id;
    String fpath;
    String gender;   // "1" male, "2" female
    String name;
    String phone;
    String car_color;
    String car_number;
    String car_type;
    String imchat_username;
    /**
     * Stored as given; nothing here stops it from going negative.
     */
    int imchat_unreadCount;
    String imchat_lastMessage;

    /**
     * unreadCount and lastMessage fill the imchat_ fields. The argument order must match the field
     * order shown, since every argument is a String except the count.
     */
    public DriverDetailItem(String id, String fpath, String gender, String name, String phone,
        String car_color, String car_number, String car_type, String imchat_username,
        int unreadCount, String lastMessage) {
        this.id = id;
        this.fpath = fpath;
        this.gender = gender;
        this.name = name;
        this.phone = phone;
        this.car_color = car_color;
        this.car_number = car_number;
        this.car_type = car_type;
        this.imchat_username = imchat_username;
        this.imchat_unreadCount = unreadCount;
        this.imchat_lastMessage = lastMessage;
    }

    public String getId() {
        return id;
    }

    public String getFpath() {
        return fpath;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCar_number() {
        return car_number;
    }

    public String getCar_color() {
        return car_color;
    }

    public String getCar_type() {
        return car_type;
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
