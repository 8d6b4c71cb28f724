/*
 * Makes every camera action fail during streaming and follows the app to the unstable-network
 * screen, whose Confirm must end the app.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Link failures. */
public class LinkFailureTest extends JobTest {

    @Test
    public void aFailedHeartbeatShowsTheInstabilityScreenWhoseConfirmEndsTheApp() {
        startStreaming();

        camera.failActions();
        // No tap is needed here: the next heartbeat is the first action to fail, and the 15 s wait
        // is longer than one 9 s beat period.
        assertTrue("the next heartbeat fails", showsSoon("The network is unstable. The connection has been closed."));
        assertEquals("CMWifiDisconnectActivity", phone.topName());

        assertTrue(phone.tap("Confirm"));
        assertTrue("the app ends", phone.isDead());
    }
}
