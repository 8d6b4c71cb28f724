/*
 * Ends the app from the viewer. Once FFmpegJNI reports a command line, the fill light is turned
 * on; then Exit and Confirm return to Phone.HOME and the app must die. Afterwards the camera must
 * have received FillLight Light=OFF, and assertThePlayerQuit from JobTest runs last.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelio.asphodel.multimedia.FFmpegJNI;

import org.junit.Test;

import standin.host.Phone;

/** Close the app from the viewer. */
public class CloseFromViewerTest extends JobTest {

    @Test
    public void exitFromTheViewerEndsTheApp() {
        startStreaming();
        assertTrue(phone.waitFor(() -> FFmpegJNI.streamingLine != null, 8000));
        // The light is turned on first, so that the OFF request sent on exit can be told apart.
        assertTrue(phone.tap("Light"));
        assertTrue(phone.waitFor(() -> camera.received().contains("FillLight Light=ON"), 5000));

        assertTrue(phone.tap("Exit"));
        assertTrue(shows("Close the application?"));
        assertTrue(phone.tap("Confirm"));
        assertEquals(Phone.HOME, phone.topName());
        assertTrue("the app ends", phone.waitFor(phone::isDead, 10000));
        assertTrue("the light was turned off", camera.received().contains("FillLight Light=OFF"));
        assertThePlayerQuit();
    }
}
