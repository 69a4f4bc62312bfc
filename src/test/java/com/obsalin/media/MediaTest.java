/*
 * Robolectric tests for the music and video recording jobs. Each job enters through
 * TestApp.adapter. ShadowMediaPlayer is given media info for the URL so that prepare succeeds, and
 * the player or camera the app creates is captured by a create listener or read from a private
 * field. Results come back as callbacks: 30 to 32 for prepared, buffering and completion, 18 for a
 * failed recording, 19 for the saved path and 4 for an upload reply.
 */
package com.obsalin.media;

import static com.obsalin.TestApp.adapter;
import static com.obsalin.TestApp.callback;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.obsalin.MainActivity;
import com.obsalin.R;
import com.obsalin.TestApp;
import com.obsalin.core.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void musicReportsPreparedBufferingAndCompletion() {
        MainActivity app = TestApp.start();
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // The listener runs for each MediaPlayer created, and keeps the app's player so the test
        // can reach it.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(created));
        String url = "http://127.0.0.1/song.mp3";
        // MediaInfo(1000, 0) describes a 1000 ms clip with no preparation delay, so prepare
        // completes as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Without "loop":false the song repeats and never completes.
        adapter(app, "{'adapter':'music','action':'play','loop':false,'url':'" + url + "'}");
        assertEquals("{}", callback(app, 30));
        MediaPlayer.OnBufferingUpdateListener buffering =
                ReflectionHelpers.getField(player.get(), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player.get(), 40);
        assertEquals("{\"arg1\":40}", callback(app, 32));
        // Advancing the clock by the clip's 1000 ms lets the shadow reach the end and fire
        // completion, reported as 31.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("{}", callback(app, 31));
    }

    @Test
    public void musicPlaysAgainAfterStop() {
        MainActivity app = TestApp.start();
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            player.set(created);
            // EMULATE makes calls in a wrong player state fail as they would on a device instead
            // of being ignored. So the final isPlaying check shows that the app brings the player
            // back through valid states.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        String url = "http://127.0.0.1/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        adapter(app, "{'adapter':'music','action':'play','url':'" + url + "'}");
        adapter(app, "{'adapter':'music','action':'stop'}");
        // The second play carries no url, so it must reuse the song given earlier.
        adapter(app, "{'adapter':'music','action':'play'}");
        assertTrue(player.get().isPlaying());
    }

    @Test
    public void recordvideoRecordsAnMp4UnderFiledirAndReportsItsPath() throws Exception {
        MainActivity app = TestApp.start();
        record(app);
        String path = new JSONObject(callback(app, 19)).getString("data");
        assertTrue(path, path.startsWith(AppConfig.filedir) && path.endsWith(".mp4"));
    }

    @Test
    public void recordvideoReportsATimeThatIsNoNumberAs18() {
        MainActivity app = TestApp.start();
        // 'soon' is not a number, so the recorder screen must report 18 once it is created.
        adapter(app, "{'adapter':'recordvideo','time':'soon'}");
        TestApp.follow(app, RecordVideoActivity.class);
        assertEquals("{}", callback(app, 18));
    }

    @Test
    public void recordvideoUploadsTheRecordingWithTheRequestFields() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer server = TestApp.server(exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            TestApp.reply(exchange, "stored");
        });
        try {
            MainActivity app = TestApp.start();
            // The host is set after start, so the upload goes to the loopback server.
            AppConfig.upfilehost = TestApp.url(server, "/upload");
            RecordVideoActivity video = record(app);
            String path = new JSONObject(callback(app, 19)).getString("data");
            // Known bytes are written to the recorded path so they can be found in the upload
            // body.
            Files.write(Paths.get(path), "clip".getBytes(UTF_8));
            video.findViewById(R.id.vedioUploadBtn).performClick();
            // The server's plain reply must come back under receivedata with code 4.
            assertEquals("{\"receivedata\":\"stored\"}", callback(app, 4));
            String sent = body.get();
            // The parts are matched with their exact CRLF framing: time 5 from the job, native
            // true, and the file under apiupfile with its own file name.
            assertTrue(sent, sent.contains("name=\"time\"\r\n\r\n5\r\n"));
            assertTrue(sent, sent.contains("name=\"native\"\r\n\r\ntrue\r\n"));
            assertTrue(sent, sent.contains("name=\"apiupfile\"; filename=\"" + Paths.get(path).getFileName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\nclip\r\n"));
            // The bridge-only keys adapter and path must not be sent.
            assertFalse(sent, sent.contains("name=\"adapter\"") || sent.contains("name=\"path\""));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void recordvideoKeepsRecordingOnVolumeKeysAndStopsWhenHidden() {
        MainActivity app = TestApp.start();
        adapter(app, "{'adapter':'recordvideo','time':5}");
        RecordVideoActivity video = TestApp.follow(app, RecordVideoActivity.class);
        video.findViewById(R.id.recordVideoBtn).performClick();
        Camera camera = ReflectionHelpers.getField(video, "camera");
        // A volume key must not interrupt recording, so the camera is still held afterwards.
        video.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(shadowOf(camera).isReleased());
        // Hiding the surface must stop the recording, report its path as 19 and release the
        // camera.
        video.surfaceDestroyed(null);
        callback(app, 19);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void recordvideoSwitchesCameraAfterPlaybackAndUploadsAgainAfterNoNetwork() {
        RecordVideoActivity video = record(TestApp.start());
        video.findViewById(R.id.vedioRecordPlayBtn).performClick();
        video.findViewById(R.id.CameraSwitchBtn).performClick();
        assertNotNull(ReflectionHelpers.getField(video, "camera"));
        // With no active network the upload is refused, and both buttons must be enabled again so
        // the user can retry.
        shadowOf((ConnectivityManager) video.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        video.findViewById(R.id.vedioUploadBtn).performClick();
        assertTrue(video.findViewById(R.id.vedioUploadBtn).isEnabled() && video.findViewById(R.id.recordVideoBtn).isEnabled());
    }

    /**
     * Recorder shadow whose prepare always throws, so that starting a recording fails.
     */
    @Implements(MediaRecorder.class)
    public static class ShadowFailingRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            throw new IllegalStateException();
        }
    }

    @Test
    @Config(shadows = ShadowFailingRecorder.class)
    public void recordvideoFreesARecorderThatFailsToStart() {
        MainActivity app = TestApp.start();
        adapter(app, "{'adapter':'recordvideo','time':5}");
        RecordVideoActivity video = TestApp.follow(app, RecordVideoActivity.class);
        video.findViewById(R.id.recordVideoBtn).performClick();
        // The failure must be reported as 18, with the recorder field cleared and the camera
        // switch enabled again.
        assertEquals("{}", callback(app, 18));
        assertTrue(ReflectionHelpers.getField(video, "recorder") == null && video.findViewById(R.id.CameraSwitchBtn).isEnabled());
    }

    /** Opens the recorder through the bridge and records from one click to the next. */
    private static RecordVideoActivity record(MainActivity app) {
        adapter(app, "{'adapter':'recordvideo','time':5}");
        RecordVideoActivity video = TestApp.follow(app, RecordVideoActivity.class);
        View button = video.findViewById(R.id.recordVideoBtn);
        // The first click starts recording and the second stops it.
        button.performClick();
        button.performClick();
        return video;
    }
}
