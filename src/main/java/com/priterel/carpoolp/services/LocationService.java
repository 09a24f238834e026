/*
 * The constructor creates the LocationClient and applies the option at once, so start and stop act
 * on a client already set for high accuracy and bd09ll output. getDefaultLocationClientOption
 * builds the option lazily once and then returns that same instance.
 */
package com.priterel.carpoolp.services;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wraps one Baidu LocationClient with the app's default options.
 */
public class LocationService {

    private final LocationClient client;
    private LocationClientOption option;

    public LocationService(Context context) {
        client = new LocationClient(context);
        client.setLocOption(getDefaultLocationClientOption());
    }

    /**
     * High accuracy, coordinates in bd09ll (the map's system).
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Cached in a field, so repeated calls return the same object instead of a new one.
        if (option == null) {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
        }
        return option;
    }

    public void unregisterListener(BDLocationListener listener) {
        // A null listener is ignored instead of being passed to the client.
        if (listener != null) client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
