// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: SSDP search and notify on loopback, descriptions, GENA events.
package org2.cybergarage.upnp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org2.cybergarage.upnp.device.DeviceChangeListener;
import org2.cybergarage.upnp.device.NotifyListener;
import org2.cybergarage.upnp.device.SearchResponseListener;
import org2.cybergarage.upnp.event.EventListener;
import org2.cybergarage.upnp.ssdp.SSDPPacket;
import org2.cybergarage.xml.Node;
import org2.cybergarage.xml.ParserException;
import org2.cybergarage.xml.ParserExceptionListener;

public class ControlPoint {
    static final int TIMEOUT = 5000;
    private static final String SSDP_ADDRESS = "239.255.255.250";
    private static final int SSDP_PORT = 1900;

    private final CopyOnWriteArrayList<DeviceChangeListener> deviceChangeListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<NotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SearchResponseListener> searchResponseListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ParserExceptionListener> parserExceptionListeners = new CopyOnWriteArrayList<>();
    private final DeviceList deviceList = new DeviceList();

    private MulticastSocket notifySocket;
    private volatile MulticastSocket searchSocket;
    private volatile ServerSocket eventServer;
    private Thread packetThread;
    private volatile String userAgent = "";

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListeners.addIfAbsent(listener);
    }

    public void addNotifyListener(NotifyListener listener) {
        notifyListeners.addIfAbsent(listener);
    }

    public void addSearchResponseListener(SearchResponseListener listener) {
        searchResponseListeners.addIfAbsent(listener);
    }

    public void addEventListener(EventListener listener) {
        eventListeners.addIfAbsent(listener);
    }

    public void addParserExceptionListener(ParserExceptionListener listener) {
        parserExceptionListeners.addIfAbsent(listener);
    }

    public DeviceList getDeviceList() {
        return deviceList;
    }

    /**
     * Opens SSDP on the loopback interface and the event callback server on 127.0.0.1, then sends
     * one M-SEARCH for target; true when all of that worked. accessMethod is not used.
     */
    public synchronized boolean start(String target, String userAgent, String accessMethod) {
        stop();
        this.userAgent = userAgent;
        deviceList.clear();
        try {
            // Only the loopback interface is used, and start fails when there is no interface
            // named lo. The library's SSDP and event sockets use the host's network interfaces, so
            // this stub never sees devices elsewhere on the network.
            NetworkInterface lo = NetworkInterface.getByName("lo");
            if (lo == null) {
                return false;
            }
            BlockingQueue<String> queue = new LinkedBlockingQueue<>();
            MulticastSocket notify = new MulticastSocket(null);
            notifySocket = notify;
            notify.setReuseAddress(true);
            notify.bind(new InetSocketAddress(SSDP_PORT));
            notify.joinGroup(new InetSocketAddress(SSDP_ADDRESS, SSDP_PORT), lo);
            MulticastSocket search = new MulticastSocket(0);
            searchSocket = search;
            search.setNetworkInterface(lo);
            search.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, true);
            // The callback server listens only on a loopback address, so only devices on this host
            // can deliver events to it.
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            eventServer = server;
            daemon(() -> receive(notify, queue));
            daemon(() -> receive(search, queue));
            daemon(() -> serveEvents(server));
            packetThread = daemon(() -> {
                try {
                    while (true) {
                        handlePacket(queue.take());
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            });
            return search(target);
        } catch (IOException e) {
            stop();
            return false;
        }
    }

    public synchronized void stop() {
        if (notifySocket != null) {
            notifySocket.close();
            notifySocket = null;
        }
        if (searchSocket != null) {
            searchSocket.close();
            searchSocket = null;
        }
        if (eventServer != null) {
            try {
                eventServer.close();
            } catch (IOException e) {
                // already closed
            }
            eventServer = null;
        }
        if (packetThread != null) {
            packetThread.interrupt();
            packetThread = null;
        }
    }

    /** Sends an M-SEARCH for target to the SSDP group through loopback; false when not started or not sent. */
    public boolean search(String target) {
        MulticastSocket socket = searchSocket;
        if (socket == null) {
            return false;
        }
        byte[] data = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT
                + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: " + target
                + "\r\nUSER-AGENT: " + userAgent + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(SSDP_ADDRESS, SSDP_PORT)));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** GENA SUBSCRIBE to the service's eventSubURL with the callback on this control point's server. */
    public boolean subscribe(Service service) {
        ServerSocket server = eventServer;
        if (server == null) {
            return false;
        }
        try {
            // Nothing here renews the subscription, so it lapses after the 1800 seconds it asks
            // for. The library renews subscriptions on its own thread.
            String answer = exchange(service.getEventSubURL(), "SUBSCRIBE", "CALLBACK: <http://127.0.0.1:"
                    + server.getLocalPort() + "/evt>\r\nNT: upnp:event\r\nTIMEOUT: Second-1800\r\n");
            String sid = headers(answer).get("SID");
            if (status(answer) != HttpURLConnection.HTTP_OK || sid == null) {
                return false;
            }
            service.sid = sid;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends an UNSUBSCRIBE for each subscribed service of the device. */
    public void unsubscribe(Device device) {
        for (Service service : device.getServiceList()) {
            if (service.isSubscribed()) {
                try {
                    exchange(service.getEventSubURL(), "UNSUBSCRIBE", "SID: " + service.sid + "\r\n");
                } catch (IOException e) {
                    // the device is gone; the subscription ends anyway
                }
                service.sid = "";
            }
        }
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "upnp");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void receive(DatagramSocket socket, BlockingQueue<String> queue) {
        byte[] buffer = new byte[8192];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            queue.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
    }

    /** One SSDP packet: a new device is read and added (or a known one removed) before the packet is handed on. */
    private void handlePacket(String text) {
        boolean notify = text.startsWith("NOTIFY");
        if (!notify && !text.startsWith("HTTP/")) {
            return;
        }
        SSDPPacket packet = new SSDPPacket(text);
        String uuid = packet.getUSN().split("::")[0];
        Device known = null;
        for (Device device : deviceList) {
            if (device.uuid.equals(uuid)) {
                known = device;
            }
        }
        try {
            // A device leaves the list only on ssdp:byebye. The library also drops devices whose
            // advertised lease has run out.
            if (notify && "ssdp:byebye".equals(packet.getNTS())) {
                if (known != null) {
                    deviceList.remove(known);
                    for (DeviceChangeListener listener : deviceChangeListeners) {
                        listener.deviceRemoved(known);
                    }
                }
            } else if (known == null && !uuid.isEmpty()) {
                try {
                    Device device = readDevice(uuid, packet.getLocation());
                    deviceList.add(device);
                    for (DeviceChangeListener listener : deviceChangeListeners) {
                        listener.deviceAdded(device);
                    }
                } catch (ParserException e) {
                    for (ParserExceptionListener listener : parserExceptionListeners) {
                        listener.occuredParserException(e);
                    }
                }
            }
            if (notify) {
                for (NotifyListener listener : notifyListeners) {
                    listener.deviceNotifyReceived(packet);
                }
            } else {
                for (SearchResponseListener listener : searchResponseListeners) {
                    listener.deviceSearchResponseReceived(packet);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static Device readDevice(String uuid, String location) throws ParserException {
        Element root = fetch(location).getDocumentElement();
        Element element = child(root, "device");
        if (element == null) {
            throw new ParserException(location + ": no device element");
        }
        String base = childText(root, "URLBase").isEmpty() ? location : childText(root, "URLBase");
        Device device = new Device(uuid, childText(element, "deviceType"), childText(element, "modelName"),
                childText(element, "modelDescription"), childText(element, "modelNumber"));
        for (Element serviceElement : children(child(element, "serviceList"), "service")) {
            Service service = new Service(childText(serviceElement, "serviceType"),
                    resolve(base, childText(serviceElement, "controlURL")),
                    resolve(base, childText(serviceElement, "eventSubURL")));
            Element scpd = fetch(resolve(base, childText(serviceElement, "SCPDURL"))).getDocumentElement();
            for (Element actionElement : children(child(scpd, "actionList"), "action")) {
                Action action = new Action(service, childText(actionElement, "name"));
                for (Element argument : children(child(actionElement, "argumentList"), "argument")) {
                    action.argumentList.add(new Argument(childText(argument, "name"), childText(argument, "direction")));
                }
                service.getActionList().add(action);
            }
            device.getServiceList().add(service);
        }
        return device;
    }

    private static String resolve(String base, String url) throws ParserException {
        try {
            return new URL(new URL(base), url).toString();
        } catch (IOException e) {
            throw new ParserException(base + ": " + e);
        }
    }

    /** GETs and parses an XML document; an HTTP error's message names its HttpURLConnection constant. */
    private static Document fetch(String url) throws ParserException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ParserException(url + ": HTTP " + code + " " + statusName(code));
            }
            return parse(connection.getInputStream());
        } catch (IOException e) {
            throw new ParserException(url + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String statusName(int code) {
        switch (code) {
            case HttpURLConnection.HTTP_UNAUTHORIZED: return "HTTP_UNAUTHORIZED";
            case HttpURLConnection.HTTP_INTERNAL_ERROR: return "HTTP_INTERNAL_ERROR";
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED: return "HTTP_NOT_IMPLEMENTED";
            case HttpURLConnection.HTTP_BAD_GATEWAY: return "HTTP_BAD_GATEWAY";
            case HttpURLConnection.HTTP_UNAVAILABLE: return "HTTP_UNAVAILABLE";
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: return "HTTP_GATEWAY_TIMEOUT";
            case HttpURLConnection.HTTP_VERSION: return "HTTP_VERSION";
            default: return "";
        }
    }

    static Document parse(InputStream in) throws ParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new ParserException(e.toString());
        }
    }

    /** The element children of parent with the given local name (any name when null). */
    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        if (parent != null) {
            for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                    list.add((Element) n);
                }
            }
        }
        return list;
    }

    static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String childText(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? "" : element.getTextContent().trim();
    }

    static Node toNode(Element element) {
        Node node = new Node(element.getLocalName(), element.getTextContent());
        for (Element child : children(element, null)) {
            node.addNode(toNode(child));
        }
        return node;
    }

    /** The event callback server: each NOTIFY is answered 200, then its properties go to the EventListeners. */
    private void serveEvents(ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(TIMEOUT);
                InputStream in = socket.getInputStream();
                String head = readHead(in);
                Map<String, String> headers = headers(head);
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("CONTENT-LENGTH", "0")));
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                if (!head.startsWith("NOTIFY")) {
                    continue;
                }
                String sid = headers.getOrDefault("SID", "");
                long seq = Long.parseLong(headers.getOrDefault("SEQ", "0"));
                Element propertySet = parse(new ByteArrayInputStream(body)).getDocumentElement();
                for (Element property : children(propertySet, "property")) {
                    for (Element variable : children(property, null)) {
                        for (EventListener listener : eventListeners) {
                            listener.eventNotifyReceived(sid, seq, variable.getLocalName(), variable.getTextContent());
                        }
                    }
                }
            } catch (Exception e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** A bodiless request (SUBSCRIBE, UNSUBSCRIBE) on a plain socket; returns the answer's head. */
    private static String exchange(String url, String method, String extraHeaders) throws IOException {
        URL u = new URL(url);
        int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(u.getHost(), port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            String path = u.getFile().isEmpty() ? "/" : u.getFile();
            socket.getOutputStream().write((method + " " + path + " HTTP/1.1\r\nHOST: " + u.getHost() + ":" + port
                    + "\r\n" + extraHeaders + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return readHead(socket.getInputStream());
        }
    }

    /** Reads up to and including the blank line that ends an HTTP head. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.indexOf("\r\n\r\n", head.length() - 4) >= 0) {
                break;
            }
        }
        return head.toString();
    }

    private static Map<String, String> headers(String head) {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String[] lines = head.split("\r\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.putIfAbsent(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static int status(String head) {
        String[] parts = head.split(" ", 3);
        return parts.length > 1 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : -1;
    }
}
