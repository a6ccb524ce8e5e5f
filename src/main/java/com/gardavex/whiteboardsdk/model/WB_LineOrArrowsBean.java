/*
 * A plain holder that is filled through setters and has no getters. Gson, as used by the wrapping
 * message's toString, writes each private field under its own name, so renaming a field changes
 * the JSON key that is sent.
 */
package com.gardavex.whiteboardsdk.model;

/**
 * Geometry of a "Line": two ends, width, colour, and endCapShapes ["", "arrow"] for an arrow.
 */
public class WB_LineOrArrowsBean {
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private int strokeWidth;
    private String capStyle;
    private String dash;
    private String color;
    /**
     * Left null for a plain line. By default Gson leaves null fields out of the JSON, as it also
     * does for capStyle and dash when they are unset.
     */
    private String[] endCapShapes;

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setCapStyle(String capStyle) {
        this.capStyle = capStyle;
    }

    public void setDash(String dash) {
        this.dash = dash;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEndCapShapes(String[] endCapShapes) {
        this.endCapShapes = endCapShapes;
    }
}
