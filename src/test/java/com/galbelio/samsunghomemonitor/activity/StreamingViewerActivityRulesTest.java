/*
 * Drives StreamingViewerActivity against a CameraStandIn found over UPnP and checks two results:
 * the size table in FFmpegJNI.sizes built for the display, and the format flag the player's
 * command line gets for each stream URL. Each round sets DeviceController's current URL, builds a
 * viewer, reports a 1920 by 1080 surface and waits for the static mstreamingStart to clear. It
 * then checks FFmpegJNI.streamingLine, finishes the viewer and waits for mstreamingExit to clear
 * before the next round.
 */
package com.galbelio.samsunghomemonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.SurfaceView;

import com.galbelio.asphodel.multimedia.FFmpegJNI;
import com.galbelio.samsunghomemonitor.R;
import com.galbelio.samsunghomemonitor.control.CameraSearchController;
import com.galbelio.samsunghomemonitor.control.DeviceController;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org2.cybergarage.upnp.ControlPoint;

import standin.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class StreamingViewerActivityRulesTest {

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void theViewerSizesItsRowsFromTheDisplayAndPicksThePlayersFormatByUrl() throws Exception {
        // The battery broadcast is sticky and is sent before any activity starts, so a receiver
        // registered for it later still gets level 80 of scale 100 at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        CameraStandIn camera = new CameraStandIn().start();
        ControlPoint controlPoint = new ControlPoint();
        controlPoint.start("ssdp:all", "", "");
        // Polls every 20 ms for up to 10 s until the control point lists a device, because the
        // camera's SSDP announcement arrives asynchronously.
        for (long end = System.currentTimeMillis() + 10000; controlPoint.getDeviceList().size() == 0
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        CameraSearchController.DSCdevice = controlPoint.getDeviceList().getDevice(0);

        // Only the end of each URL matters to the assertion: ".AVI" in upper case and a URL with
        // no extension both expect -f avi, and ".mp4" expects -f mp4.
        String[] urls = {"http://127.0.0.1:1/high.AVI", "http://127.0.0.1:1/low.mp4", "http://127.0.0.1:1/live"};
        String[] formats = {"-f avi ", "-f mp4 ", "-f avi "};
        for (int i = 0; i < urls.length; i++) {
            DeviceController.getInstance().setCurrentStreamUrl(urls[i]);
            StreamingViewerActivity viewer = Robolectric.buildActivity(StreamingViewerActivity.class).setup().get();
            if (i == 0) {
                // Checked once, after the first viewer; the rows pair 1080 with 810 and 1440,
                // which are 3/4 and 4/3 of 1080.
                assertEquals("[[1080, 810], [1080, 1440], [1440, 1080], [810, 1080]]", Arrays.deepToString(FFmpegJNI.sizes));
            }
            SurfaceView surface = viewer.findViewById(R.id.surface_ffmpeg_player);
            viewer.surfaceChanged(surface.getHolder(), 0, 1920, 1080);
            // Idling the main looper inside the wait lets work posted to the main thread run; the
            // loop gives up after 5 s and leaves the assertion to fail.
            for (long end = System.currentTimeMillis() + 5000; StreamingViewerActivity.mstreamingStart != null
                    && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The failure message is the whole command line, and endsWith ties the format flag to
            // the URL that follows it.
            assertTrue(FFmpegJNI.streamingLine, FFmpegJNI.streamingLine.endsWith(formats[i] + urls[i]));
            viewer.finishViewerActivity();
            // Waiting for mstreamingExit to clear keeps one viewer's shutdown from overlapping the
            // next viewer's start.
            for (long end = System.currentTimeMillis() + 5000; StreamingViewerActivity.mstreamingExit != null
                    && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        camera.stop();
    }
}
