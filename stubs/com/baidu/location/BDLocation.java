// Stand-in for the Baidu location SDK's BDLocation (one location fix).
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
    /**
     * These codes are 1, 2 and 3 in this stub; the Baidu SDK uses 61 for GPS, 161 for network and
     * 66 for offline fixes.
     */
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeOffLineLocation = 3;

    private int locType;
    private double latitude, longitude;

    public BDLocation() {
    }

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locType);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        public BDLocation createFromParcel(Parcel in) {
            return new BDLocation(in.readInt(), in.readDouble(), in.readDouble());
        }
        public BDLocation[] newArray(int size) { return new BDLocation[size]; }
    };
}
