// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: an action of a service, posted as a SOAP request to its controlURL.
package org2.cybergarage.upnp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org2.cybergarage.upnp.control.ControlResponse;
import org2.cybergarage.upnp.xml.ActionData;
import org2.cybergarage.xml.Node;
import org2.cybergarage.xml.ParserException;
import org.w3c.dom.Element;

public class Action {
    private final Service service;
    private final String name;
    final ArgumentList argumentList = new ArgumentList();
    private final Node actionNode;

    Action(Service service, String name) {
        this.service = service;
        this.name = name;
        this.actionNode = new Node(name, "");
    }

    public String getName() {
        return name;
    }

    private Argument argument(String argName) {
        for (Argument argument : argumentList) {
            if (argument.getName().equals(argName)) {
                return argument;
            }
        }
        return null;
    }

    public void setArgumentValue(String argName, String value) {
        Argument argument = argument(argName);
        if (argument != null) {
            argument.value = value == null ? "" : value;
        }
    }

    public String getArgumentValue(String argName) {
        Argument argument = argument(argName);
        return argument == null ? "" : argument.value;
    }

    public ArgumentList getOutputArgumentList() {
        ArgumentList list = new ArgumentList();
        for (Argument argument : argumentList) {
            if (argument.out) {
                list.add(argument);
            }
        }
        return list;
    }

    /** Its user data is set to an ActionData holding the reply after each successful post. */
    public Node getActionNode() {
        return actionNode;
    }

    /** POSTs the in-arguments; true only on HTTP 200, and then the out-arguments hold the reply's values. */
    public boolean postControlAction() {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
        body.append("<u:").append(name).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
        for (Argument argument : argumentList) {
            if (!argument.out) {
                body.append('<').append(argument.getName()).append('>')
                        .append(argument.value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</").append(argument.getName()).append('>');
            }
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(service.controlURL).openConnection();
            connection.setConnectTimeout(ControlPoint.TIMEOUT);
            connection.setReadTimeout(ControlPoint.TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + service.getServiceType() + "#" + name + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // No UPnP status is kept from a failed or fault reply, unlike the library's Action, so
            // a failed call shows only as false.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            Element bodyElement = ControlPoint.child(
                    ControlPoint.parse(connection.getInputStream()).getDocumentElement(), "Body");
            if (bodyElement == null) {
                return false;
            }
            Node bodyNode = ControlPoint.toNode(bodyElement);
            if (bodyNode.getNNodes() > 0) {
                Node response = bodyNode.getNode(0);
                for (int i = 0; i < response.getNNodes(); i++) {
                    Argument argument = argument(response.getNode(i).getName());
                    if (argument != null && argument.out) {
                        argument.value = response.getNode(i).getValue();
                    }
                }
            }
            actionNode.setUserData(new ActionData(new ControlResponse(bodyNode)));
            return true;
        } catch (IOException | ParserException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
