// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: a list of Devices.
package org2.cybergarage.upnp;

import java.util.Vector;

public class DeviceList extends Vector<Device> {
    public Device getDevice(int n) {
        return get(n);
    }
}
