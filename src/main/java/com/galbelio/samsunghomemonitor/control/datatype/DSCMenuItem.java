/*
 * A mutable pair of strings, both null until set; nothing ties the name to the value or checks
 * either.
 */
package com.galbelio.samsunghomemonitor.control.datatype;

/**
 * One named value from a camera reply, e.g. a stream URL under its element name.
 */
public class DSCMenuItem {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
