/*
 * Sends the camera's byebye while streaming and expects CMWifiDisconnectActivity with the
 * disconnected message; confirming it must end the app within 5 s.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The camera leaves. */
public class CameraLeavesTest extends JobTest {

    @Test
    public void byebyeShowsTheCameraDisconnectedScreen() {
        startStreaming();
        camera.byebye();

        assertTrue(phone.waitFor(() -> "CMWifiDisconnectActivity".equals(phone.topName())
                && shows("The camera has been disconnected."), 10000));
        assertTrue(phone.tap("Confirm"));
        assertTrue("the app ends", phone.waitFor(phone::isDead, 5000));
    }
}
