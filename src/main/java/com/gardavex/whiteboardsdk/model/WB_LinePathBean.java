/*
 * A setter-only holder for a pen or eraser stroke, serialized by Gson under the field names.
 * Nothing here reads the values back.
 */
package com.gardavex.whiteboardsdk.model;

import java.util.List;

/**
 * Geometry of a "LinePath" (pen) or "ErasedLinePath" (eraser): the [x, y] pairs, size and colour.
 */
public class WB_LinePathBean {
    private int order;
    private int tailSize;
    private boolean smooth;
    private int pointSize;
    private String pointColor;
    /**
     * Each inner list is one point, and Gson writes the whole value as a JSON array of arrays. A
     * null list is left out of the JSON.
     */
    private List<List<Float>> pointCoordinatePairs;

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTailSize(int tailSize) {
        this.tailSize = tailSize;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public void setPointColor(String pointColor) {
        this.pointColor = pointColor;
    }

    public void setPointCoordinatePairs(List<List<Float>> pointCoordinatePairs) {
        this.pointCoordinatePairs = pointCoordinatePairs;
    }
}
