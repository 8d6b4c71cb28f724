/*
 * Checks what a normal connection leaves behind: the first action the app sent, one event
 * subscription, the ongoing notification and the main control screen under the viewer. It then
 * counts heartbeats.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelio.samsunghomemonitor.activity.HomeMonitoringMainControlActivity;

import org.junit.Test;

/** Find and connect. */
public class FindAndConnectTest extends JobTest {

    @Test
    public void theCameraIsFoundConnectedAndKeptAlive() {
        startStreaming();

        // received() keeps actions in the order they arrived, so index 0 is the first action the
        // app sent.
        assertEquals("asked with the default quality", "GetInfomation Quality=high", camera.received().get(0));
        assertEquals("subscribed to its events", 1, camera.subscribers());
        assertEquals("[Connected to the camera[\"HomeCam_AP\"][Baby Monitoring]]", phone.notifications().toString());
        // A non-null instance shows that the main control activity was created even though the
        // viewer is on top.
        assertTrue("the main control screen opened under the viewer",
                HomeMonitoringMainControlActivity.getInstance() != null);

        // The condition is an equality, so it is met the moment the second beat is recorded.
        assertTrue("a heartbeat goes every 9 s", phone.waitFor(() -> camera.received().stream()
                .filter(a -> a.equals("HeartBeat Duration=20")).count() == 2, 12000));
    }
}
