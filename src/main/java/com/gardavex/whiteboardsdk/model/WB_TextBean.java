/*
 * A setter-only holder for a text shape. Gson writes each private field under its own name, so v,
 * forcedWidth and forcedHeight go out exactly as named.
 */
package com.gardavex.whiteboardsdk.model;

/**
 * Geometry of a "Text": position, text, colour and a CSS font such as "normal normal 24px Arial".
 */
public class WB_TextBean {
    private float x;
    private float y;
    private String text;
    private String color;
    private String font;
    /**
     * forcedWidth and forcedHeight are ints, so they go out as 0 when never set. The String fields
     * differ: Gson omits them while they are null.
     */
    private int forcedWidth;
    private int forcedHeight;
    private int v;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setForcedWidth(int forcedWidth) {
        this.forcedWidth = forcedWidth;
    }

    public void setForcedHeight(int forcedHeight) {
        this.forcedHeight = forcedHeight;
    }

    public void setV(int v) {
        this.v = v;
    }
}
