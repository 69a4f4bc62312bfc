/*
 * Shows a Baidu map activity that labels one point with its reverse-geocoded address. The point
 * comes from the "lat"/"lng" values of a "json" intent extra. Without that extra, it comes from
 * each successful fix of a started LocationClient. Every source stores the point in mylatLng and
 * calls reverseGeoCode. onGetReverseGeoCodeResult then recenters the map on mylatLng and shows the
 * address in an InfoWindow there. The geocoder and location client are field-held and released in
 * onDestroy.
 */
package com.obsalin.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obsalin.R;
import com.obsalin.core.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMarkerPoint extends Activity implements BaiduMap.OnMarkerClickListener, OnGetGeoCoderResultListener , BDLocationListener, InfoWindow.OnInfoWindowClickListener{


    TextView textView;

    MapView mapView = null;
    BaiduMap baiduMap = null;
    LocationClient locationClient = null;

    //标注点
    MarkerOptions myMarkerOptions = null;
    LatLng mylatLng = null;
    InfoWindow infoWindow = null;

    //编码查询
    GeoCoder geoCoder = GeoCoder.newInstance();
    /**
     * One option object is reused. Each lookup overwrites its location before sending.
     */
    ReverseGeoCodeOption codeOption = new ReverseGeoCodeOption();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView, which inflates the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map_marker_point);
        // The listener is attached before any reverseGeoCode call below, so the first result is
        // delivered here.
        geoCoder.setOnGetGeoCodeResultListener(this);
        mapView = findViewById(R.id.mapMarkerPointView);

        baiduMap = mapView.getMap();
        baiduMap.setOnMarkerClickListener(this);

        myMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding));



        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(this);

        try {
            if (getIntent().hasExtra("json")){
                JSONObject jsondict = new JSONObject(getIntent().getStringExtra("json"));
                // A missing key reads as 0, and either value at 0 skips the lookup. For example,
                // {"lat":39.9} gives lng 0, so nothing is shown and no location client is started,
                // because that only happens without the extra.
                double lat = jsondict.has("lat")?jsondict.getDouble("lat"):0;
                double lng = jsondict.has("lng")?jsondict.getDouble("lng"):0;
                if (lat!=0 && lng!=0){
                    this.mylatLng = new LatLng(lat,lng);
                    this.reverseGeoCode();
                }
            }else {
                // The location client runs only when no "json" extra was passed; its options come
                // from AppConfig with an empty JSON object.
                locationClient.setLocOption(AppConfig.locationClientOption(new JSONObject("{}")));
                locationClient.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        // Called even when start() never ran, as in the "json" extra case.
        locationClient.stop();
        geoCoder.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Uses mylatLng as set by the caller; the answer arrives later, asynchronously, in
     * onGetReverseGeoCodeResult.
     */
    private void reverseGeoCode(){
        codeOption.location(mylatLng);
        geoCoder.reverseGeoCode(codeOption);
    }



    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker clicks to the map's default handling.
        return false;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only the three success types update the point, and every such fix sends a new lookup, so
        // the label follows later location updates. All failure types are ignored.
        switch (location.getLocType()){
            case BDLocation.TypeGpsLocation: //GPS定位结果
            case BDLocation.TypeNetWorkLocation: //网络定位结果
            case BDLocation.TypeOffLineLocation: //离线定位结果
                this.mylatLng = new LatLng(location.getLatitude(),location.getLongitude());
                this.reverseGeoCode();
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
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }


    //地址编码器
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

        // A new TextView is built for each result, and showInfoWindow replaces the window shown
        // before.
        textView = new TextView(this);
        textView.setHeight(40);
        textView.setPadding(0,0,0,18);
        textView.setGravity(Gravity.CENTER);
        textView.setText(reverseGeoCodeResult.getAddress());
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(16);

        // Centers on mylatLng as it stands when the result arrives, not on the location stored in
        // the result.
        this.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mylatLng));
        // A y offset of 0 places the window directly at the point.
        infoWindow = new InfoWindow(textView,mylatLng,0);
        this.baiduMap.showInfoWindow(infoWindow);
    }

    @Override
    public void onInfoWindowClick() {

    }
}
