/*
 * Exercises DeviceController's action replies through a cybergarage ControlPoint against two
 * devices: CameraStandIn, and a minimal MediaServer served here by an HttpServer whose SOAP
 * answers come from the replies map. bindHandlers builds that shared setup on the first test only
 * and, for every test, registers a handler that collects each action's END payload. act issues one
 * action and waits on the main looper for its END. Each test picks a device with setAction, runs
 * actions, and then checks the menus, URLs, zoom, flash and fill-light values DeviceController
 * keeps.
 */
package com.galbelio.samsunghomemonitor.control;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galbelio.samsunghomemonitor.control.DeviceController.ActionID;
import com.galbelio.samsunghomemonitor.control.datatype.DSCMenuItem;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org2.cybergarage.upnp.ControlPoint;
import org2.cybergarage.upnp.Device;

import standin.camera.CameraStandIn;

/**
 * DeviceController's rules on the camera stand-in's real replies, and on reply shapes it never
 * sends from a tiny device served here ("served"), both bound through the UPnP control point.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerRulesTest {
    /**
     * Used both as the served device's only service type and as the NT and USN suffix of its SSDP
     * announcement.
     */
    private static final String CD = "urn:schemas-upnp-org:service:ContentDirectory:1";
    /**
     * Model names that device() compares with getModelName to pick each device.
     */
    private static final String CAMERA = "Home camera stand-in", SERVED = "Served replies";
    private static ControlPoint controlPoint;
    private static HttpServer server;
    /** What the served device answers inside each action's response, and what it was sent. */
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Each entry is the SOAP action name followed by the request's text with tags stripped, e.g.
     * "SetFlash b"; a copy-on-write list because the server thread adds while the test thread
     * reads.
     */
    private static final List<String> served = new CopyOnWriteArrayList<>();
    /**
     * Delay before the served device answers GetInfomation; volatile because the test thread
     * writes it and the server's thread reads it.
     */
    private static volatile long holdMillis;

    private final DeviceController dc = DeviceController.getInstance();
    /**
     * END payloads in arrival order, added only by the handler while the test idles the main
     * looper.
     */
    private final List<Object> ends = new ArrayList<>();

    @Before
    public void bindHandlers() throws Exception {
        // controlPoint is static and stays set, so the camera, server and control point are
        // started by the first test only and shared by all later ones.
        if (controlPoint == null) {
            new CameraStandIn().start();
            // Port 0 lets the system choose a free loopback port, which notifyServed reads back
            // from getAddress.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // /d answers the device description, /s the service description, and any other path
            // acts as the SOAP control endpoint.
            server.createContext("/", x -> {
                String path = x.getRequestURI().getPath(), reply;
                if (path.equals("/d")) {
                    reply = "<root><device><deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType><modelName>"
                            + SERVED + "</modelName><serviceList><service><serviceType>" + CD + "</serviceType>"
                            + "<SCPDURL>/s</SCPDURL><controlURL>/c</controlURL><eventSubURL>/e</eventSubURL></service>"
                            + "</serviceList></device></root>";
                } else if (path.equals("/s")) {
                    // Lists three actions, each with one input argument built by action().
                    reply = "<scpd><actionList>" + action("GetInfomation", "Quality")
                            + action("SetStreamQuality", "Quality") + action("SetFlash", "FLASHMODE") + "</actionList></scpd>";
                } else {
                    // Drops everything up to '#' and all quotes from the SOAPACTION header, so a
                    // value ending in ":1#SetFlash" gives SetFlash.
                    String name = x.getRequestHeaders().getFirst("SOAPACTION").replaceAll(".*#|\"", "");
                    // Stripping the tags leaves only the argument text, so a body carrying
                    // Quality=low is logged as "low" after the action name.
                    served.add(name + " " + new String(x.getRequestBody().readAllBytes(), UTF_8).replaceAll("<[^>]*>", "").trim());
                    if (name.equals("GetInfomation")) {
                        // Only GetInfomation is held, which keeps the worker busy while the
                        // actions sent after it queue.
                        sleep(holdMillis);
                    }
                    // The response element is the action name plus "Response" and holds whatever
                    // replies has for that action, or nothing.
                    reply = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + name
                            + "Response xmlns:u=\"" + CD + "\">" + replies.getOrDefault(name, "") + "</u:" + name
                            + "Response></s:Body></s:Envelope>";
                }
                byte[] b = reply.getBytes(UTF_8);
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
                x.close();
            });
            server.start();
            controlPoint = new ControlPoint();
            // ssdp:all searches for every device type; the setup fails here if the control point
            // could not start.
            assertTrue(controlPoint.start("ssdp:all", "", ""));
        }
        // A handler is made for each test, so it fills this test instance's ends list; the same
        // handler goes into both setHandler slots.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                if (m.what % 2 == 1) { // each action's END; its START is even
                    ends.add(m.obj);
                }
            }
        };
        dc.setHandler(handler, 0);
        dc.setHandler(handler, 1);
    }

    @Test
    public void getInfomationRefillsItsListsAndTakesTheFirstStreamUrl() {
        dc.setAction(device(CAMERA));
        act(ActionID.GET_INFOMATION_ACTION_ID, "low");
        // Asking twice checks the lists are refilled: two resolution items after two replies, not
        // four.
        act(ActionID.GET_INFOMATION_ACTION_ID, "low");
        assertEquals("refilled, not added to", 2, dc.getResolutionMenuItems().size());
        assertEquals(480, dc.getResolutionMenuItems().get(0).getHeight());
        assertEquals("[off, auto]", dc.getFlashMenuItems().toString());
        assertEquals("[-1, 0, 1]", dc.getEVMenuItems().toString());
        assertEquals("[QualityHighUrl, QualityLowUrl]", names());
        assertTrue("the first URL listed, whatever quality was asked", dc.getCurrentStreamUrl().endsWith("/high.avi"));
    }

    @Test
    public void setStreamQualityChoosesLowOnlyForLowAndKeepsAnUnlistedUrl() {
        dc.setAction(device(CAMERA));
        act(ActionID.GET_INFOMATION_ACTION_ID, "high");
        // GetInfomation runs first because it fills the stream URL list that SetStreamQuality
        // chooses from.
        act(ActionID.SET_STREAM_QUALITY_ACTION_ID, "low");
        assertTrue(dc.getCurrentStreamUrl().endsWith("/low.mp4"));
        act(ActionID.SET_STREAM_QUALITY_ACTION_ID, "LOW");
        assertTrue("anything but low is high", dc.getCurrentStreamUrl().endsWith("/high.avi"));

        dc.setAction(device(SERVED));
        // The served reply carries only GETIPRESULT; the URL from it must survive a later request
        // for low, since no listed URL replaces it.
        replies.put("GetInfomation", "<GETIPRESULT>http://127.0.0.1:1/ip.avi</GETIPRESULT>");
        act(ActionID.GET_INFOMATION_ACTION_ID, "high");
        act(ActionID.SET_STREAM_QUALITY_ACTION_ID, "low");
        assertEquals("http://127.0.0.1:1/ip.avi", dc.getCurrentStreamUrl());
        // The second reply shape nests the URL in StreamUrl/Url, and asking for high keeps it
        // current.
        replies.put("GetInfomation", "<StreamUrl><Url>http://127.0.0.1:1/live</Url></StreamUrl>");
        act(ActionID.GET_INFOMATION_ACTION_ID, "high");
        act(ActionID.SET_STREAM_QUALITY_ACTION_ID, "high");
        assertEquals("http://127.0.0.1:1/live", dc.getCurrentStreamUrl());
    }

    @Test
    public void zoomActionsKeepTheLevelTheCameraReports() {
        dc.setAction(device(CAMERA));
        // SetZoom 7 then ZoomIN gives 8 and ZoomOUT gives 7 again, so the kept level follows each
        // reply; asking for 99 keeps the camera's answer of 10.
        act(ActionID.SET_ZOOM_ACTION_ID, "7");
        act(ActionID.ZOOM_IN_ACTION_ID, "");
        assertEquals("8", dc.getDefaultZoom());
        act(ActionID.ZOOM_OUT_ACTION_ID, "");
        assertEquals("7", dc.getDefaultZoom());
        act(ActionID.SET_ZOOM_ACTION_ID, "99");
        assertEquals("the camera's level, not the one sent", "10", dc.getDefaultZoom());
    }

    @Test
    public void setFlashIsAutoOnlyForAutoAndTheRepliedDisplayWins() {
        dc.setAction(device(CAMERA));
        // Only the exact "AUTO" gives auto; lower-case "auto" yields off for both the default
        // flash and the display.
        act(ActionID.SET_FLASH_ACTION_ID, "AUTO");
        assertEquals("auto auto", dc.getDefaultFlash() + " " + dc.getCurrentFlashDisplay());
        act(ActionID.SET_FLASH_ACTION_ID, "auto");
        assertEquals("off off", dc.getDefaultFlash() + " " + dc.getCurrentFlashDisplay());

        dc.setAction(device(SERVED));
        // With the served device the display comes from CurrentFlashDisplay in the reply, whatever
        // mode was sent: 1 shows auto and 0 shows off.
        replies.put("SetFlash", "<CurrentFlashDisplay>1</CurrentFlashDisplay>");
        act(ActionID.SET_FLASH_ACTION_ID, "OFF");
        assertEquals("off auto", dc.getDefaultFlash() + " " + dc.getCurrentFlashDisplay());
        replies.put("SetFlash", "<CurrentFlashDisplay>0</CurrentFlashDisplay>");
        act(ActionID.SET_FLASH_ACTION_ID, "AUTO");
        assertEquals("auto off", dc.getDefaultFlash() + " " + dc.getCurrentFlashDisplay());
    }

    @Test
    public void fillLightIsOnOnlyForExactlyOn() {
        dc.setAction(device(CAMERA));
        // Only the exact "ON" switches the display on; "on" reads as off.
        act(ActionID.FILL_LIGHT_ID, "ON");
        assertEquals("on", dc.getCurrentFillLightDisplay());
        act(ActionID.FILL_LIGHT_ID, "on");
        assertEquals("off", dc.getCurrentFillLightDisplay());
    }

    @Test
    public void commandsRunOldestFirstAndCleanDropsOnlyTheOldestMatch() {
        dc.setAction(device(SERVED));
        served.clear();
        holdMillis = 500; // the worker is busy with the first while the others queue
        // The first GetInfomation holds the worker for 500 ms, so a, b, c and d are all queued
        // before any of them runs.
        assertTrue(dc.doAction(ActionID.GET_INFOMATION_ACTION_ID, "first"));
        for (String p : new String[] {"a", "b", "c", "d"}) {
            assertTrue(dc.doAction(p.equals("a") || p.equals("c") ? ActionID.SET_STREAM_QUALITY_ACTION_ID
                    : ActionID.SET_FLASH_ACTION_ID, p));
        }
        // Removes only the oldest queued SetStreamQuality, a, and leaves c, so four ENDs arrive
        // rather than five.
        dc.actionCommandsQueue.clean(ActionID.SET_STREAM_QUALITY_ACTION_ID);
        await(4);
        // Reset so later GetInfomation calls are answered at once.
        holdMillis = 0;
        assertEquals("[GetInfomation first, SetFlash b, SetStreamQuality c, SetFlash d]", served.toString());
    }

    // ---- helpers

    /** Runs one action through the worker and waits for its END, which must report success. */
    private void act(int actionId, String param) {
        // Clearing first makes ends.get(0) this action's END.
        ends.clear();
        assertTrue(dc.doAction(actionId, param));
        await(1);
        // The END payload must be Boolean.TRUE; any other object, null included, fails.
        assertEquals(Boolean.TRUE, ends.get(0));
    }

    /**
     * Idles the main looper every 5 ms for up to 10 s so the handler can record ENDs, then
     * requires exactly count of them, so an extra END also fails.
     */
    private void await(int count) {
        long end = System.currentTimeMillis() + 10000;
        while (ends.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(5);
        }
        assertEquals(count, ends.size());
    }

    /** The device of this model name the control point found; the served one is announced until it is. */
    private static Device device(String model) {
        // Looks every 200 ms for up to 10 s, announcing the served device again on each round in
        // which it is not yet listed.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; sleep(200)) {
            for (Device d : controlPoint.getDeviceList()) {
                if (model.equals(d.getModelName())) {
                    return d;
                }
            }
            if (model.equals(SERVED)) {
                notifyServed();
            }
        }
        // assertNotNull on null always fails, naming the model that was not found; the return is
        // never reached.
        assertNotNull(model + " found", null);
        return null;
    }

    private static void notifyServed() {
        byte[] b = ("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nLOCATION: http://127.0.0.1:"
                + server.getAddress().getPort() + "/d\r\nNT: " + CD + "\r\nNTS: ssdp:alive\r\nUSN: uuid:served::" + CD
                + "\r\n\r\n").getBytes(UTF_8);
        try (MulticastSocket s = new MulticastSocket()) {
            // Sent out on the interface named "lo", so the announcement stays on the loopback
            // host.
            s.setNetworkInterface(NetworkInterface.getByName("lo"));
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName("239.255.255.250"), 1900));
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError, so the test stops at once instead of
            // searching until the time runs out.
            throw new AssertionError(e);
        }
    }

    /**
     * Builds one SCPD action with a single input argument, e.g. action("SetFlash", "FLASHMODE").
     */
    private static String action(String name, String in) {
        return "<action><name>" + name + "</name><argumentList><argument><name>" + in
                + "</name><direction>in</direction></argument></argumentList></action>";
    }

    /**
     * Lists the stream URL menu items' names in the form List.toString gives, for a one-line
     * comparison.
     */
    private String names() {
        List<String> names = new ArrayList<>();
        for (DSCMenuItem item : dc.getStreamUrlMenuItems()) {
            names.add(item.getName());
        }
        return names.toString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }
}
