/*
 * Sends the AP status broadcast with WIFI_DISCONNECTED while the main screen shows its prompt to
 * turn on home monitoring mode. The main screen must stay on top, and its texts must become just
 * the lost-connection message and a Confirm button.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/** The AP status broadcast. */
public class ApStatusBroadcastTest extends JobTest {

    @Test
    public void wifiDisconnectedStatusShowsTheDialogOnTheMainScreen() {
        phone.launch();
        assertTrue(shows("Turn on the camera's home monitoring mode"));

        phone.broadcast("com.galbelio.samsunghomemonitor.intent.AP_STATUS_CHANGED",
                Map.of("EXTRA_KEY_NETWORKCHANGE", "WIFI_DISCONNECTED"));
        assertEquals("CMMainActivity", phone.topName());
        assertEquals("[The Wi-Fi connection has been lost., [Confirm]]", phone.texts().toString());
    }
}
