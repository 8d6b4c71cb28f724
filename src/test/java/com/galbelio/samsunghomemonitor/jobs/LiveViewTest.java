/*
 * Opens LiveShutter over a running stream and checks the player settings it passes, the stream
 * line, its Light and zoom behaviour, and the double Back that ends the app. The player fields are
 * cleared first, so only values written by LiveShutter can meet the checks.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelio.asphodel.multimedia.FFmpegJNI;

import org.junit.Test;

/** The live view (temp.LiveShutter). */
public class LiveViewTest extends JobTest {

    @Test
    public void theLiveViewPlaysTheCameraAndBackTwiceEndsTheApp() {
        startStreaming();
        assertTrue("the viewer plays first", phone.waitFor(() -> FFmpegJNI.streamingLine != null, 8000));
        // Drains older toasts, so the toast lists below hold only what LiveShutter showed.
        phone.newToasts();
        FFmpegJNI.sizes = null; // what the viewer gave the player
        FFmpegJNI.type = -1;

        phone.startActivity(".temp.LiveShutter");
        assertEquals("LiveShutter", phone.topName());
        // A 4:3 first row, for example 320 by 240: 320 × 3 = 960 = 240 × 4.
        assertTrue("the camera faces down: the 4:3 portrait row", FFmpegJNI.type == 0 && FFmpegJNI.degree == 0
                && FFmpegJNI.sizes != null && FFmpegJNI.sizes[0][0] * 3 == FFmpegJNI.sizes[0][1] * 4);
        String line = String.valueOf(FFmpegJNI.streamingLine);
        // The URL must be the QualityHighUrl that GetInfomation returned: loopback, the camera's
        // port and /stream/high.avi.
        assertTrue(line, line.matches("ffplay -livestreaming -an -sync video .* -f avi http://127\\.0\\.0\\.1:\\d+/stream/high\\.avi"));

        assertTrue(phone.tap("Light"));
        assertEquals("[Sub-Light is in the implementation.]", phone.newToasts().toString());
        // In LiveShutter the Light button shows a toast and sends ZoomIN, not FillLight.
        assertTrue(phone.waitFor(() -> camera.received().contains("ZoomIN"), 3000));

        phone.back();
        // The first Back only warns; the app ends on the second one.
        assertEquals("[Press Back again to exit.]", phone.newToasts().toString());
        phone.back();
        assertTrue(phone.waitFor(phone::isDead, 3000));
        assertThePlayerQuit();
    }
}
