// Stand-in for the Baidu map SDK: only the keyword is used.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearchOption {
    String keyword;

    public SuggestionSearchOption keyword(String k) {
        keyword = k;
        return this;
    }

    public SuggestionSearchOption city(String city) { return this; }
    public SuggestionSearchOption location(LatLng p) { return this; }
}
