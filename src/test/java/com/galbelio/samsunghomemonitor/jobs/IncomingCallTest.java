/*
 * Starts streaming, signals an incoming call and expects the main control screen on top; this is
 * checked with no wait, so the viewer has to close while the call is being handled.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An incoming call while streaming. */
public class IncomingCallTest extends JobTest {

    @Test
    public void anIncomingCallClosesTheViewer() {
        startStreaming();

        phone.call();
        assertEquals("the viewer closes", "HomeMonitoringMainControlActivity", phone.topName());
    }
}
