// Stand-in for the Baidu map SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng p) { return new MapStatusUpdate(p, 0); }
    public static MapStatusUpdate zoomBy(float z) { return new MapStatusUpdate(null, z); }

    public static MapStatusUpdate zoomTo(float z) {
        MapStatusUpdate u = new MapStatusUpdate(null, 0);
        u.zoomTo = z;
        return u;
    }

    /**
     * Only recentres on the box's midpoint here and keeps the zoom; the Baidu SDK also zooms to
     * fit the bounds.
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds b) {
        LatLng ne = b.northeast, sw = b.southwest;
        return new MapStatusUpdate(ne == null ? null
                : new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2), 0);
    }
}
