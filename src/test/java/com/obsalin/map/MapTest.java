/*
 * Robolectric tests for the MapSelectPoint and MapMarkerPoint screens, with Geocoder answered by
 * GeocoderShadow. Tests either open a screen through the page bridge and follow the started
 * activity, or build it directly. They then call its listeners and idle the main looper so posted
 * results reach the views. Device fixes are planted in the shadow LocationManager, and the map's
 * centre is read back by reflection.
 */
package com.obsalin.map;

import static com.obsalin.TestApp.adapter;
import static com.obsalin.TestApp.callback;
import static com.obsalin.TestApp.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.obsalin.MainActivity;
import com.obsalin.R;
import com.obsalin.TestApp;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class MapTest {

    static void idle() {
        // Runs everything posted to the main looper, so results reach the views before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Address place(String name, double lat, double lng) {
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, name);
        // A latitude of 0 leaves the address without a point, and place("Bb", 0, 0) relies on
        // this.
        if (lat != 0) {
            a.setLatitude(lat);
            a.setLongitude(lng);
        }
        return a;
    }

    static void fix(double lat, double lng) {
        // Only the GPS provider is given the fix, as its last known location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static void assertCentre(BaiduMap map, double lat, double lng) throws Exception {
        // The centre is read from the private field center; the delta of 0 requires the exact
        // coordinates.
        java.lang.reflect.Field f = BaiduMap.class.getDeclaredField("center");
        f.setAccessible(true);
        LatLng c = (LatLng) f.get(map);
        assertEquals(lat, c.latitude, 0);
        assertEquals(lng, c.longitude, 0);
    }

    @Test
    public void tapThenConfirmReturnsTheTappedPlaceToThePage() {
        MainActivity app = TestApp.start();
        adapter(app, "{'adapter':'mapselect'}");
        MapSelectPoint sel = follow(app, MapSelectPoint.class);
        // The tap is reverse-geocoded by the shadow into "Addr 31.2,121.5", which must fill the
        // keyword box.
        sel.onMapClick(new LatLng(31.2, 121.5));
        idle();
        assertEquals("Addr 31.2,121.5", sel.mapselectkeyword.getText().toString());
        // Tapping the marker turns its text into the confirm label, and the info window click then
        // finishes the screen.
        sel.onMarkerClick(sel.clickmarker);
        assertEquals("确认选择", sel.textView.getText().toString());
        idle();
        sel.onInfoWindowClick();
        assertTrue(sel.isFinishing());
        // Robolectric does not route a finished activity's result, so it is handed to MainActivity
        // here, and the page must then get code 40.
        shadowOf(app).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        String data = callback(app, 40);
        // Both the coordinates and the address reach the page as JSON strings.
        for (String kv : new String[] {"\"lat\":\"31.2\"", "\"lng\":\"121.5\"", "\"addr\":\"Addr 31.2,121.5\"", "\"city\":\"City\""}) {
            assertTrue(data, data.contains(kv));
        }
    }

    @Test
    public void keywordsOfTwoLettersListSuggestionsWithPointsAndARowTapKeepsItsTitle() {
        // Bb has no point, so of three matches only Aa and Cc may become rows.
        GeocoderShadow.found = List.of(place("Aa", 1, 2), place("Bb", 0, 0), place("Cc", 5, 6));
        MainActivity app = TestApp.start();
        adapter(app, "{'adapter':'mapselect'}");
        MapSelectPoint sel = follow(app, MapSelectPoint.class);
        ViewGroup list = sel.findViewById(R.id.map_select_list);
        // A one-letter keyword must list nothing, while two letters list the matches.
        sel.mapselectkeyword.setText("a");
        idle();
        assertEquals(0, list.getChildCount());
        sel.mapselectkeyword.setText("ab");
        idle();
        assertEquals(2, list.getChildCount());
        // Row 1 is Cc because Bb was dropped. Tapping it must put its title in the box and its
        // point, 5 and 6, in the result intent.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("Cc", sel.mapselectkeyword.getText().toString());
        assertEquals(5, sel.backintent.getDoubleExtra("lat", 0), 0);
        assertEquals(6, sel.backintent.getDoubleExtra("lng", 0), 0);
    }

    @Test
    public void markerShowsTheAddressOfThePageGivenPoint() throws Exception {
        MainActivity app = TestApp.start();
        // With a point given by the page, the screen must show that point's address and centre on
        // it.
        adapter(app, "{'adapter':'mapmarker','lat':30.5,'lng':114.3}");
        MapMarkerPoint mk = follow(app, MapMarkerPoint.class);
        idle();
        assertEquals("Addr 30.5,114.3", mk.textView.getText().toString());
        assertCentre(mk.baiduMap, 30.5, 114.3);
    }

    @Test
    public void markerWithoutAPointShowsTheDeviceFix() throws Exception {
        // With no point from the page, the screen must fall back to the last GPS fix, 22.5, 114.1.
        fix(22.5, 114.1);
        MapMarkerPoint mk = Robolectric.buildActivity(MapMarkerPoint.class).setup().get();
        idle();
        assertEquals("Addr 22.5,114.1", mk.textView.getText().toString());
        assertCentre(mk.baiduMap, 22.5, 114.1);
    }

    @Test
    public void closedMapScreensTakeNoLateFixSearchOrAddress() {
        fix(22.5, 114.1);
        // The marker screen is destroyed right after create, so no location may be stored in
        // mylatLng afterwards.
        MapMarkerPoint mk = Robolectric.buildActivity(MapMarkerPoint.class).create().destroy().get();
        ActivityController<MapSelectPoint> c = Robolectric.buildActivity(MapSelectPoint.class).setup();
        MapSelectPoint sel = c.get();
        // The list is set before the search, so a search answered late would have a row to add.
        GeocoderShadow.found = List.of(place("Aa", 1, 2));
        sel.onMapClick(new LatLng(1, 2));
        sel.mapselectkeyword.setText("ab");
        // The screen closes before the looper is idled, so the tap's address and the keyword
        // search are still pending when it goes.
        c.pause().stop().destroy();
        idle();
        assertNull(mk.mylatLng);
        // lat stays at the device fix of 22.5, so the tap at 1,2 must not have changed the result.
        assertEquals(22.5, sel.backintent.getDoubleExtra("lat", 0), 0);
        assertEquals(0, ((ViewGroup) sel.findViewById(R.id.map_select_list)).getChildCount());
    }
}
