// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: a service of a device, with its actions and its event subscription.
package org2.cybergarage.upnp;

public class Service {
    private final String serviceType;
    final String controlURL;
    private final String eventSubURL;
    private final ActionList actionList = new ActionList();
    volatile String sid = "";

    Service(String serviceType, String controlURL, String eventSubURL) {
        this.serviceType = serviceType;
        this.controlURL = controlURL;
        this.eventSubURL = eventSubURL;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getEventSubURL() {
        return eventSubURL;
    }

    public ActionList getActionList() {
        return actionList;
    }

    public String getSID() {
        return sid;
    }

    public boolean isSubscribed() {
        return !sid.isEmpty();
    }
}
