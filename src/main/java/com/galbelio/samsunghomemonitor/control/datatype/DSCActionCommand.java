/*
 * Mutable holder pairing an integer action ID with a string parameter. The constructor sets both,
 * and setters can replace either one later.
 */
package com.galbelio.samsunghomemonitor.control.datatype;

/**
 * DSC Action Command
 * 
 */
public class DSCActionCommand {

    private int actionID;
    private String param;

    public DSCActionCommand(int actionID, String param)
    {
        this.actionID = actionID;
        this.param = param;
    }

    public int getActionID()
    {
        return actionID;
    }

    public void setActionID( int actionID )
    {
        this.actionID = actionID;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
