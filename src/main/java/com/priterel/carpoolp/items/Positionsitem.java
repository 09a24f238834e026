/*
 * Holds one received position, set once in the constructor and read through the getters.
 */
package com.priterel.carpoolp.items;

/**
 * A driver position received on the location socket: driver id and BD-09 coordinates.
 */
public class Positionsitem {

    /**
     * An int here, while the driver list items carry their id as a String.
     */
    int id;
    float latitude;
    float longitude;

    public Positionsitem(int id, float latitude, float longitude) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
