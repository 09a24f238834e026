// Stand-in for the Baidu map SDK's OverlayOptions (base of the map overlays).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
