package com.gardavex.whiteboardsdk.model;

/**
 * Position of the laser pointer on a page, as percentages of its width and height.
 */
public class LaserPenBean {
    public String mapKey;
    public double left;
    public double top;
}
