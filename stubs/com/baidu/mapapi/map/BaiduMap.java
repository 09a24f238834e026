// Stand-in for the Baidu map SDK's BaiduMap: keeps map type, status (zoom, centre) and overlays.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<OverlayOptions> overlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private float zoom = 12;
    private LatLng center;

    public void setMapType(int type) { mapType = type; }

    public void setMapStatus(MapStatusUpdate u) {
        if (u.zoom != null) zoom = u.zoom;
        if (u.target != null) center = u.target;
    }

    public synchronized void clear() { overlays.clear(); }

    public synchronized void addOverlays(List<OverlayOptions> options) {
        for (OverlayOptions o : options) if (o != null) overlays.add(o);
    }

    public synchronized List<OverlayOptions> getOverlays() { return new ArrayList<>(overlays); }
    public int getMapType() { return mapType; }
    public float getZoom() { return zoom; }
    public LatLng getCenter() { return center; }
}
