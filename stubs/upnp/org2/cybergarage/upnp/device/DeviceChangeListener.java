// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: told when a device is added to or removed from the control point's list.
package org2.cybergarage.upnp.device;

import org2.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}
