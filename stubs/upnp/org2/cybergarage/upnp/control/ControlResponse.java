// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: the SOAP reply of an action, its Body as a Node tree.
package org2.cybergarage.upnp.control;

import org2.cybergarage.xml.Node;

public class ControlResponse {
    private final Node bodyNode;

    public ControlResponse(Node bodyNode) {
        this.bodyNode = bodyNode;
    }

    public Node getBodyNode() {
        return bodyNode;
    }
}
