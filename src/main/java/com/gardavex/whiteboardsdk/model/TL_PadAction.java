package com.gardavex.whiteboardsdk.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a board page: a drawn shape, or a clear / move record (eventType "clearAll" /
 * "move_event"). The id has the form "&lt;shape&gt;###_SharpsChange_&lt;fileId&gt;_&lt;page&gt;".
 */
public class TL_PadAction {
    // identity
    public String id;
    public Long seq = 0L;
    public String nDocID;
    public String nPage;
    public String shapeId;
    public String nickname;
    public String fromID;
    public String toAuthorUserId;
    public String whiteboardID;
    public String virtualWbId;

    // action
    public String eventType;
    public String actionName;
    /** Id of the clear, delete or move action this record stands for. */
    public String mActionId;
    /** True when the action came from the room's saved history. */
    public boolean inList;
    public boolean isBaseData;
    public boolean bIsFill;
    /** Selected by the select tool. */
    public boolean isDrag;
    /** Not drawn yet: the first draw reports it once through drawActionUp. */
    public boolean isNew = true;

    // drawing
    public int nPenWidth;
    public int nPenColor;
    public int forcedWidth;
    public int mTouch;
    public ToolsType nActionMode;
    /** Points in the board's virtual units (as sent). */
    public List<PointF> points = new ArrayList<>();
    /** Points as fractions of the pad while drawing. */
    public ArrayList<PointF> alActionPoint = new ArrayList<>();
    public PointF ptSizingEnd = new PointF();
    public PointF ptSizingEndPointf;
    /** Offset given by moves of the select tool. */
    public PointF mPointOffset = new PointF();
    public String sText;

    // geometry
    public RectF mRectF = new RectF();
    public RectF defaulttRectF = new RectF();
    public RectF relativeRectF = new RectF();
    public Path mPath = new Path();

    // other
    /** For a clear record: the drawings it removed. */
    public ArrayList<TL_PadAction> mClearPaint;
    /** For a move record: shapeId to [posX, posY, offsetX, offsetY]. */
    public JSONObject posInfos;
}
