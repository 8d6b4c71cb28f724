// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: a description or reply that could not be fetched or parsed.
package org2.cybergarage.xml;

public class ParserException extends Exception {
    public ParserException(String message) {
        super(message);
    }
}
