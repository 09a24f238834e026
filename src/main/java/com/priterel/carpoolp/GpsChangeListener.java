/*
 * Callback interface that receives a new GPS position as latitude and longitude.
 */
package com.priterel.carpoolp;

public interface GpsChangeListener {
    public void onGpsChanged(double lat, double lng);
}
