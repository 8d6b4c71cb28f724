/*
 * Covers three ways out of the viewer: Stop, Back, and Home pressed while Stop is still ending the
 * stream. After Stop it checks the loading text, the return to the main control screen, the light
 * turned off, that no more frames reach the player and that sound alerts are back on.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelio.asphodel.multimedia.FFmpegJNI;
import com.galbelio.samsunghomemonitor.control.CameraSearchController;

import org.junit.Test;

import standin.host.Phone;

/** Stop streaming. */
public class StopStreamingTest extends JobTest {

    @Test
    public void stopAndBackEndTheStreamAndGoBackToTheMainControlScreen() {
        startStreaming();
        assertTrue(phone.waitFor(() -> FFmpegJNI.streamingLine != null, 8000));
        // The light is turned on first, so that the OFF sent when streaming stops can be seen.
        assertTrue(phone.tap("Light"));

        assertTrue(phone.tap("Stop"));
        assertTrue("loading while it ends", shows("Loading…"));
        assertTrue(phone.waitFor(() -> "HomeMonitoringMainControlActivity".equals(phone.topName()), 10000));
        assertTrue("the light is turned off", phone.waitFor(() -> camera.received().contains("FillLight Light=OFF"), 5000));
        // An unchanged count after the run below means the player stopped and the stream was not
        // started again.
        int frames = FFmpegJNI.request(FFmpegJNI.Command.FRAME_COUNT_GET, 0, 0);
        phone.run(1500);
        assertEquals("the player quit and the stream is not started again",
                frames, FFmpegJNI.request(FFmpegJNI.Command.FRAME_COUNT_GET, 0, 0));
        assertTrue("sound alerts are on again", CameraSearchController.getInstance().getSoundNotiAvailable());

        assertTrue(phone.tap("Monitoring"));
        assertEquals("StreamingViewerActivity", phone.topName());
        // Drains older toasts, so only toasts caused by this Back are checked.
        phone.newToasts();
        phone.back();
        assertTrue("Back does the same, with a toast", phone.newToasts().contains("Streaming stopped."));
        assertEquals("and the app goes behind the home screen", Phone.HOME, phone.topName());
        phone.back();
        assertEquals("HomeMonitoringMainControlActivity", phone.topName());

        assertTrue(phone.tap("Monitoring"));
        assertTrue(phone.tap("Stop"));
        assertTrue(shows("Loading…"));
        phone.home();
        // Gives the stopping time to finish while Home is on top; the app must not bring itself
        // forward when it is done.
        phone.run(4000);
        assertEquals("Home while it ends: the app stays behind the home screen", Phone.HOME, phone.topName());
    }
}
