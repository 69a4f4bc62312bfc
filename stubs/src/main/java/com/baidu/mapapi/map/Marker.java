// Stand-in for the Baidu map SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private String title;

    /**
     * Stores only; no map is redrawn.
     */
    public void setPosition(LatLng p) { position = p; }
    public LatLng getPosition() { return position; }
    public void setTitle(String t) { title = t; }
    public String getTitle() { return title; }
}
