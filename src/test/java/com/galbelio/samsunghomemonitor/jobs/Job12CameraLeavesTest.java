package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: the camera leaves. */
public class Job12CameraLeavesTest extends JobTest {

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
