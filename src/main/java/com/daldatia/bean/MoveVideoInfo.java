package com.daldatia.bean;

/**
 * Where a dragged or scaled video tile sits on the whiteboard (percent of the board), kept so the
 * tile can be put back after a relayout.
 */
public class MoveVideoInfo {
    public float top;
    public float left;
    public double scale;
    public boolean isDrag;
    public String userId;
    public String sourceId;
    public String videoId;
    public String streamId;
}
