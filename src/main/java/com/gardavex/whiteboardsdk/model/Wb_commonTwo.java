package com.gardavex.whiteboardsdk.model;

import com.google.gson.Gson;

/**
 * The shape inside a WB_Common: its class ("Line", "LinePath", "ErasedLinePath", "Rectangle",
 * "Ellipse", "Text"), its id and its geometry.
 */
public class Wb_commonTwo<T> {
    private String className;
    private String id;
    private T data;

    public void setClassName(String className) {
        this.className = className;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
