/*
 * Takes the access point away while LiveShutter is on top. It checks that LiveShutter's alert
 * dialog shows while the Wi-Fi-disconnected screen stands above it, and that Confirm on that
 * screen ends the app.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.galbelio.asphodel.multimedia.FFmpegJNI;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Wi-Fi lost in the live view. */
public class LiveViewWifiLostTest extends JobTest {

    @Test
    public void wifiLostInTheLiveViewShowsItsDialogUnderTheWifiScreen() {
        startStreaming();
        assertTrue(phone.waitFor(() -> FFmpegJNI.streamingLine != null, 8000));
        phone.startActivity(".temp.LiveShutter");

        phone.accessPoint(false);
        assertTrue("the live view's dialog shows", phone.waitFor(() -> {
            // Robolectric's record of the last AlertDialog that was created; it is null when none
            // was made.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing();
        }, 3000));
        // Losing the access point alone must not end the app; only the Confirm below does.
        assertFalse(phone.isDead());
        assertTrue("the Wi-Fi-disconnected screen stands over it", shows("The Wi-Fi connection has been lost."));
        assertTrue(phone.tap("Confirm"));
        assertTrue(phone.waitFor(phone::isDead, 3000));
    }
}
