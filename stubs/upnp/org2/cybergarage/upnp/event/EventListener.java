// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: told of each property of a GENA event NOTIFY.
package org2.cybergarage.upnp.event;

public interface EventListener {
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
