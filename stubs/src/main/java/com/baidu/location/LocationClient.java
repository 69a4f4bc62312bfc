// Stand-in for the Baidu location SDK: a fix from Android's last known location.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) { this.context = context; }

    public void registerLocationListener(BDLocationListener l) { listeners.add(l); }

    public void setLocOption(LocationClientOption option) {}

    /**
     * Here each start delivers one result, posted to the main thread and built from Android's last
     * known GPS or network fix, while the Baidu client requests fresh fixes and can repeat them at
     * the option's scan span.
     */
    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            BDLocation b = new BDLocation();
            Location gps = last(LocationManager.GPS_PROVIDER);
            Location l = gps != null ? gps : last(LocationManager.NETWORK_PROVIDER);
            if (l != null) {
                b.type = l == gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                b.lat = l.getLatitude();
                b.lng = l.getLongitude();
                try {
                    Address a = new Geocoder(context).getFromLocation(b.lat, b.lng, 1).get(0);
                    b.city = Objects.toString(a.getLocality(), "");
                    b.cityCode = Objects.toString(a.getPostalCode(), "");
                } catch (Exception ignored) {
                    // No address: the city stays empty.
                }
            }
            for (BDLocationListener x : listeners) x.onReceiveLocation(b);
        });
    }

    public void stop() { started = false; }

    private Location last(String provider) {
        try {
            return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(provider);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
