/*
 * Checks CameraSearchController.doAction on a phone that JobTest has left streaming. A heartbeat
 * asked for while another action is unfinished is skipped until actionEnd is called. Neither an
 * action the camera does not offer nor one sent while bConnect is false leaves the viewer once the
 * action timer's time has passed.
 */
package com.galbelio.samsunghomemonitor.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import com.galbelio.samsunghomemonitor.control.DeviceController.ActionID;

import java.time.Duration;

import org.junit.Test;

import com.galbelio.samsunghomemonitor.jobs.JobTest;

public class CameraSearchControllerRulesTest extends JobTest {

    @Test
    public void heartBeatsWaitForActionsAndOnlyAnAcceptedActionOnALiveLinkTimesOut() {
        startStreaming();
        CameraSearchController search = CameraSearchController.getInstance();

        search.doAction(ActionID.ZOOM_IN_ACTION_ID, ""); // nothing ends it: it stays in START
        phone.run(300);
        // Taken after the 300 ms run, so only heartbeats sent by the request below could raise the
        // count.
        int beats = heartBeats();
        search.doAction(ActionID.HEART_BEAT_ID, "20");
        phone.run(300);
        assertEquals("skipped while an action runs", beats, heartBeats());
        search.actionEnd();
        // After actionEnd the same request must go through within 5 s.
        search.doAction(ActionID.HEART_BEAT_ID, "20");
        assertTrue(phone.waitFor(() -> heartBeats() > beats, 5000));

        afterAHeartBeat();
        // Runs just after a heartbeat, so the refused action is not competing with one.
        search.doAction(99, ""); // an action the camera does not offer
        waitOutTheActionTimer();
        assertEquals("refused: no wait timer", "StreamingViewerActivity", phone.topName());

        CameraSearchController.bConnect = false;
        search.doAction(ActionID.ZOOM_IN_ACTION_ID, "");
        waitOutTheActionTimer();
        assertEquals("the link is already down", "StreamingViewerActivity", phone.topName());
        // bConnect is static, so it is put back for later tests.
        CameraSearchController.bConnect = true;
    }

    private void waitOutTheActionTimer() {
        // Moves the main looper's clock 21 s ahead without real waiting, so delayed messages due
        // in that span run, then pumps the phone to handle what they caused.
        shadowMainLooper().idleFor(Duration.ofSeconds(21));
        phone.pump();
    }
}
