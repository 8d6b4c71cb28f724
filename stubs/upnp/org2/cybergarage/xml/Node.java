// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: an XML element (name without prefix, text content, child elements).
package org2.cybergarage.xml;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private final String name;
    private final String value;
    /**
     * Only child elements are kept; the library's Node also holds attributes and a parent.
     */
    private final List<Node> nodes = new ArrayList<>();
    private Object userData;

    public Node(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getNNodes() {
        return nodes.size();
    }

    public Node getNode(int n) {
        return nodes.get(n);
    }

    public void addNode(Node node) {
        nodes.add(node);
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }
}
