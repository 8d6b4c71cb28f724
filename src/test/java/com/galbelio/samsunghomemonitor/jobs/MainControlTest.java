/*
 * Walks the main control screen from end to end: back from the viewer, rotation, reopening the
 * viewer, Back to the home screen and back again, and the exit dialog's Cancel and Back, then
 * finally Confirm. The last check reads the camera's subscriber count, so ending the app must also
 * unsubscribe from its events.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.host.Phone;

/** The main control screen. */
public class MainControlTest extends JobTest {

    @Test
    public void monitoringOpensTheViewerAndExitEndsTheApp() {
        startStreaming();
        assertTrue(phone.tap("Stop"));
        assertTrue(phone.waitFor(() -> "HomeMonitoringMainControlActivity".equals(phone.topName()), 10000));

        phone.rotate();
        // With no stream running, the rebuilt layout shows Light as disabled.
        assertTrue("laid out again", shows("[Monitoring]") && shows("[Light] (disabled)"));
        assertTrue(phone.tap("Monitoring"));
        assertEquals("StreamingViewerActivity", phone.topName());
        assertTrue(phone.tap("Stop"));
        assertTrue(phone.waitFor(() -> "HomeMonitoringMainControlActivity".equals(phone.topName()), 10000));

        phone.back();
        // Back moves the app behind the home screen instead of ending it, and the next Back brings
        // the same screen back.
        assertEquals("Back goes home", Phone.HOME, phone.topName());
        phone.back();
        assertEquals("HomeMonitoringMainControlActivity", phone.topName());

        assertTrue(phone.tap("Exit"));
        assertTrue(shows("Close the application?"));
        assertTrue(phone.tap("Cancel"));
        assertTrue(phone.tap("Exit"));
        // Back on the exit dialog dismisses it just as Cancel does, and the app stays alive.
        phone.back();
        assertFalse(phone.isDead());
        assertEquals("HomeMonitoringMainControlActivity", phone.topName());

        assertTrue(phone.tap("Exit"));
        assertTrue(phone.tap("Confirm"));
        // Home is on top as soon as Confirm is tapped, while the end of the process is awaited for
        // up to 10 s.
        assertEquals(Phone.HOME, phone.topName());
        assertTrue("the app ends", phone.waitFor(phone::isDead, 10000));
        assertEquals("events unsubscribed", 0, camera.subscribers());
    }
}
