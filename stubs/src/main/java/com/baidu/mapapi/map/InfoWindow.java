// Stand-in for the Baidu map SDK.
package com.baidu.mapapi.map;

import android.view.View;
import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    public interface OnInfoWindowClickListener { void onInfoWindowClick(); }

    /**
     * Both constructors discard their arguments in this stub.
     */
    public InfoWindow(View view, LatLng p, int yOffset) {}
    public InfoWindow(BitmapDescriptor b, LatLng p, int yOffset, OnInfoWindowClickListener l) {}
}
