/*
 * Lets the user pick a point on a Baidu map and returns it to the caller. It is returned as extras
 * (lat, lng, addr, city, district, province, street, streetnumber, business, key, citycode) with
 * result code AppConfig.Map_Select_Point. A point can come from a map tap, the "json" intent
 * extra, the first location fix, a tapped suggestion marker or a suggestion list entry. Each sets
 * mylatLng and starts a reverse-geocode lookup. onGetReverseGeoCodeResult rewrites backintent, so
 * the returned extras always hold the last completed lookup. The keywordfocus flag decides whether
 * a lookup may overwrite the keyword box and whether text edits run suggestion searches. The back
 * key or a click on the confirm InfoWindow sends the result.
 */
package com.obsalin.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.obsalin.R;
import com.obsalin.core.AppConfig;
import com.obsalin.core.PrintMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapSelectPoint extends Activity implements BDLocationListener, BaiduMap.OnMapClickListener, OnGetGeoCoderResultListener, OnGetSuggestionResultListener,TextWatcher,BaiduMap.OnMarkerClickListener,InfoWindow.OnInfoWindowClickListener , BaiduMap.OnMapDoubleClickListener {

    EditText mapselectkeyword;
    private LinearLayout mapselectlist;

    /**
     * Filled in place by each reverse-geocode result. If no result has arrived yet, it carries no
     * extras.
     */
    Intent backintent = new Intent();

    MapView mapView = null;
    BaiduMap baiduMap = null;
    /**
     * Null until the first successful fix, which acts as the first-fix test in onReceiveLocation.
     * Later it supplies the city for searches and the returned citycode.
     */
    BDLocation mylocation = null;
    LocationClient locationClient = null;

    MarkerOptions myMarkerOptions = null;
    LatLng mylatLng = null;
    Marker mymarker = null;
    /**
     * Created on the first tap and moved on later taps, so at most one tap marker exists. Its
     * presence tells the first location fix that a point was already chosen.
     */
    Marker clickmarker = null;
    InfoWindow infoWindow = null;

    GeoCoder geoCoder = GeoCoder.newInstance();
    ReverseGeoCodeOption codeOption = new ReverseGeoCodeOption();
    GeoCodeOption option = new GeoCodeOption();

    SuggestionSearch suggestionSearch = SuggestionSearch.newInstance();
    SuggestionSearchOption searchOption = new SuggestionSearchOption();


    TextView textView;
    /**
     * When true, the next geocode result writes its address into the keyword box, and edits of two
     * or more characters run suggestion searches. Each path sets it false before it writes text
     * into the box itself.
     */
    private boolean keywordfocus = true;

    /**
     * Holds ten icons. The icon at index i goes to the i-th suggestion that has a position.
     */
    private ArrayList<Integer> markericon = new ArrayList<Integer>();
    /**
     * Its indexes match the tags of the list TextViews, so a list click finds its marker by tag.
     */
    ArrayList<Marker> markerList = new ArrayList<Marker>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map_select_point);


        geoCoder.setOnGetGeoCodeResultListener(this);
        suggestionSearch.setOnGetSuggestionResultListener(this);


        mapselectlist = findViewById(R.id.map_select_list);

        mapView = findViewById(R.id.mapSelectPointView);

        baiduMap = mapView.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMapDoubleClickListener(this);

        myMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_geo));


        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(this);

        try {
            // Options are set before the extra is parsed and start() sits outside the try, so
            // location runs even when the "json" extra fails to parse.
            locationClient.setLocOption(AppConfig.locationClientOption(new JSONObject("{}")));
            if (getIntent().hasExtra("json")){
                JSONObject jsondict = new JSONObject(getIntent().getStringExtra("json"));
                double lat = jsondict.has("lat")?jsondict.getDouble("lat"):0;
                double lng = jsondict.has("lng")?jsondict.getDouble("lng"):0;
                // The initial point is treated as a tap. This creates clickmarker, so the first
                // location fix will neither recenter the map nor geocode. A lat or lng of 0 skips
                // this step.
                if (lat!=0 && lng!=0) this.onMapClick(new LatLng(lat,lng));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        locationClient.start();


        ImageView backbtn = findViewById(R.id.map_select_back_btn);
        // Unlike the back key, this button finishes without calling setResult, so no extras are
        // returned this way.
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mapselectkeyword = findViewById(R.id.map_select_keyword);
        mapselectkeyword.addTextChangedListener(this);
        mapselectkeyword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the box turns searching and address overwriting back on after a
                // selection turned them off.
                keywordfocus = true;
                PrintMessage.Print("onClick","onClick");
            }
        });
        mapselectkeyword.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PrintMessage.Print("onLongClick","onLongClick");
                // Returning true consumes the long press. Focus is cleared and all text selected
                // instead of the default long-press handling.
                mapselectkeyword.clearFocus();
                mapselectkeyword.selectAll();
                return true;
            }
        });


        markericon.add(R.drawable.icon_marka);
        markericon.add(R.drawable.icon_markb);
        markericon.add(R.drawable.icon_markc);
        markericon.add(R.drawable.icon_markd);
        markericon.add(R.drawable.icon_marke);
        markericon.add(R.drawable.icon_markf);
        markericon.add(R.drawable.icon_markg);
        markericon.add(R.drawable.icon_markh);
        markericon.add(R.drawable.icon_marki);
        markericon.add(R.drawable.icon_markj);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PrintMessage.Print("onKeyDown",""+keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
               // The result is set before super handles the back key and finishes. It holds
               // whatever the last geocode put in backintent.
               this.setResult(AppConfig.Map_Select_Point,backintent);
               break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            case KeyEvent.KEYCODE_ENTER:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onDestroy() {
        PrintMessage.Print("onDestroy","onDestroy");
        locationClient.stop();
        geoCoder.destroy();
        suggestionSearch.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // keywordfocus is set true, so this tap's address will replace the keyword box text.
        this.mylatLng = latLng;
        keywordfocus = true;
        if (this.clickmarker==null){
            // On the first tap, the marker is added at latLng, and setPosition below is a no-op.
            this.clickmarker = (Marker) this.baiduMap.addOverlay(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).position(latLng));
        }
        this.clickmarker.setPosition(latLng);
        this.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        this.reverseGeoCode();
    }

    private void reverseGeoCode(){
        codeOption.location(mylatLng);
        geoCoder.reverseGeoCode(codeOption);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // POI taps are not consumed, and no point is selected from them.
        return false;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        switch (location.getLocType()){
            case BDLocation.TypeGpsLocation: //GPS定位结果
            case BDLocation.TypeNetWorkLocation: //网络定位结果
            case BDLocation.TypeOffLineLocation: //离线定位结果
                // Only the first successful fix zooms to level 15 and places the my-location
                // marker. If the user has already chosen a point (clickmarker exists), the map is
                // not recentered and no lookup is made. mylatLng still moves to the fix.
                if (this.mylocation==null){
                    this.mylatLng = new LatLng(location.getLatitude(),location.getLongitude());
                    baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
                    if (this.clickmarker==null){
                        this.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mylatLng));
                        this.reverseGeoCode();
                    }
                    this.mymarker = (Marker) this.baiduMap.addOverlay(this.myMarkerOptions.position(mylatLng));
                }
                // Refreshed on every successful fix, so the search city and returned citycode
                // follow the latest location.
                this.mylocation = location;
                break;
            case BDLocation.TypeOffLineLocationFail: //离线定位失败
                break;
            case BDLocation.TypeServerError: //服务器定位失败
                break;
            case BDLocation.TypeNetWorkException: //网络不通
                break;
            case BDLocation.TypeCriteriaException: //无法获取有效定位依据
                break;
            default:
                break;
        }
        // Logs every location, including failures.
        PrintMessage.LocationMessage(location);
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // The flag is consumed before setText. The onTextChanged fired by setText then sees false
        // and clears the list instead of searching.
        if (this.keywordfocus){
            this.keywordfocus = false;
            mapselectkeyword.setText(reverseGeoCodeResult.getAddress());
        }

        // mylatLng takes the location reported by the result, so the returned lat/lng follow the
        // geocoder rather than the raw tap. A failed lookup reports neither location nor address
        // detail; the requested point is then kept, with empty address fields.
        if (reverseGeoCodeResult.getLocation()!=null) mylatLng = reverseGeoCodeResult.getLocation();
        backintent.putExtra("lat",mylatLng.latitude);
        backintent.putExtra("lng",mylatLng.longitude);



        backintent.putExtra("addr",reverseGeoCodeResult.getAddress());
        ReverseGeoCodeResult.AddressComponent addressComponent = reverseGeoCodeResult.getAddressDetail();
        // A failed lookup gives no detail, so a blank component stands in for it, and the put
        // calls below still run.
        if (addressComponent==null) addressComponent = new ReverseGeoCodeResult.AddressComponent();

        backintent.putExtra("city",addressComponent.city);
        backintent.putExtra("district",addressComponent.district);
        backintent.putExtra("province",addressComponent.province);
        backintent.putExtra("street",addressComponent.street);
        backintent.putExtra("streetnumber",addressComponent.streetNumber);

        backintent.putExtra("business",reverseGeoCodeResult.getBusinessCircle());
        // Holds the keyword box text at result time, which is either this result's address or a
        // selected suggestion's title.
        backintent.putExtra("key",mapselectkeyword.getText().toString());

        // The citycode comes from the latest fix, not from this lookup, and is an empty string
        // before any fix.
        backintent.putExtra("citycode",mylocation!=null?mylocation.getCityCode():"");

    }




    //关键字查询
    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        List<SuggestionResult.SuggestionInfo> list = suggestionResult.getAllSuggestions();
        // A null list leaves the previous markers and list entries in place.
        if (list!=null){
            // Old suggestion markers and the confirm window are cleared before the new set is
            // drawn.
            if (this.infoWindow!=null) this.baiduMap.hideInfoWindow();
            for (Marker t : this.markerList) {
                t.remove();
            }
            markerList = new ArrayList<Marker>();
            // i counts only suggestions with a position, so icon, tag and markerList index stay
            // aligned. For suggestions [A with pt, B without, C with pt], A gets icon 0 and tag 0,
            // C gets icon 1 and tag 1, and markerList[1] is C.
            int i = 0;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            mapselectlist.removeAllViews();
            for (SuggestionResult.SuggestionInfo info : list){
                if (info.pt!=null){
                    Marker marker = (Marker) this.baiduMap.addOverlay(new MarkerOptions().position(info.pt).icon(BitmapDescriptorFactory.fromResource(markericon.get(i))));
                    marker.setTitle(info.key);
                    this.markerList.add(marker);

                    builder.include(info.pt);

                    TextView textView = new TextView(this);
                    textView.setText(info.key);
                    textView.setTextSize(16);
                    textView.setTextColor(0xFFFFFFFF);
                    textView.setPadding(20,10,20,10);
                    textView.setTag(i);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag gives the marker index. Its position becomes the selected
                            // point, which showInfoWindow then geocodes.
                            mylatLng = markerList.get((Integer)view.getTag()).getPosition();
                            showInfoWindow(((TextView)view).getText().toString());
                        }
                    });
                    this.mapselectlist.addView(textView);
                    i++;
                }
            }
            // Zooms and pans the map so that every suggestion marker added above fits on screen.
            this.baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String keyword = charSequence.toString();
        // A search runs only when the flag is true and the text has at least two characters. For
        // example, a single character clears the list, as does any text set while the flag is
        // false.
        if (this.keywordfocus && keyword.length()>1){
            PrintMessage.Print("CharSequence",charSequence.toString());
            // When there is no fix yet, the city falls back to a fixed default. mylatLng, possibly
            // still null, gives the location hint.
            searchOption.keyword(keyword).city(mylocation==null?"北京市":mylocation.getCity()).location(mylatLng);
            suggestionSearch.requestSuggestion(searchOption);
        }else this.mapselectlist.removeAllViews();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }



    //marker点击
    @Override
    public boolean onMarkerClick(Marker marker) {
        mylatLng = marker.getPosition();
        this.showInfoWindow(marker.getTitle());
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }

    private void showInfoWindow(String title){
        // The flag is set false first, so setText(title) does not start a search and the lookup's
        // result does not overwrite the title. The returned key is therefore the title.
        this.keywordfocus = false;
        // The lookup is asynchronous. backintent is updated only when its result arrives, after
        // this window is shown.
        this.reverseGeoCode();

        mapselectkeyword.setText(title);

        textView = new TextView(this);
        textView.setWidth(90);
        textView.setHeight(40);
        textView.setPadding(0,0,0,18);
        textView.setGravity(Gravity.CENTER);
        textView.setText("确认选择");
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(16);
        textView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.map_select_confirm));

        this.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mylatLng));
        // The window is a bitmap of the view, drawn 100 pixels above the point, and this activity
        // receives its clicks in onInfoWindowClick.
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(textView),mylatLng,-100,this);
        this.baiduMap.showInfoWindow(infoWindow);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void onInfoWindowClick() {
        // Returns the extras of the last reverse-geocode result that has arrived. If the result
        // for the current point is still pending, these are the extras of the point before it.
        this.setResult(AppConfig.Map_Select_Point,backintent);
        finish();
    }
}
