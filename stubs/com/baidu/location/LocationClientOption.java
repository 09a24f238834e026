// Stand-in for the Baidu location SDK's LocationClientOption (location request settings).
package com.baidu.location;

public class LocationClientOption {
    /**
     * The Baidu SDK also has Battery_Saving and Device_Sensors modes.
     */
    public enum LocationMode { Hight_Accuracy }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public LocationMode getLocationMode() { return locationMode; }
    public void setCoorType(String type) { coorType = type; }
    public String getCoorType() { return coorType; }
}
