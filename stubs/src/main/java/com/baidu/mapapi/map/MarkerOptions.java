// Stand-in for the Baidu map SDK: the icon is ignored.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) { return this; }

    public MarkerOptions position(LatLng p) {
        position = p;
        return this;
    }

    @Override
    Overlay newOverlay() {
        Marker m = new Marker();
        m.setPosition(position);
        return m;
    }
}
