// Stand-in for the Baidu map SDK: keeps the map's state, draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker m); }
    public interface OnMapClickListener { void onMapClick(LatLng p); boolean onMapPoiClick(MapPoi poi); }
    public interface OnMapDoubleClickListener { void onMapDoubleClick(LatLng p); }

    final List<Overlay> overlays = new ArrayList<>();
    LatLng center;
    float zoom = 12;
    InfoWindow infoWindow;
    OnMarkerClickListener markerClick;
    OnMapClickListener mapClick;
    OnMapDoubleClickListener mapDoubleClick;

    /**
     * Listeners are only stored here and never called, whereas the Baidu map calls them on taps.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
    public void setOnMapDoubleClickListener(OnMapDoubleClickListener l) { mapDoubleClick = l; }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.newOverlay();
        o.map = this;
        overlays.add(o);
        return o;
    }

    public void setMapStatus(MapStatusUpdate u) {
        if (u.target != null) center = u.target;
        zoom = u.zoomTo != null ? u.zoomTo : zoom + u.zoomBy;
    }

    public void animateMapStatus(MapStatusUpdate u) { setMapStatus(u); }
    public void showInfoWindow(InfoWindow w) { infoWindow = w; }
    public void hideInfoWindow() { infoWindow = null; }
}
