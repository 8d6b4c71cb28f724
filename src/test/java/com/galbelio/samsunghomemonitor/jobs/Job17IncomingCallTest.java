package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 17: an incoming call while streaming. */
public class Job17IncomingCallTest extends JobTest {

    @Test
    public void anIncomingCallClosesTheViewer() {
        startStreaming();

        phone.call();
        assertEquals("the viewer closes", "HomeMonitoringMainControlActivity", phone.topName());
    }
}
