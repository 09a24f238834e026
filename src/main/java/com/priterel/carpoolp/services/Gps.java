/*
 * Holds the pair returned by PositionUtil. The getters return the stored latitude and longitude
 * unchanged, whatever system they are in.
 */
package com.priterel.carpoolp.services;

/**
 * A latitude/longitude pair in whichever coordinate system produced it.
 */
public class Gps {

    /**
     * Holds the latitude even when the pair is GCJ-02 or BD-09 rather than WGS-84.
     */
    private double wgLat;
    private double wgLon;

    public Gps(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
