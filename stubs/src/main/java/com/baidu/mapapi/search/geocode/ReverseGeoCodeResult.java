// Stand-in for the Baidu map SDK.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {
    public static class AddressComponent {
        public String city, district, province, street, streetNumber;
    }

    private final Address a;
    private final LatLng location;
    private final AddressComponent detail = new AddressComponent();

    ReverseGeoCodeResult(LatLng requested, Address a) {
        this.a = a;
        location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : requested;
        detail.city = a.getLocality();
        detail.district = a.getSubLocality();
        detail.province = a.getAdminArea();
        detail.street = a.getThoroughfare();
        detail.streetNumber = a.getSubThoroughfare();
    }

    public String getAddress() { return a.getAddressLine(0); }
    public LatLng getLocation() { return location; }
    public AddressComponent getAddressDetail() { return detail; }
    /**
     * Returns Android's feature name here, not a Baidu business-district name.
     */
    public String getBusinessCircle() { return a.getFeatureName(); }
}
