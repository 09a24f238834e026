// Stand-in for the Baidu location SDK's LocationClient (keeps options, listeners, started state; makes no fixes).
package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) { this.option = option; }
    public LocationClientOption getLocOption() { return option; }
    public void registerLocationListener(BDLocationListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void unRegisterLocationListener(BDLocationListener l) { listeners.remove(l); }
    /**
     * This only sets the flag, and registered listeners are never called. The Baidu client, by
     * contrast, starts sending fixes to them.
     */
    public void start() { started = true; }
    public void stop() { started = false; }
    public boolean isStarted() { return started; }
}
