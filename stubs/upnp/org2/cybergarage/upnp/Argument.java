// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: an argument of an action, in or out.
package org2.cybergarage.upnp;

public class Argument {
    private final String name;
    final boolean out;
    /**
     * No public setValue here, unlike the library.
     */
    String value = "";

    Argument(String name, String direction) {
        this.name = name;
        this.out = "out".equalsIgnoreCase(direction);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
