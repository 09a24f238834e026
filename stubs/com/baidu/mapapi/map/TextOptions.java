// Stand-in for the Baidu map SDK's TextOptions (a text overlay).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    private int fontSize = 12, fontColor = 0xFF000000;
    private String text;
    private LatLng position;

    public TextOptions fontSize(int s) { fontSize = s; return this; }
    public TextOptions fontColor(int c) { fontColor = c; return this; }
    public TextOptions text(String t) { text = t; return this; }
    public TextOptions position(LatLng p) { position = p; return this; }
    public int getFontSize() { return fontSize; }
    public int getFontColor() { return fontColor; }
    public String getText() { return text; }
    public LatLng getPosition() { return position; }
}
