// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: a list of Arguments.
package org2.cybergarage.upnp;

import java.util.Vector;

public class ArgumentList extends Vector<Argument> {
    public Argument getArgument(int n) {
        return get(n);
    }
}
