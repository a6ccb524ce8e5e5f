package com.gardavex.whiteboardsdk.model;

import com.google.gson.Gson;

/**
 * The "SharpsChange" message of one shape: header fields plus data (a Wb_commonTwo). toString()
 * gives the JSON that is published and that BrushUtil.AssembleBrush reads back.
 */
public class WB_Common<T> {
    private String id;
    private String eventType;
    private String actionName;
    private String shapeId;
    private String nickname;
    private String whiteboardID;
    private String fromID;
    private Long seq;
    private T data;
    private boolean isBaseData;
    private String virtualWbId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWhiteboardID() {
        return whiteboardID;
    }

    public void setWhiteboardID(String whiteboardID) {
        this.whiteboardID = whiteboardID;
    }

    public void setFromID(String fromID) {
        this.fromID = fromID;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** Marks the shape as part of the board's base data (sent as "isBaseData"). */
    public void setBaseboard(boolean baseboard) {
        this.isBaseData = baseboard;
    }

    public void setVirtualWbId(String virtualWbId) {
        this.virtualWbId = virtualWbId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
