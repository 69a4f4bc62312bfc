// Stand-in for the Baidu map SDK: a blank view with one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context c) { super(c); }
    public MapView(Context c, AttributeSet attrs) { super(c, attrs); }

    public BaiduMap getMap() { return map; }

    /**
     * Does nothing here, while Baidu's MapView releases its map.
     */
    public void onDestroy() {}
}
