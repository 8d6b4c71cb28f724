/*
 * Runs eight camera actions through DeviceController on a phone that JobTest has left streaming.
 * It checks three results: the START and END messages a handler sees, the requests CameraStandIn
 * received, and the values DeviceController keeps from the replies. The same handler fills both
 * slots and skips heartbeat codes. An action the camera lacks must make doAction return false and
 * must have no getAction entry.
 */
package com.galbelio.samsunghomemonitor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galbelio.samsunghomemonitor.control.DeviceController;
import com.galbelio.samsunghomemonitor.control.DeviceController.ActionID;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Camera actions through DeviceController, once the app has joined the camera. */
public class CameraActionsTest extends JobTest {

    @Test
    public void offeredActionsRunOnceOldestFirstAndKeepTheirRepliesAndAnUnknownOneAnswersFalse() {
        startStreaming();
        DeviceController dc = DeviceController.getInstance();
        List<String> got = new ArrayList<>();
        Handler mine = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 62 && msg.what != 63) { // the app's own heartbeat
                    got.add(msg.what + ":" + msg.obj);
                }
            }
        };
        dc.setHandler(mine, 0);
        dc.setHandler(mine, 1);
        // Requests from before this point are cut off later by subList, so only this test's
        // requests are compared.
        int before = camera.received().size();

        // Only the first result is asserted; the others queue behind it and are checked through
        // their messages.
        assertTrue(dc.doAction(ActionID.GET_INFOMATION_ACTION_ID, "high"));
        dc.doAction(ActionID.SET_STREAM_QUALITY_ACTION_ID, "low");
        dc.doAction(ActionID.SET_ZOOM_ACTION_ID, "3");
        dc.doAction(ActionID.ZOOM_IN_ACTION_ID, "");
        dc.doAction(ActionID.SHOT_ACTION_ID, "0");
        dc.doAction(ActionID.SET_FLASH_ACTION_ID, "AUTO");
        dc.doAction(ActionID.SET_LED_ACTION_ID, "5");
        dc.doAction(ActionID.FILL_LIGHT_ID, "ON");
        assertFalse("an action the camera lacks", dc.doAction(99, ""));
        assertNull(dc.getAction(99));

        // 59:true is the last action's END, so all eight have finished once it arrives.
        assertTrue(phone.waitFor(() -> got.contains("59:true"), 10000));
        // START messages carry null and END messages true, with each END code one above its START,
        // in the order the actions were queued.
        assertEquals("[2:null, 3:true, 32:null, 33:true, 12:null, 13:true, 6:null, 7:true, 24:null, 25:true, "
                + "30:null, 31:true, 28:null, 29:true, 58:null, 59:true]", got.toString());
        // The app's HeartBeat requests are filtered out, leaving the eight actions, each shown
        // with its argument as name=value.
        assertEquals("each once, oldest first", "[GetInfomation Quality=high, SetStreamQuality Quality=low, "
                + "SetZoom ZOOMLEVEL=3, ZoomIN, Shot REQUESTIMAGE=0, SetFlash FLASHMODE=AUTO, SetLED LEDTIME=5, "
                + "FillLight Light=ON]", camera.received().subList(before, camera.received().size()).stream()
                        .filter(a -> !a.startsWith("HeartBeat")).collect(Collectors.toList()).toString());
        // low was asked for after high, so the current URL is the low stream.
        assertTrue(dc.getCurrentStreamUrl(), dc.getCurrentStreamUrl().endsWith("/stream/low.mp4"));
        // Every kept reply value in one line; zoom is 4 because SetZoom 3 was followed by ZoomIN.
        assertEquals("1.0 2 [off, auto] 0 low 4 AFOK 99 auto 5 on", String.join(" ", dc.getVersion(),
                "" + dc.getResolutionMenuItems().size(), "" + dc.getFlashMenuItems(), dc.getRotation(),
                dc.getDefaultStreamQuality(), dc.getDefaultZoom(), dc.getAFShotResult(), dc.getAvailShots(),
                dc.getCurrentFlashDisplay(), dc.getCurrentLEDTime(), dc.getCurrentFillLightDisplay()));
    }
}
