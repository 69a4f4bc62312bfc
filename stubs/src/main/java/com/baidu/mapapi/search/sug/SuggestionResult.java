// Stand-in for the Baidu map SDK.
package com.baidu.mapapi.search.sug;

import android.location.Address;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class SuggestionResult {
    public static class SuggestionInfo {
        public String key;
        public LatLng pt;
    }

    private List<SuggestionInfo> all;

    SuggestionResult(List<Address> found) {
        if (found == null || found.isEmpty()) return;
        all = new ArrayList<>();
        for (Address a : found) {
            SuggestionInfo i = new SuggestionInfo();
            // Key is the Geocoder address line, else feature name; pt stays null without
            // coordinates.
            i.key = a.getAddressLine(0) != null ? a.getAddressLine(0) : a.getFeatureName();
            if (a.hasLatitude() && a.hasLongitude()) i.pt = new LatLng(a.getLatitude(), a.getLongitude());
            all.add(i);
        }
    }

    public List<SuggestionInfo> getAllSuggestions() { return all; }
}
