// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: a list of Actions.
package org2.cybergarage.upnp;

import java.util.Vector;

public class ActionList extends Vector<Action> {
    public Action getAction(int n) {
        return get(n);
    }
}
