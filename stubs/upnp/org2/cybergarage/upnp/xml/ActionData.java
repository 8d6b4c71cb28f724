// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: the user data of an action's node, holding its last reply.
package org2.cybergarage.upnp.xml;

import org2.cybergarage.upnp.control.ControlResponse;

public class ActionData {
    /**
     * Final here, though the library's ActionData has a setter for it.
     */
    private final ControlResponse controlResponse;

    public ActionData(ControlResponse controlResponse) {
        this.controlResponse = controlResponse;
    }

    public ControlResponse getControlResponse() {
        return controlResponse;
    }
}
