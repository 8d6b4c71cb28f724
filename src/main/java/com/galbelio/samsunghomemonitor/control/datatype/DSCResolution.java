/*
 * A mutable size record: width and height are ints that read 0 by 0 until set, while the ratio is
 * a separate string, null until set and never derived from the two numbers.
 */
package com.galbelio.samsunghomemonitor.control.datatype;

/**
 * One picture resolution the camera offers. Width and height start at 0.
 */
public class DSCResolution {

    private int width = 0;
    private int height = 0;
    private String ratio;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}
