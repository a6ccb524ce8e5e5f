/*
 * A setter-only holder for a box shape. Gson writes its private fields by name, so x, y, width and
 * height become the JSON keys.
 */
package com.gardavex.whiteboardsdk.model;

/**
 * Geometry of a "Rectangle" or "Ellipse"; fillColor "transparent" means hollow.
 */
public class WB_RectangleBean {
    private float x;
    private float y;
    private float width;
    private float height;
    private int strokeWidth;
    private String strokeColor;
    /**
     * A null fill is left out of the JSON by Gson's default, which is not the same as sending
     * "transparent".
     */
    private String fillColor;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }
}
