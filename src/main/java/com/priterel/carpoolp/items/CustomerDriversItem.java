/*
 * Holds a driver set once in the constructor. The fields are package-private with no accessors, so
 * only code in the items package can read them.
 */
package com.priterel.carpoolp.items;

/**
 * A driver near the customer as the old driver list reply gives it.
 */
public class CustomerDriversItem {

    String id, name, start, people, distance, sit;
    /**
     * The coordinates are floats, while DriverPositem uses doubles.
     */
    float latitude, longitude;
    String iscall, idx_call;

    public CustomerDriversItem(String id, String name, String start, String people, String distance,
        String sit, float latitude, float longitude, String iscall, String idx_call) {
        this.id = id;
        this.name = name;
        this.start = start;
        this.people = people;
        this.distance = distance;
        this.sit = sit;
        this.latitude = latitude;
        this.longitude = longitude;
        this.iscall = iscall;
        this.idx_call = idx_call;
    }
}
