/*
 * Robolectric shadow for Geocoder in the map tests. Any point reverse-geocodes to a single
 * address, "Addr lat,lng", in locality "City". Any name search returns the static found list,
 * which tests assign before the search runs.
 */
package com.obsalin.map;

import android.location.Address;
import android.location.Geocoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** One Geocoder for all instances: "Addr lat,lng" in "City" for any point; names answer found. */
@Implements(Geocoder.class)
public class GeocoderShadow {
    static List<Address> found = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, "Addr " + lat + "," + lng);
        a.setLocality("City");
        return List.of(a);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return found;
    }
}
