/*
 * Follows the viewer from start to timeout: the sizes and orientation it gives the player, the
 * stream line, the state icon switching when the camera stops sending frames, the layout after
 * rotation, and the return to the main control screen after three minutes.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelio.asphodel.multimedia.FFmpegJNI;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The streaming viewer. */
public class StreamingViewerTest extends JobTest {

    @Test
    public void theViewerPlaysTheCameraStreamAndStopsAfterThreeMinutes() {
        startStreaming();

        // the default display is 320 x 470: rows of 4:3 around the short side
        assertArrayEquals(new int[][] {{320, 240}, {320, 426}, {426, 320}, {240, 320}}, FFmpegJNI.sizes);
        assertEquals("portrait, camera down", 0, FFmpegJNI.type);
        assertEquals(0, FFmpegJNI.degree);
        assertTrue(phone.waitFor(() -> FFmpegJNI.streamingLine != null, 8000));
        assertTrue(FFmpegJNI.streamingLine, FFmpegJNI.streamingLine.matches("ffplay .* -f avi http://127\\.0\\.0\\.1:\\d+/stream/high\\.avi"));

        assertTrue("frames come: the playing icon", phone.waitFor(() -> shows("(icon iv_streaming_state)"), 10000));
        // The connection stays open but no more frames are sent, so the viewer sees a stall rather
        // than an end of stream.
        camera.stopStream();
        assertTrue("frames stop: the spinner", phone.waitFor(() -> shows("(spinner pbar_streaming_state)"), 10000));

        phone.rotate();
        assertEquals("laid out again for landscape", 2, FFmpegJNI.type);
        assertTrue(shows("[Stop]"));

        afterAHeartBeat();
        // Moves the main looper's clock three minutes ahead without waiting that long in real
        // time.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMinutes(3));
        phone.pump();
        assertEquals("after 3 minutes back to the main control screen",
                "HomeMonitoringMainControlActivity", phone.topName());
    }
}
