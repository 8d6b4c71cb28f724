/*
 * Turns Wi-Fi off during streaming. Without waiting, it checks for the Wi-Fi-disconnected screen,
 * its text and an alert notification, then that Back on that screen ends the app.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Wi-Fi lost. */
public class WifiLostTest extends JobTest {

    @Test
    public void wifiTurnedOffWhileStreamingShowsTheDisconnectedScreenAndAlert() {
        startStreaming();

        phone.wifiOff();
        assertEquals("CMWifiDisconnectActivity", phone.topName());
        assertTrue(shows("The Wi-Fi connection has been lost."));
        assertTrue("the alert", phone.notifications().stream().anyMatch(n -> n.contains("Wi-Fi closed")));

        phone.back();
        assertTrue("Back ends the app", phone.isDead());
    }
}
