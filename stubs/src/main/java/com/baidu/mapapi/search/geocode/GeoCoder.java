// Stand-in for the Baidu map SDK: reverse geocoding with Android's Geocoder.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) { listener = l; }

    public void destroy() { listener = null; }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng p = option.location;
        new Handler(Looper.getMainLooper()).post(() -> {
            Address a;
            try {
                a = new Geocoder(SDKInitializer.getContext()).getFromLocation(p.latitude, p.longitude, 1).get(0);
            } catch (Exception e) {
                // A failed lookup gives an empty address here, where the Baidu SDK reports an
                // error on the result.
                a = new Address(Locale.getDefault());
            }
            if (listener != null) listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(p, a));
        });
    }
}
