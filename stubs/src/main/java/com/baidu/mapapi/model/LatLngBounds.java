// Stand-in for the Baidu map SDK.
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng northeast, southwest;

    LatLngBounds(LatLng ne, LatLng sw) {
        northeast = ne;
        southwest = sw;
    }

    public static class Builder {
        private LatLng ne, sw;

        public Builder include(LatLng p) {
            ne = ne == null ? p : new LatLng(Math.max(ne.latitude, p.latitude), Math.max(ne.longitude, p.longitude));
            sw = sw == null ? p : new LatLng(Math.min(sw.latitude, p.latitude), Math.min(sw.longitude, p.longitude));
            return this;
        }

        public LatLngBounds build() { return new LatLngBounds(ne, sw); }
    }
}
