/*
 * Describes one selectable area entry: a display title, a code, a kind, coordinates and a
 * direction, all as strings. It also has a checked flag for selection state, which starts false.
 */
package com.priterel.carpoolp.items;

public class DriverAreaitem {

    boolean ischeck = false;
    String title;
    String idx_code;
    String loc_kind;
    String latitude;
    String longitude;
    String direction;
    
    /**
     * A title-only entry leaves the code, kind, coordinates and direction null.
     */
    public DriverAreaitem(String name) {
        title = name;
    }
    
    /**
     * Coordinates stay as strings and must be parsed before use as numbers.
     */
    public DriverAreaitem(String idx, String name, String kind, String start_latitude, String start_longitude, String dir){
        idx_code = idx;
        title = name;
        loc_kind = kind;
        latitude = start_latitude;
        longitude = start_longitude;
        direction = dir;
    }
    
    public String getIdx_code() {
        return idx_code;
    }
    public void setIdx_code(String idx_code) {
        this.idx_code = idx_code;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    /**
     * The flag is a primitive boolean exposed as Boolean, so setIscheck(null) throws
     * NullPointerException when it is unboxed.
     */
    public Boolean getIscheck() {
        return ischeck;
    }
    public void setIscheck(Boolean ischeck) {
        this.ischeck = ischeck;
    }
    public String getLoc_kind() {
        return loc_kind;
    }
    public void setLoc_kind(String loc_kind) {
        this.loc_kind = loc_kind;
    }
    public String getDirection() {
        return direction;
    }
    public void setDirection(String direction) {
        this.direction = direction;
    }
}
