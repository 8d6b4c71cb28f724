// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: an SSDP datagram as received, with case-insensitive headers.
package org2.cybergarage.upnp.ssdp;

import java.util.Map;
import java.util.TreeMap;

public class SSDPPacket {
    private final String text;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Built from the received text, where the library's SSDPPacket is built from a datagram's
     * bytes and length.
     */
    public SSDPPacket(String text) {
        this.text = text;
        String[] lines = text.split("\r?\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.putIfAbsent(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
    }

    private String header(String name) {
        return headers.getOrDefault(name, "");
    }

    public String getNT() {
        return header("NT");
    }

    public String getNTS() {
        return header("NTS");
    }

    public String getST() {
        return header("ST");
    }

    public String getUSN() {
        return header("USN");
    }

    public String getLocation() {
        return header("LOCATION");
    }

    @Override
    public String toString() {
        return text;
    }
}
