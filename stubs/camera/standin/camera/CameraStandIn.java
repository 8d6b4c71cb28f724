// Stand-in for the home camera: a UPnP MediaServer on loopback (SSDP via lo, description, SOAP, GENA, frame streams).
package standin.camera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CameraStandIn {
    static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
    static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:ContentDirectory:1";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SERVER = "Linux/1.0 UPnP/1.0 CameraStandIn/1.0";
    static final int MAX_ZOOM = 10;
    /** Each action as "Name in-arguments out-arguments", lists comma-separated, "-" for none. */
    static final String[] ACTIONS = {
        "GetInfomation Quality GETINFORMATIONRESULT,StreamUrl", "SetResolution RESOLUTION AVAILSHOTS",
        "ZoomIN - CURRENTZOOM", "ZoomOUT - CURRENTZOOM", "GetZoom - CURRENTZOOM", "SetZoom ZOOMLEVEL CURRENTZOOM",
        "AF - AFSTATUS", "MULTIAF - AFSTATUS", "setTouchAFOption TOUCH_AF_OPTION -", "touchAF AFPOSITION -",
        "ReleaseSelfTimer RELEASETIMER -", "Shot REQUESTIMAGE AFSHOTRESULT,AVAILSHOTS", "ShotWithGPS - -",
        "SetLED LEDTIME -", "SetFlash FLASHMODE CurrentFlashDisplay", "SetStreamQuality Quality -",
        "SetShutterSpeed ShutterSpeedValue -", "SetAperture ApertureValue -", "SetEV EVValue -", "SetISO ISOValue -",
        "SetWB WBValue -", "SetMetering MeteringValue -", "SetAFMode AFModeValue -", "SetAFArea AFAreaValue -",
        "SetDrive DriveValue -", "StartShot DriveValue -", "StopShot DriveValue -", "SetDialMode DialModeValue -",
        "FillLight Light -", "PauseStream - -", "HeartBeat Duration -"};

    private final String uuid = "uuid:" + UUID.randomUUID();
    private final InetSocketAddress group = new InetSocketAddress("239.255.255.250", 1900);
    private final List<String> received = new ArrayList<>();
    private final Map<String, Subscriber> subscribers = new LinkedHashMap<>();
    private final Map<String, String> settings = new HashMap<>(Map.of("FLASHMODE", "OFF", "Light", "OFF",
            "RESOLUTION", "0", "EVValue", "0", "ISOValue", "AUTO", "WBValue", "AUTO", "LEDTIME", "0"));
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> daemon(r, "camera-events"));
    private ServerSocket server;
    private MulticastSocket ssdp;
    private NetworkInterface lo;
    private String base;
    private volatile boolean running, alive, failActions, streaming = true;
    private volatile int descriptionStatus = 200;
    private int zoom, shots = 100;

    private static class Subscriber {
        final String sid = "uuid:" + UUID.randomUUID();
        final URI callback;
        int seq;
        Subscriber(URI callback) { this.callback = callback; }
    }

    public CameraStandIn() {
    }

    public CameraStandIn start() {
        try {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            base = "http://127.0.0.1:" + server.getLocalPort();
            lo = NetworkInterface.getByName("lo");
            ssdp = new MulticastSocket(null);
            ssdp.setReuseAddress(true);
            ssdp.bind(new InetSocketAddress(1900));
            ssdp.setNetworkInterface(lo);
            ssdp.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, true);
            ssdp.joinGroup(group, lo);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        running = alive = true;
        daemon(this::acceptLoop, "camera-http").start();
        daemon(this::ssdpLoop, "camera-ssdp").start();
        for (String nt : nts()) {
            sendSsdp("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: "
                    + base + "/description.xml\r\nNT: " + nt + "\r\nNTS: ssdp:alive\r\nSERVER: " + SERVER
                    + "\r\nUSN: " + usn(nt) + "\r\n\r\n", group);
        }
        return this;
    }

    /** Sends the event RVF_MONITOR_SWITCH = 1 to each subscriber. */
    public void cry() {
        for (Subscriber s : snapshot()) {
            events.execute(() -> notifyEvent(s, "1"));
        }
    }

    public void byebye() {
        alive = false;
        for (String nt : nts()) {
            sendSsdp("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: " + nt + "\r\nNTS: ssdp:byebye\r\nUSN: "
                    + usn(nt) + "\r\n\r\n", group);
        }
    }

    public void failActions() {
        failActions = true;
    }

    public void refuseDescription(int status) {
        descriptionStatus = status;
    }

    public void stopStream() {
        streaming = false;
    }

    public void stop() {
        running = alive = false;
        events.shutdownNow();
        try {
            server.close();
        } catch (IOException | RuntimeException ignored) {
        }
        ssdp.close();
        for (Socket s : open) {
            close(s);
        }
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public synchronized int subscribers() {
        return subscribers.size();
    }

    private synchronized List<Subscriber> snapshot() {
        return new ArrayList<>(subscribers.values());
    }

    // ---- SSDP ----

    private String[] nts() {
        return new String[] {"upnp:rootdevice", uuid, DEVICE_TYPE, SERVICE_TYPE};
    }

    private String usn(String nt) {
        return nt.equals(uuid) ? uuid : uuid + "::" + nt;
    }

    private void sendSsdp(String text, SocketAddress to) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        try {
            ssdp.send(new DatagramPacket(b, b.length, to));
        } catch (IOException e) {
            if (running) {
                e.printStackTrace();
            }
        }
    }

    private void ssdpLoop() {
        byte[] buf = new byte[4096];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ssdp.receive(p);
            } catch (IOException e) {
                return;
            }
            String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            if (!alive || !msg.startsWith("M-SEARCH")) {
                continue;
            }
            // Answers every matching M-SEARCH at once and ignores its MAN and MX headers, whereas
            // UPnP devices are expected to check MAN and to delay each reply by a random time of
            // up to MX seconds.
            String st = header(msg.split("\r\n"), "ST");
            for (String nt : nts()) {
                if ("ssdp:all".equals(st) || nt.equals(st)) {
                    sendSsdp("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + base
                            + "/description.xml\r\nSERVER: " + SERVER + "\r\nST: " + nt + "\r\nUSN: " + usn(nt)
                            + "\r\n\r\n", p.getSocketAddress());
                }
            }
        }
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                open.add(s);
                daemon(() -> serve(s), "camera-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] request = readLine(in).split(" ");
            List<String> lines = new ArrayList<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                lines.add(line);
            }
            String[] headers = lines.toArray(new String[0]);
            String length = header(headers, "Content-Length");
            byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length.trim()));
            String method = request[0];
            String path = request.length > 1 ? request[1] : "/";
            if (method.equals("GET") && path.equals("/description.xml")) {
                int status = descriptionStatus;
                respond(out, status, status == 200 ? description() : "");
            } else if (method.equals("GET") && path.equals("/scpd.xml")) {
                respond(out, 200, scpd());
            } else if (method.equals("POST") && path.equals("/control")) {
                soap(out, body);
            } else if (method.equals("SUBSCRIBE") && path.equals("/event")) {
                subscribe(out, headers);
            } else if (method.equals("UNSUBSCRIBE") && path.equals("/event")) {
                Subscriber gone;
                synchronized (this) {
                    gone = subscribers.remove(header(headers, "SID"));
                }
                respond(out, gone != null ? 200 : 412, "");
            } else if (method.equals("GET") && (path.endsWith(".avi") || path.endsWith(".mp4"))) {
                stream(out, path.endsWith(".avi") ? "video/avi" : "video/mp4");
            } else {
                respond(out, 404, "");
            }
        } catch (IOException | RuntimeException e) {
            if (running && !(e instanceof IOException)) {
                e.printStackTrace();
            }
        } finally {
            open.remove(s);
        }
    }

    private void respond(OutputStream out, int status, String body, String... extra) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder h = new StringBuilder("HTTP/1.1 " + status + " " + reason(status) + "\r\nSERVER: " + SERVER
                + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n");
        if (b.length > 0) {
            h.append("Content-Type: text/xml; charset=\"utf-8\"\r\n");
        }
        for (String e : extra) {
            h.append(e).append("\r\n");
        }
        out.write(h.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 412: return "Precondition Failed";
            case 500: return "Internal Server Error";
            case 501: return "Not Implemented";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Gateway Timeout";
            case 505: return "HTTP Version Not Supported";
            default: return "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static String header(String[] lines, String name) {
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    // ---- description and SCPD ----

    private String description() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType><friendlyName>Home camera (stand-in)</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer><modelName>Home camera stand-in</modelName>"
                + "<modelDescription>Samsung Camera DMS</modelDescription><modelNumber>1.0</modelNumber>"
                + "<UDN>" + uuid + "</UDN><serviceList><service><serviceType>" + SERVICE_TYPE + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId><SCPDURL>/scpd.xml</SCPDURL>"
                + "<controlURL>/control</controlURL><eventSubURL>/event</eventSubURL></service></serviceList>"
                + "</device></root>";
    }

    private static String scpd() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major><minor>0</minor>"
                + "</specVersion><actionList>");
        Set<String> variables = new java.util.TreeSet<>();
        for (String a : ACTIONS) {
            String[] f = a.split(" ");
            x.append("<action><name>").append(f[0]).append("</name><argumentList>");
            for (int d = 1; d <= 2; d++) {
                for (String arg : f[d].split(",")) {
                    if (!arg.equals("-")) {
                        x.append("<argument><name>").append(arg).append("</name><direction>")
                                .append(d == 1 ? "in" : "out").append("</direction><relatedStateVariable>A_ARG_TYPE_")
                                .append(arg).append("</relatedStateVariable></argument>");
                        variables.add(arg);
                    }
                }
            }
            x.append("</argumentList></action>");
        }
        x.append("</actionList><serviceStateTable><stateVariable sendEvents=\"yes\"><name>RVF_MONITOR_SWITCH</name>"
                + "<dataType>ui4</dataType><defaultValue>0</defaultValue></stateVariable>");
        for (String v : variables) {
            x.append("<stateVariable sendEvents=\"no\"><name>A_ARG_TYPE_").append(v)
                    .append("</name><dataType>string</dataType></stateVariable>");
        }
        return x.append("</serviceStateTable></scpd>").toString();
    }

    // ---- SOAP ----

    private void soap(OutputStream out, byte[] body) throws IOException {
        String name;
        Map<String, String> in = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Node b = f.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                    .getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            Element action = firstElement(b.getFirstChild());
            name = action.getLocalName();
            for (Element arg = firstElement(action.getFirstChild()); arg != null;
                    arg = firstElement(arg.getNextSibling())) {
                in.put(arg.getLocalName(), arg.getTextContent());
            }
        } catch (Exception e) {
            respond(out, 500, fault(402, "Invalid Args"));
            return;
        }
        String reply;
        synchronized (this) {
            StringBuilder r = new StringBuilder(name);
            in.forEach((k, v) -> r.append(' ').append(k).append('=').append(v));
            received.add(r.toString());
            reply = failActions ? null : act(name, in);
        }
        if (reply == null) {
            respond(out, 500, failActions ? fault(501, "Action Failed") : fault(401, "Invalid Action"));
            return;
        }
        respond(out, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"" + SOAP_NS
                + "\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + name
                + "Response xmlns:u=\"" + SERVICE_TYPE + "\">" + reply + "</u:" + name + "Response></s:Body></s:Envelope>",
                "EXT:");
    }

    private static Element firstElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String fault(int code, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"" + SOAP_NS + "\" s:encodingStyle="
                + "\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
                + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                + "<errorCode>" + code + "</errorCode><errorDescription>" + text + "</errorDescription></UPnPError>"
                + "</detail></s:Fault></s:Body></s:Envelope>";
    }

    /** Runs the action on the kept state; answers its out-arguments as XML, or null for an unknown action. */
    private String act(String name, Map<String, String> in) {
        boolean known = false;
        for (String a : ACTIONS) {
            known |= a.startsWith(name + " ");
        }
        if (!known) {
            return null;
        }
        settings.putAll(in);
        switch (name) {
            case "GetInfomation":
                return information();
            case "SetResolution":
                return tag("AVAILSHOTS", shots);
            case "ZoomIN":
                zoom = Math.min(zoom + 1, MAX_ZOOM);
                return tag("CURRENTZOOM", zoom);
            case "ZoomOUT":
                zoom = Math.max(zoom - 1, 0);
                return tag("CURRENTZOOM", zoom);
            case "GetZoom":
                return tag("CURRENTZOOM", zoom);
            case "SetZoom":
                zoom = Math.max(0, Math.min(MAX_ZOOM, Integer.parseInt(in.get("ZOOMLEVEL").trim())));
                return tag("CURRENTZOOM", zoom);
            case "AF":
            case "MULTIAF":
                return tag("AFSTATUS", "AFOK");
            case "Shot":
                String result = shots > 0 ? "AFOK" : "AFFAIL";
                shots = Math.max(shots - 1, 0);
                return tag("AFSHOTRESULT", result) + tag("AVAILSHOTS", shots);
            case "SetFlash":
                return tag("CurrentFlashDisplay", flash());
            default:
                return "";
        }
    }

    private String flash() {
        return "AUTO".equals(settings.get("FLASHMODE")) ? "auto" : "off";
    }

    private static String tag(String name, Object value) {
        String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    private static String values(String name, String current, String... supports) {
        StringBuilder x = new StringBuilder("<" + name + "><Supports>");
        for (String s : supports) {
            x.append(tag("Support", s));
        }
        return x.append("</Supports>").append(tag("Default", current)).append("</").append(name).append(">").toString();
    }

    private String information() {
        return "<GETINFORMATIONRESULT>" + tag("Version", "1.0")
                + "<Resolutions><Resolution><Width>640</Width><Height>480</Height><Ratio>4:3</Ratio></Resolution>"
                + "<Resolution><Width>320</Width><Height>240</Height><Ratio>4:3</Ratio></Resolution>"
                + tag("Default", settings.get("RESOLUTION")) + "</Resolutions>"
                + "<Flash><Supports><Support>off</Support><Support>auto</Support></Supports>"
                + tag("Defaultflash", flash()) + "</Flash>"
                + "<FlashDisplay><Supports><Support>off</Support><Support>auto</Support></Supports>"
                + tag("CurrentFlashDisplay", flash()) + "</FlashDisplay>"
                + "<ZoomInfo>" + tag("DefaultZoom", zoom) + tag("MaxZoom", MAX_ZOOM) + "</ZoomInfo>"
                + tag("AVAILSHOTS", shots) + tag("ROTATION", "0")
                + values("EVValue", settings.get("EVValue"), "-1", "0", "1")
                + values("ISOValue", settings.get("ISOValue"), "AUTO", "100", "200")
                + values("WBValue", settings.get("WBValue"), "AUTO", "DAYLIGHT", "CLOUDY")
                + "</GETINFORMATIONRESULT><StreamUrl>" + tag("QualityHighUrl", base + "/stream/high.avi")
                + tag("QualityLowUrl", base + "/stream/low.mp4") + "</StreamUrl>";
    }

    // ---- GENA ----

    /** A CALLBACK subscribes anew (then the initial event goes out); a known SID alone renews. */
    private void subscribe(OutputStream out, String[] headers) throws IOException {
        String callback = header(headers, "CALLBACK");
        // Here any well-formed CALLBACK makes a new subscription, even if a SID comes with it, and
        // NT is never checked. UPnP eventing answers a SID mixed with CALLBACK with 400, and a
        // missing NT with 412.
        boolean fresh = callback != null && callback.startsWith("<") && callback.indexOf('>') > 0;
        Subscriber s;
        synchronized (this) {
            s = fresh ? new Subscriber(URI.create(callback.substring(1, callback.indexOf('>'))))
                    : subscribers.get(String.valueOf(header(headers, "SID")));
            if (fresh) {
                subscribers.put(s.sid, s);
            }
        }
        if (s == null) {
            respond(out, 412, "");
            return;
        }
        respond(out, 200, "", "SID: " + s.sid, "TIMEOUT: Second-1800");
        if (fresh) {
            events.execute(() -> notifyEvent(s, "0"));
        }
    }

    private void notifyEvent(Subscriber s, String value) {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<e:propertyset xmlns:e=\"urn:schemas-upnp-org:"
                + "event-1-0\"><e:property><RVF_MONITOR_SWITCH>" + value + "</RVF_MONITOR_SWITCH></e:property>"
                + "</e:propertyset>").getBytes(StandardCharsets.UTF_8);
        URI u = s.callback;
        String path = u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath();
        try (Socket c = new Socket()) {
            c.connect(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), 3000);
            c.setSoTimeout(5000);
            OutputStream out = c.getOutputStream();
            out.write(("NOTIFY " + path + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()) + " HTTP/1.1\r\n"
                    + "HOST: " + u.getHost() + ":" + u.getPort() + "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\n"
                    + "NT: upnp:event\r\nNTS: upnp:propchange\r\nSID: " + s.sid + "\r\nSEQ: " + s.seq++
                    + "\r\nCONTENT-LENGTH: " + body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
            readLine(c.getInputStream());
        } catch (IOException e) {
            System.err.println("camera stand-in: event to " + u + " failed: " + e);
        }
    }

    // ---- streams ----

    /** Sends frames (4-byte big-endian length, then the payload) about 10 times a second until stopped. */
    private void stream(OutputStream raw, String type) throws IOException {
        // The reply is labelled video/avi or video/mp4, but its body is length-prefixed text
        // frames rather than an AVI or MP4 stream.
        raw.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nSERVER: " + SERVER + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        DataOutputStream out = new DataOutputStream(raw);
        long next = System.nanoTime();
        for (int n = 0; running; ) {
            if (streaming) {
                byte[] payload = ("frame " + n++).getBytes(StandardCharsets.US_ASCII);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            }
            next += 100_000_000L;
            long wait = (next - System.nanoTime()) / 1_000_000L;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
