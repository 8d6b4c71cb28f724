/*
 * Ticks the guide's box and rotates, then checks that a new guide dialog was built and still shows
 * the tick. A Wi-Fi-disconnected broadcast and its Confirm then clear the dialogs, so that Back
 * reaches the main screen and ends the app.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.util.Map;

import org.junit.Test;

/** The main screen's keys and rotation. */
public class MainScreenKeysTest extends JobTest {

    @Test
    public void rotationRebuildsTheGuideWithItsTickAndBackEndsTheApp() {
        phone.launch();
        assertTrue(phone.tap("Do not show again"));
        // The dialog instance is kept so that the check after rotation can compare by identity.
        Dialog guide = phone.topDialog();

        phone.rotate();
        assertNotSame("the guide is built again", guide, phone.topDialog());
        assertTrue("and keeps its tick", shows("[x] Do not show again"));

        // with no dialog left on the screen, Back reaches the main screen itself
        phone.broadcast("com.galbelio.samsunghomemonitor.intent.AP_STATUS_CHANGED",
                Map.of("EXTRA_KEY_NETWORKCHANGE", "WIFI_DISCONNECTED"));
        assertTrue(phone.tap("Confirm"));
        phone.back();
        assertTrue("Back ends the app", phone.isDead());
    }
}
