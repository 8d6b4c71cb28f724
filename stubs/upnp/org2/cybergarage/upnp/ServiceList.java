// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: a list of Services.
package org2.cybergarage.upnp;

import java.util.Vector;

public class ServiceList extends Vector<Service> {
    public Service getService(int n) {
        return get(n);
    }
}
