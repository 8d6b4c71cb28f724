// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: told of each answer to an M-SEARCH.
package org2.cybergarage.upnp.device;

import org2.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
    void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
