/*
 * Holds one driver's car and position, set once in the constructor. The fields have no accessors
 * outside the package.
 */
package com.priterel.carpoolp.items;

/**
 * A driver's car and position as the old driver location reply gives it.
 */
public class DriverPositem {

    String name, car_numb, car_color, car_type;
    double latitude, longitude;
    /**
     * distance is kept as the string it was given, not as a number.
     */
    String distance, img_url, rid;

    public DriverPositem(String name, String car_numb, String car_color, String car_type,
        double latitude, double longitude, String distance, String img_url, String rid) {
        this.name = name;
        this.car_numb = car_numb;
        this.car_color = car_color;
        this.car_type = car_type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.img_url = img_url;
        this.rid = rid;
    }
}
