/*
 * Unit tests for small helpers: string joining, signing a sorted key map, bitmap scaling, cutting
 * and tiling, the album observer and the network check. They run under Robolectric, so Bitmap,
 * Handler, ContentResolver and ConnectivityManager work without a device.
 */
package com.obsalin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.obsalin.net.NetHelper;
import com.obsalin.observer.AlbumObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtendTest {

    @Test
    public void joinSeparatesItemsWithCommasAndGivesNullForNone() {
        assertEquals("a,b", StringExtend.join(Arrays.asList("a", "b")));
        // An empty list gives null, not an empty string.
        assertNull(StringExtend.join(new ArrayList<String>()));
    }

    @Test
    public void md5signHashesTheSortedFieldsWithTheKey() {
        // Keys are added as b then a, so only the sort puts a first. One int value and one String
        // value check that both are written as text.
        DictionaryExtend dict = new DictionaryExtend().keyvalue("b", 2).keyvalue("a", "1").sort();
        // The expected hash is lowercase hex, unlike the uppercase WeChat signs in WeiXinTest.
        assertEquals("f8f06afa2e241a36469b9dac959b3474", dict.md5sign("&key=k"));
    }

    @Test
    public void graphicHelperScalesByWidthCutsToTheRectAndRepeatsToTheWidth() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Scaling the 200x100 bitmap to width 50 keeps the 2:1 ratio, so the height is 100 * 50 /
        // 200 = 25.
        Bitmap scaled = GraphicHelper.Scale(bitmap, 50);
        assertEquals(50, scaled.getWidth());
        assertEquals(25, scaled.getHeight());
        Bitmap cut = GraphicHelper.Cut(bitmap, new Rect(0, 0, 30, 20));
        assertEquals(30, cut.getWidth());
        assertEquals(20, cut.getHeight());
        // Rect(10, 5, 40, 25) is 30 wide and 20 tall; the offset changes where the cut starts, not
        // its size.
        cut = GraphicHelper.Cut(bitmap, new Rect(10, 5, 40, 25));
        assertEquals(30, cut.getWidth());
        assertEquals(20, cut.getHeight());
        // The repeated image must be exactly 450 wide, which is not a multiple of the 200-pixel
        // source.
        assertEquals(450, GraphicHelper.createRepeater(450, bitmap).getWidth());
    }

    @Test
    public void albumObserverMessagesItsHandlerWhenTheAlbumChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain keeps a copy because the looper recycles the original after
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        // An observer is registered through each constructor, with and without the activity, so
        // one change must give two messages.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new AlbumObserver(activity, handler));
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new AlbumObserver(handler));
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // The messages are handled on the main looper, so it is idled before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, messages.size());
    }

    @Test
    public void noActiveNetworkIsNotConnectedAndShowsTheTips() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null active network means no connection at all: the helper must return false and also
        // show the tip alert.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetHelper.isNetworkConnected(activity));
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("请打开网络"));
    }
}
