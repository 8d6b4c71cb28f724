/*
 * Launches with the camera stopped, so the search finds nothing, and waits for the retry dialog.
 * It then starts a new camera and checks that Retry finds it.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.camera.CameraStandIn;

/** The search times out. */
public class SearchTimeoutTest extends JobTest {

    @Test
    public void noCameraForTenTicksOffersARetryThatSearchesAgain() {
        // Stopping closes the HTTP and SSDP sockets, so neither announcements nor search answers
        // can reach the app.
        camera.stop();
        phone.launch();
        assertTrue(phone.tap("Confirm"));

        // The 40 s wait leaves a margin over the roughly 30 s the search runs before it gives up.
        assertTrue("after about 30 s the retry dialog", phone.waitFor(() -> shows("No camera was found"), 40000));
        assertTrue(shows("[Wi-Fi settings]") && shows("[Retry]") && shows("[Exit]"));

        // A new instance gets a new uuid and a new port, so the app must discover it again rather
        // than reuse what it knew.
        camera = new CameraStandIn().start();
        assertTrue(phone.tap("Retry"));
        assertTrue("the search runs again and finds it",
                phone.waitFor(() -> "StreamingViewerActivity".equals(phone.topName()), 20000));
    }
}
