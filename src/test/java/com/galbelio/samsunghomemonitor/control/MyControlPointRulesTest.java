/*
 * Feeds MyControlPoint SSDP byebye packets, then cameras that refuse their description, on a phone
 * JobTest has left streaming. Byebyes of another notification type, or from another USN, must not
 * drop the viewer. Then, for each HTTP status in turn, a CameraStandIn refuses its description
 * with that status. The test waits for four occuredParserException log lines naming it and records
 * which message codes MyControlPoint's handler received.
 */
package com.galbelio.samsunghomemonitor.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org2.cybergarage.upnp.ssdp.SSDPPacket;

import com.galbelio.samsunghomemonitor.jobs.JobTest;

import standin.camera.CameraStandIn;

public class MyControlPointRulesTest extends JobTest {

    @Test
    public void otherTypesAndDevicesAreIgnoredAndDescriptionErrorsMapToTheirScreens() {
        startStreaming();
        MyControlPoint controlPoint = MyControlPoint.getInstance();
        // The connected camera's own USN, but with NT upnp:rootdevice rather than SERVICETYPE.
        controlPoint.deviceNotifyReceived(byebye("upnp:rootdevice", controlPoint.strUSN));
        // The right service type, but the USN of a different device.
        controlPoint.deviceNotifyReceived(byebye(MyControlPoint.SERVICETYPE, "uuid:other::" + MyControlPoint.SERVICETYPE));
        phone.run(500);
        assertEquals("the camera's link stays", "StreamingViewerActivity", phone.topName());

        // each camera that refuses its description: its four announcements fail to be read
        Set<Integer> screens = new TreeSet<>();
        // Replacing the handler collects each message's what; a TreeSet sorts and drops
        // duplicates, so four failures with one code give a single entry.
        controlPoint.SetHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                screens.add(m.what);
            }
        });
        StringBuilder mapping = new StringBuilder();
        // 503 is tried last; the expected mapping has no message for 401, a code of its own for
        // 503 and one shared code for the rest.
        for (int status : new int[] {401, 500, 501, 502, 504, 505, 503}) {
            screens.clear();
            CameraStandIn refusing = new CameraStandIn();
            refusing.refuseDescription(status);
            refusing.start();
            // Filtering on tag "c_m" and on the status text ties each counted line to this round's
            // camera.
            assertTrue(phone.waitFor(() -> ShadowLog.getLogsForTag("c_m").stream()
                    .filter(l -> l.msg.startsWith("occuredParserException") && l.msg.contains("HTTP " + status)).count() >= 4, 5000));
            phone.run(200); // the last one's message lands
            // Stopped before the next round, so only one refusing camera announces at a time.
            refusing.stop();
            mapping.append(status).append(screens).append(' ');
        }
        assertEquals("401[] 500[138] 501[138] 502[138] 504[138] 505[138] 503[139] ", mapping.toString());
    }

    private static SSDPPacket byebye(String nt, String usn) {
        return new SSDPPacket("NOTIFY * HTTP/1.1\r\nNT: " + nt + "\r\nNTS: ssdp:byebye\r\nUSN: " + usn + "\r\n\r\n");
    }
}
