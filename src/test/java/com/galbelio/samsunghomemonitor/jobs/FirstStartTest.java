/*
 * Follows a first launch: the main screen, the stored preference, the waiting notification and the
 * guide. It then ticks the guide off and checks that the guide stays away when the screen starts
 * again.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** First start and guide. */
public class FirstStartTest extends JobTest {

    @Test
    public void firstStartShowsTheGuideUntilTicked() {
        phone.launch();

        assertEquals("CMMainActivity", phone.topName());
        assertEquals("true", pref("com.galbelio.samsunghomemonitor.ATFIRST_WIFIENABLED"));
        assertEquals("the foreground service waits", "[Waiting for the camera]", phone.notifications().toString());
        assertTrue(shows("Turn on the camera's home monitoring mode"));

        assertTrue(phone.tap("Do not show again"));
        // The preference is read straight after the tap, with no wait, so the tick has to be
        // stored during the tap itself.
        assertEquals("saved at once", "false", pref("com.galbelio.samsunghomemonitor.SP_KEY_SHOW_INIT_GUIDE_DAILOG"));

        // leaving and coming back starts the screen again: the guide is skipped now
        phone.home();
        phone.back();
        assertEquals("CMMainActivity", phone.topName());
        // Instead of the guide, the searching text must appear within 15 s.
        assertTrue(showsSoon("Searching for the camera"));
    }
}
