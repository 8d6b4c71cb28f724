// Stand-in for the UPnP control-point library the app imports as org2.cybergarage: told of each description that could not be fetched or parsed.
package org2.cybergarage.xml;

public interface ParserExceptionListener {
    void occuredParserException(ParserException e);
}
