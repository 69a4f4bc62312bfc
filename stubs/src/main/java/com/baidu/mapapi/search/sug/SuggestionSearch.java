// Stand-in for the Baidu map SDK: suggestions from Android's Geocoder.
package com.baidu.mapapi.search.sug;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.SDKInitializer;
import java.util.List;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() { return new SuggestionSearch(); }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) { listener = l; }

    public void destroy() { listener = null; }

    public void requestSuggestion(SuggestionSearchOption option) {
        String keyword = option.keyword;
        new Handler(Looper.getMainLooper()).post(() -> {
            List<Address> found;
            try {
                found = new Geocoder(SDKInitializer.getContext()).getFromLocationName(keyword, 10);
            } catch (Exception e) {
                // Any Geocoder failure gives a result whose suggestion list is null; city and
                // location options play no part.
                found = null;
            }
            if (listener != null) listener.onGetSuggestionResult(new SuggestionResult(found));
        });
    }
}
