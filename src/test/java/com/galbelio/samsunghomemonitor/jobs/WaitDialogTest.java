/*
 * With no camera present, opens the search's wait dialog and tries its buttons. Wi-Fi settings
 * stops the search. Exit is ignored while CameraSearchController.DoNotPressBackButton is set, and
 * it ends the app once the flag is cleared.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelio.samsunghomemonitor.control.CameraSearchController;

import org.junit.Test;

import standin.host.Phone;

/** The wait dialog's buttons. */
public class WaitDialogTest extends JobTest {

    @Test
    public void settingsStopTheSearchAndCloseEndsTheApp() {
        camera.stop();
        phone.launch();
        assertTrue(phone.tap("Confirm"));
        assertTrue(shows("Searching for the camera"));

        assertTrue(phone.tap("Wi-Fi settings"));
        assertEquals(Phone.WIFI_SETTINGS, phone.topName());
        assertEquals("the search stopped", 11, CameraSearchController.nConnectCount);

        phone.back();
        assertTrue(shows("Searching for the camera"));
        // The flag is static, so it stays set for the rest of this process until it is cleared
        // below; while it is set, Exit keeps being ignored.
        CameraSearchController.DoNotPressBackButton = true;
        phone.back();
        // The tap itself succeeds even though Exit does nothing while the flag is set.
        assertTrue("ignored while a found camera is being connected", phone.tap("Exit"));
        assertFalse(phone.isDead());
        assertTrue(shows("Searching for the camera"));

        CameraSearchController.DoNotPressBackButton = false;
        assertTrue(phone.tap("Exit"));
        assertTrue("close ends the app", phone.waitFor(phone::isDead, 5000));
    }
}
