/*
 * Converts whiteboard shape messages between JSON and TL_PadAction entries, and keeps two nested
 * maps keyed first by file id and then by page: one holds the drawn entries and the other holds
 * undone entries kept for redo. Every id must contain "###" and splits on "_" into one of two
 * layouts. Plain shape ids have four parts, with the file id third and the page fourth. Clear,
 * delete and move ids have five parts, with the file id fourth and the page fifth. Undo moves an
 * entry from the drawn map into the redo map, a clear wraps the removed entries into one clearAll
 * bundle entry, and a move stores a move_event entry whose posInfos offsets are written into the
 * shapes' mPointOffset. Most public methods are static synchronized, so they run one at a time on
 * the class lock, and most of them end by asking the WhiteBoard to refresh.
 */
package com.gardavex.whiteboardsdk.utils;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.model.WB_Common;
import com.gardavex.whiteboardsdk.model.WB_LineOrArrowsBean;
import com.gardavex.whiteboardsdk.model.WB_LinePathBean;
import com.gardavex.whiteboardsdk.model.WB_RectangleBean;
import com.gardavex.whiteboardsdk.model.WB_TextBean;
import com.gardavex.whiteboardsdk.model.Wb_commonTwo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrushUtil {
    /**
     * CLEARALL marks a bundle entry created by a clear, which holds the removed entries in
     * mClearPaint. MOVEEVENT marks an entry that records a move in posInfos. The literals
     * "clearAll" and "move_event" compared further down have the same values as these constants.
     */
    public static final String CLEARALL = "clearAll";
    public static final String MOVEEVENT = "move_event";

    /**
     * Builds one TL_PadAction from a shape message. It returns null when the id lacks "###", when
     * the id does not split into exactly four "_" parts, or when the nested "data" string is not a
     * JSON object. For example, the id "s7###_a_doc_2" gives file "doc" (nDocID) and page "2"
     * (nPage). inList is copied as given. An unknown className still returns an action with the
     * common fields set, but with no mode and no points.
     */
    public static synchronized TL_PadAction AssembleBrush(JSONObject data, String id, boolean inList) {
        TL_PadAction action = new TL_PadAction();
        String shapeId = Tools.optString(data, "shapeId");
        String whiteboardID = Tools.optString(data, "whiteboardID");
        String nickname = Tools.optString(data, "nickname");
        String fromId = Tools.optString(data, "fromID");
        long seq = data.optLong("seq");
        String eventType = Tools.optString(data, "eventType");
        String actionName = Tools.optString(data, "actionName");
        String clearActionId = Tools.optString(data, "clearActionId");
        boolean isBaseData = data.optBoolean("isBaseData");
        String virtualWbId = Tools.optString(data, "virtualWbId");
        if (!id.contains("###")) {
            return null;
        }
        String[] str = id.split("_");
        if (str.length != 4) {
            return null;
        }
        // "data" arrives as a JSON string nested inside the message, so it is parsed a second time
        // here. A parse failure only prints the stack trace, and the method then returns null.
        String strData = Tools.optString(data, "data");
        JSONObject brushjson = null;
        try {
            brushjson = new JSONObject(strData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (brushjson == null) {
            return null;
        }
        String classname = Tools.optString(brushjson, "className");
        action.id = id;
        action.seq = seq;
        action.nDocID = str[2];
        action.nPage = str[3];
        action.shapeId = shapeId;
        action.nickname = nickname;
        action.fromID = fromId;
        action.inList = inList;
        action.whiteboardID = whiteboardID;
        action.eventType = eventType;
        action.actionName = actionName;
        action.mActionId = clearActionId;
        action.isBaseData = isBaseData;
        action.virtualWbId = virtualWbId;
        // The className decides how the inner "data" object is read. Each branch fills in the
        // width, color, mode and points in the layout that addAction reads back when it rebuilds
        // the message.
        switch (classname) {
            case "Line":
                JSONObject XYjson = brushjson.optJSONObject("data");
                float x1 = (float) XYjson.optDouble("x1");
                float y1 = (float) XYjson.optDouble("y1");
                float x2 = (float) XYjson.optDouble("x2");
                float y2 = (float) XYjson.optDouble("y2");
                int strokeWidth;
                // strokeWidth may arrive as a string or as a number. A string must hold a plain
                // integer, or Integer.parseInt throws NumberFormatException out of this method.
                if (XYjson.opt("strokeWidth") instanceof String) {
                    strokeWidth = Integer.parseInt(Tools.optString(XYjson, "strokeWidth"));
                } else {
                    strokeWidth = XYjson.optInt("strokeWidth");
                }

                String color = Tools.optString(XYjson, "color");
                String capStyle = Tools.optString(XYjson, "capStyle");
                String dash = Tools.optString(XYjson, "dash");

                JSONArray jsonArray = (JSONArray) XYjson.opt("endCapShapes");

                action.nPenWidth = strokeWidth;

                // endCapShapes must hold exactly two entries, one for the start cap and one for
                // the end cap; any other length drops the whole action. If the second entry is
                // "arrow" the mode is arrowLine, and anything else gives a plain line. This
                // matches the ("", "arrow") and ("", "") arrays that addAction writes.
                if (jsonArray.length() != 2) {
                    return null;
                }
                action.nActionMode = jsonArray.opt(1) != null && jsonArray.opt(1).equals("arrow") ? ToolsType.arrowLine : ToolsType.line;

                // An empty color falls back to red. Any other value must be in a form
                // Color.parseColor accepts, such as "#RRGGBB", or it throws
                // IllegalArgumentException.
                action.nPenColor = Color.parseColor(TextUtils.isEmpty(color) ? "#FF0000" : color);

                PointF xy1 = new PointF();
                PointF xy2 = new PointF();
                xy1.x = x1;
                xy1.y = y1;
                xy2.x = x2;
                xy2.y = y2;

                // Points are stored in the order start, then end. addAction reads index 0 and
                // index 1 back the same way.
                action.points.add(xy1);
                action.points.add(xy2);
                break;
            case "Rectangle":
            case "Ellipse":
                JSONObject RectJson = brushjson.optJSONObject("data");
                if (RectJson.opt("strokeWidth") instanceof String) {
                    action.nPenWidth = Integer.parseInt(RectJson.optString("strokeWidth"));
                } else {
                    action.nPenWidth = RectJson.optInt("strokeWidth");
                }
                String colorrect = RectJson.optString("strokeColor");
                action.nPenColor = Color.parseColor(TextUtils.isEmpty(colorrect) ? "#FF0000" : colorrect);
                // Any fillColor other than "transparent" counts as filled, including a missing
                // key, which optString reads as an empty string. The fill color itself is not
                // kept, because addAction writes the stroke color as the fill.
                action.bIsFill = !RectJson.optString("fillColor").equals("transparent");
                // The mode comes from the shape and the fill together: Rectangle gives
                // rectangle_solid or rectangle_hollow, and Ellipse gives circle_solid or
                // circle_hollow.
                if (classname.equals("Rectangle")) {
                    if (action.bIsFill) {
                        action.nActionMode = ToolsType.rectangle_solid;
                    } else {
                        action.nActionMode = ToolsType.rectangle_hollow;
                    }
                } else if (action.bIsFill) {
                    action.nActionMode = ToolsType.circle_solid;
                } else {
                    action.nActionMode = ToolsType.circle_hollow;
                }

                PointF startF = new PointF();
                PointF stopF = new PointF();
                startF.x = (float) RectJson.optDouble("x");
                startF.y = (float) RectJson.optDouble("y");
                // The second point holds the width and height, not a corner. For example, x 10, y
                // 20, width 30 and height 40 give the points (10,20) and (30,40), and addAction
                // writes the second point back out as width and height.
                stopF.x = (float) RectJson.optDouble("width");
                stopF.y = (float) RectJson.optDouble("height");

                action.points.add(startF);
                action.points.add(stopF);
                break;
            case "LinePath":
            case "ErasedLinePath":
                JSONObject LineJson = brushjson.optJSONObject("data");
                // pointSize is the pen width. As with strokeWidth, it may be a string or a number.
                if (LineJson.opt("pointSize") instanceof String) {
                    action.nPenWidth = Integer.parseInt(LineJson.optString("pointSize"));
                } else {
                    action.nPenWidth = LineJson.optInt("pointSize");
                }
                if (classname.equals("LinePath")) {
                    String colorpoint = LineJson.optString("pointColor");
                    // A color that contains "#" is parsed directly and sets bIsFill to true, which
                    // later selects markerPen. A color that starts with "rgba" sets bIsFill to
                    // false, which later selects nitePen.
                    if (colorpoint.contains("#")) {
                        action.nPenColor = Color.parseColor(colorpoint);
                        action.bIsFill = true;
                    } else if (colorpoint.startsWith("rgba")) {
                        action.bIsFill = false;
                        // Trace: "rgba(255,0,0,0.5)" gives the inner text "255,0,0,0.5", which
                        // splits into four parts: r 255, g 0 and b 0. ColorUtils.toHexArgb then
                        // builds the color with alpha 80. Only exactly four parts set a color;
                        // with any other count nPenColor keeps the value the new action started
                        // with.
                        String rgba = colorpoint.substring(colorpoint.indexOf("(") + 1, colorpoint.indexOf(")"));
                        if (rgba.length() > 0) {
                            String[] rgbas = rgba.split(",");
                            int a = 80;
                            if (rgbas.length == 4) {
                                if (rgbas[3].equals("0.5")) {
                                    a = 80;
                                }
                                int r = Integer.parseInt(rgbas[0]);
                                int g = Integer.parseInt(rgbas[1]);
                                int b = Integer.parseInt(rgbas[2]);
                                String argb = ColorUtils.toHexArgb(a, r, g, b);
                                action.nPenColor = Color.parseColor(argb);
                            }
                        }
                    } else {
                        // Any other color form falls back to red and leaves bIsFill as the new
                        // action has it, and that value then picks the mode below.
                        action.nPenColor = Color.RED;
                    }
                } else {
                    // ErasedLinePath ignores any color in the message and is always stored as
                    // black.
                    action.nPenColor = Color.parseColor("#000000");
                }

                // The mode comes from the bIsFill value set above, so the format of the color text
                // decides between markerPen and nitePen.
                if (classname.equals("LinePath")) {
                    if (action.bIsFill) {
                        action.nActionMode = ToolsType.markerPen;
                    } else {
                        action.nActionMode = ToolsType.nitePen;
                    }

                } else {
                    action.nActionMode = ToolsType.eraser;
                }

                JSONArray pointCoordinatePairs = null;
                try {
                    // pointCoordinatePairs is read as a string and parsed into an array of [x, y]
                    // pairs. For example, "[[1,2],[3,4]]" adds the points (1,2) and (3,4) in that
                    // order. If parsing fails, the action keeps an empty points list.
                    pointCoordinatePairs = new JSONArray(LineJson.optString("pointCoordinatePairs"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (pointCoordinatePairs != null) {
                    for (int i = 0; i < pointCoordinatePairs.length(); i++) {
                        JSONArray ptfs = pointCoordinatePairs.optJSONArray(i);
                        PointF p = new PointF();
                        p.x = (float) ptfs.optDouble(0);
                        p.y = (float) ptfs.optDouble(1);
                        action.points.add(p);
                    }
                }
                break;
            case "Text":
                JSONObject TextJson = brushjson.optJSONObject("data");
                String font = TextJson.optString("font");
                // The font is expected as four space-separated parts with the size third, the same
                // form addAction writes. For example, "normal normal 24px Family" gives "24", so
                // the width is 24. An empty third part gives 18. Any other part count, including a
                // family name that contains a space, leaves font1 null and also gives 18.
                String[] str1 = font.split(" ");
                String font1 = null;
                if (str1.length == 4) {
                    if (!str1[2].isEmpty()) {
                        font1 = str1[2];
                    } else {
                        font1 = "18px";
                    }
                    if (font1.endsWith("px")) {
                        // The value is cut at the first "p", so "24px" becomes "24". A size
                        // without "px" stays as it is and must still be an integer, or
                        // Integer.parseInt throws.
                        font1 = font1.substring(0, font1.indexOf("p"));
                    }
                }
                action.nPenWidth = Integer.parseInt(font1 == null ? "18" : font1);
                String colorText = TextJson.optString("color");
                action.nPenColor = Color.parseColor(TextUtils.isEmpty(colorText) ? "#FF0000" : colorText);
                action.nActionMode = ToolsType.text;
                action.bIsFill = true;
                action.sText = TextJson.optString("text");
                // Text keeps a single anchor point (x, y). forcedWidth is kept so that addAction
                // can send it back unchanged.
                PointF ttF = new PointF();
                ttF.x = (float) TextJson.optDouble("x");
                ttF.y = (float) TextJson.optDouble("y");
                action.forcedWidth = TextJson.optInt("forcedWidth");
                action.points.add(ttF);
                break;
        }
        return action;
    }

    /**
     * Empties the redo list for the page named by the id, but leaves the map entries in place. Ids
     * that start with "clear" use the five-part layout, and all others use the four-part layout.
     * An id without "###", an id with the wrong part count, or an unknown file or page does
     * nothing.
     */
    public static synchronized void clearRedo(String id, HashMap<String, HashMap<String,
            ArrayList<TL_PadAction>>> mActions) {
        if (TextUtils.isEmpty(id) || !id.contains("###")) {
            return;
        }
        String fileid;
        String s;
        if (id.startsWith("clear")) {
            String[] strs = id.split("_");
            if (strs.length != 5) {
                return;
            }
            fileid = strs[3];
            s = strs[4];
        } else {
            String[] str = id.split("_");
            if (str.length != 4) {
                return;
            }
            fileid = str[2];
            s = str[3];
        }
        if (fileid == null || s == null) {
            return;
        }
        if (mActions.containsKey(fileid)) {
            HashMap<String, ArrayList<TL_PadAction>> fileData = mActions.get(fileid);
            if (fileData != null && fileData.containsKey(s)) {
                ArrayList<TL_PadAction> actions = fileData.get(s);
                if (actions != null) {
                    actions.clear();
                }
            }
        }
    }

    /**
     * Does the reverse of AssembleBrush: it turns a TL_PadAction into a WB_Common message with
     * event "shapeSaveEvent" and action "AddShapeAction", which wraps a Wb_commonTwo carrying the
     * className and a bean for that shape type. It returns null for a null action, an id without
     * "###", a point count the branch cannot use, or a mode with no case. This method is not
     * synchronized.
     */
    public static WB_Common addAction(TL_PadAction action, boolean isBaseBrush) {
        if (action != null) {
            if (!action.id.contains("###")) {
                return null;
            }

            WB_Common wbCommon = null;
            Wb_commonTwo wbCommonTwo;
            switch (action.nActionMode) {
                case line:
                case arrowLine:
                    PointF Pt1 = null;
                    PointF pt2 = null;
                    // Lines and shapes use either the two stored points, or the single stored
                    // point with ptSizingEnd as the second point. Any other count, or a null
                    // second point, returns null.
                    if (action.points.size() == 2) {
                        Pt1 = action.points.get(0);
                        pt2 = action.points.get(1);
                    } else if (action.points.size() == 1) {
                        Pt1 = action.points.get(0);
                        pt2 = action.ptSizingEnd;
                    }
                    if (Pt1 == null || pt2 == null) {
                        return null;
                    }
                    // The end caps mirror what AssembleBrush reads: the second entry is "arrow"
                    // only for arrowLine.
                    String[] strings = new String[2];
                    if (action.nActionMode == ToolsType.arrowLine) {
                        strings[0] = "";
                        strings[1] = "arrow";
                    } else if (action.nActionMode == ToolsType.line) {
                        strings[0] = "";
                        strings[1] = "";
                    }

                    WB_LineOrArrowsBean wbLineOrArrowsBean = new WB_LineOrArrowsBean();
                    wbLineOrArrowsBean.setX1(Pt1.x);
                    wbLineOrArrowsBean.setY1(Pt1.y);
                    wbLineOrArrowsBean.setX2(pt2.x);
                    wbLineOrArrowsBean.setY2(pt2.y);
                    wbLineOrArrowsBean.setStrokeWidth(action.nPenWidth);
                    // The cap style and dash are fixed values. The color is converted with
                    // ColorUtils.toRGB, in a form AssembleBrush can parse back.
                    wbLineOrArrowsBean.setCapStyle("round");
                    wbLineOrArrowsBean.setDash("");
                    wbLineOrArrowsBean.setColor(ColorUtils.toRGB(action.nPenColor));
                    wbLineOrArrowsBean.setEndCapShapes(strings);

                    wbCommonTwo = new Wb_commonTwo<WB_LineOrArrowsBean>();
                    wbCommonTwo.setClassName("Line");
                    // The shape id is the part of the action id before its first '#'. For example,
                    // "s7###_a_doc_2" gives "s7". That same value also goes into the message's
                    // shapeId.
                    wbCommonTwo.setId(action.id.substring(0, action.id.indexOf("#")));
                    wbCommonTwo.setData(wbLineOrArrowsBean);

                    wbCommon = new WB_Common<Wb_commonTwo>();
                    wbCommon.setId(action.id);
                    wbCommon.setEventType("shapeSaveEvent");
                    wbCommon.setActionName("AddShapeAction");
                    wbCommon.setShapeId(wbCommonTwo.getId());
                    // The nickname comes from the room manager singleton, not from the action's
                    // own nickname field.
                    wbCommon.setNickname(GardaVexRoomManage.getInstance().getNickname());
                    wbCommon.setWhiteboardID(action.whiteboardID);
                    wbCommon.setFromID(action.fromID);
                    wbCommon.setSeq(action.seq);
                    wbCommon.setData(wbCommonTwo);
                    wbCommon.setBaseboard(isBaseBrush);
                    wbCommon.setVirtualWbId(action.fromID);

                    break;

                case markerPen:
                case nitePen:
                case eraser:
                    WB_LinePathBean wbLinePathBean = new WB_LinePathBean();
                    wbLinePathBean.setOrder(3);
                    wbLinePathBean.setTailSize(3);
                    wbLinePathBean.setSmooth(true);
                    wbLinePathBean.setPointSize(action.nPenWidth);
                    // A nitePen color is written as rgba with alpha 0.5, so red becomes
                    // "rgba(255,0,0,0.5)", which AssembleBrush reads back as nitePen. A markerPen
                    // color is written as the hex form from toRGB, which contains "#", and the
                    // eraser is written as "#000".
                    if (action.nActionMode == ToolsType.nitePen) {
                        Integer[] rgb = ColorUtils.RGB(action.nPenColor);
                        String rgba = "rgba(" + rgb[0] + "," + rgb[1] + "," + rgb[2] + "," + 0.5+")";
                        wbLinePathBean.setPointColor(rgba);
                    } else if (action.nActionMode == ToolsType.markerPen) {
                        wbLinePathBean.setPointColor(ColorUtils.toRGB(action.nPenColor));
                    } else {
                        wbLinePathBean.setPointColor("#000");
                    }

                    // A path needs at least three points. Two or fewer return null, so no message
                    // is built for such a short path.
                    if (action.points.size() <= 2) {
                        return null;
                    }

                    // Each point becomes a two-element [x, y] list, and the stroke order is kept.
                    List<List<Float>> Pairs = new ArrayList<>();
                    for (int i = 0; i < action.points.size(); i++) {
                        List<Float> pts = new ArrayList<>();
                        PointF pointF = action.points.get(i);
                        pts.add(pointF.x);
                        pts.add(pointF.y);
                        Pairs.add(pts);
                    }
                    wbLinePathBean.setPointCoordinatePairs(Pairs);

                    wbCommonTwo = new Wb_commonTwo<WB_LinePathBean>();
                    // The className is chosen so that AssembleBrush maps it back to the same mode:
                    // markerPen and nitePen become "LinePath", and the eraser becomes
                    // "ErasedLinePath".
                    if (action.nActionMode == ToolsType.markerPen || action.nActionMode == ToolsType.nitePen) {
                        wbCommonTwo.setClassName("LinePath");
                    } else {
                        wbCommonTwo.setClassName("ErasedLinePath");
                    }
                    wbCommonTwo.setId(action.id.substring(0, action.id.indexOf("#")));
                    wbCommonTwo.setData(wbLinePathBean);

                    wbCommon = new WB_Common<Wb_commonTwo>();
                    wbCommon.setId(action.id);
                    wbCommon.setEventType("shapeSaveEvent");
                    wbCommon.setActionName("AddShapeAction");
                    wbCommon.setShapeId(wbCommonTwo.getId());
                    wbCommon.setNickname(GardaVexRoomManage.getInstance().getNickname());
                    wbCommon.setWhiteboardID(action.whiteboardID);
                    wbCommon.setBaseboard(false);
                    wbCommon.setFromID(action.fromID);
                    wbCommon.setSeq(action.seq);
                    wbCommon.setData(wbCommonTwo);
                    wbCommon.setBaseboard(isBaseBrush);
                    wbCommon.setVirtualWbId(action.fromID);
                    break;

                case circle_hollow:
                case circle_solid:
                case rectangle_hollow:
                case rectangle_solid:
                    PointF rectPt1 = null;
                    PointF rectpt2 = null;
                    if (action.points.size() == 2) {
                        rectPt1 = action.points.get(0);
                        rectpt2 = action.points.get(1);
                    } else if (action.points.size() == 1) {
                        rectPt1 = action.points.get(0);
                        rectpt2 = action.ptSizingEnd;
                    }

                    if (rectPt1 == null || rectpt2 == null) {
                        return null;
                    }

                    WB_RectangleBean wbRectangleBean = new WB_RectangleBean();
                    wbRectangleBean.setX(rectPt1.x);
                    wbRectangleBean.setY(rectPt1.y);
                    // The second point holds the width and height, just as AssembleBrush stored
                    // them, so it is not treated as a corner here.
                    wbRectangleBean.setWidth(rectpt2.x);
                    wbRectangleBean.setHeight(rectpt2.y);
                    wbRectangleBean.setStrokeWidth(action.nPenWidth);
                    wbRectangleBean.setStrokeColor(ColorUtils.toRGB(action.nPenColor));
                    // A filled shape uses its stroke color as the fill color. A hollow shape
                    // writes "transparent", which AssembleBrush reads back as not filled.
                    if (action.bIsFill) {
                        wbRectangleBean.setFillColor(ColorUtils.toRGB(action.nPenColor));
                    } else {
                        wbRectangleBean.setFillColor("transparent");
                    }
                    wbCommonTwo = new Wb_commonTwo<WB_RectangleBean>();
                    if (action.nActionMode == ToolsType.rectangle_solid ||
                            action.nActionMode == ToolsType.rectangle_hollow) {

                        wbCommonTwo.setClassName("Rectangle");
                    } else {
                        wbCommonTwo.setClassName("Ellipse");
                    }
                    wbCommonTwo.setId(action.id.substring(0, action.id.indexOf("#")));
                    wbCommonTwo.setData(wbRectangleBean);

                    wbCommon = new WB_Common<Wb_commonTwo>();
                    wbCommon.setId(action.id);
                    wbCommon.setEventType("shapeSaveEvent");
                    wbCommon.setActionName("AddShapeAction");
                    wbCommon.setShapeId(wbCommonTwo.getId());
                    wbCommon.setNickname(GardaVexRoomManage.getInstance().getNickname());
                    wbCommon.setWhiteboardID(action.whiteboardID);
                    wbCommon.setFromID(action.fromID);
                    wbCommon.setSeq(action.seq);
                    wbCommon.setData(wbCommonTwo);
                    wbCommon.setBaseboard(isBaseBrush);
                    wbCommon.setVirtualWbId(action.fromID);
                    break;

                case text:
                    WB_TextBean wbTextBean = new WB_TextBean();
                    // The text is placed at the first stored point.
                    wbTextBean.setX(action.points.get(0).x);
                    wbTextBean.setY(action.points.get(0).y);
                    wbTextBean.setText(action.sText);
                    wbTextBean.setColor(ColorUtils.toRGB(action.nPenColor));

                    // The font is written as four space-separated parts with the size third, which
                    // is the form AssembleBrush parses back into nPenWidth. forcedHeight and v are
                    // written as fixed values.
                    wbTextBean.setFont("normal normal " + action.nPenWidth + "px 微软雅黑");
                    wbTextBean.setForcedWidth(action.forcedWidth);
                    wbTextBean.setForcedHeight(0);
                    wbTextBean.setV(1);

                    wbCommonTwo = new Wb_commonTwo<WB_TextBean>();
                    wbCommonTwo.setClassName("Text");
                    wbCommonTwo.setId(action.id.substring(0, action.id.indexOf("#")));
                    wbCommonTwo.setData(wbTextBean);

                    wbCommon = new WB_Common<Wb_commonTwo>();
                    wbCommon.setId(action.id);
                    wbCommon.setEventType("shapeSaveEvent");
                    wbCommon.setActionName("AddShapeAction");
                    wbCommon.setShapeId(wbCommonTwo.getId());
                    wbCommon.setNickname(GardaVexRoomManage.getInstance().getNickname());
                    wbCommon.setWhiteboardID(action.whiteboardID);
                    wbCommon.setFromID(action.fromID);
                    wbCommon.setSeq(action.seq);
                    wbCommon.setData(wbCommonTwo);
                    wbCommon.setBaseboard(isBaseBrush);
                    wbCommon.setVirtualWbId(action.fromID);
                    break;
                default:
                    break;
            }
            // wbCommon is still null here only when the mode matched no case.
            if (wbCommon != null) {
                return wbCommon;
            }
        }
        return null;
    }

    /**
     * Undoes one shape on a page addressed by a four-part id. It scans the page's drawn list from
     * newest to oldest and takes the first entry with the same shapeId. It stamps that entry with
     * the incoming actionName and eventType, appends it to the redo map, and removes it from the
     * drawn list. Only one entry is removed even when several share the shapeId. updatePaintData
     * runs only on a match, while updateDrawView runs whenever a non-empty page list was found.
     */
    public static synchronized void undoEventBrush(WhiteBoard whiteBoard, String shapeId, String id, String eventType,
                                                   String actionName,
                                                   HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mAllPaintDrawData,
                                                   HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mActions) {
        // An empty drawn map, a malformed id, or a missing or empty page list returns without any
        // refresh.
        if (mAllPaintDrawData.isEmpty()) {
            return;
        }
        if (!id.contains("###")) {
            return;
        }
        String[] str = id.split("_");
        if (str.length != 4) {
            return;
        }
        String fileId = str[2];
        String pageKey = str[3];
        HashMap<String, ArrayList<TL_PadAction>> fildidData = mAllPaintDrawData.get(fileId);
        if (fildidData == null) {
            return;
        }
        ArrayList<TL_PadAction> actions = fildidData.get(pageKey);
        if (actions == null || actions.size() <= 0) {
            return;
        }
        for (int i = actions.size() - 1; i >= 0; i--) {
            TL_PadAction action = actions.get(i);
            if (TextUtils.isEmpty(action.shapeId) || !action.shapeId.equals(shapeId)) {
                continue;
            }
            action.actionName = actionName;
            action.eventType = eventType;
            addRedo(fileId, pageKey, action, mActions);
            actions.remove(i);
            whiteBoard.updatePaintData();
            break;
        }
        whiteBoard.updateDrawView(fileId, pageKey);
    }


    /**
     * Undoes a move addressed by a five-part id. The newest drawn entry whose mActionId equals the
     * given one goes to the redo map and is removed. Then, for each shape key in its posInfos that
     * holds exactly four numbers, the newest matching drawable entry gets its mPointOffset set
     * from the first two numbers. moveEvent and removeRedoOffset apply the last two numbers
     * instead. For example, {"s7": [0,0,15,-5]} resets the offset of s7 to (0,0).
     */
    public static synchronized void undoMoveEventBrush(WhiteBoard whiteBoard, String mActionId, String id, String actionName,
                                                       HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mAllPaintDrawData,
                                                       HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mActions) {
        if (mAllPaintDrawData.isEmpty()) {
            return;
        }
        if (!id.contains("###")) {
            return;
        }
        String[] str = id.split("_");
        if (str.length != 5) {
            return;
        }
        String fileId = str[3];
        String pageKey = str[4];
        HashMap<String, ArrayList<TL_PadAction>> fildidData = mAllPaintDrawData.get(fileId);
        if (fildidData == null) {
            return;
        }
        ArrayList<TL_PadAction> actions = fildidData.get(pageKey);
        if (actions == null || actions.size() <= 0) {
            return;
        }
        TL_PadAction moveAction = null;
        for (int i = actions.size() - 1; i >= 0; i--) {
            TL_PadAction action = actions.get(i);
            if (TextUtils.isEmpty(action.mActionId) || !action.mActionId.equals(mActionId)) {
                continue;
            }
            moveAction = action;
            action.actionName = actionName;
            addRedo(fileId, pageKey, action, mActions);
            actions.remove(i);
            break;
        }
        if (moveAction != null) {
            Iterator<String> iterator = moveAction.posInfos.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray jsonArray = moveAction.posInfos.optJSONArray(key);
                // posInfos arrays of any other length are skipped. Only the first two numbers are
                // used when undoing.
                if (jsonArray.length() == 4) {
                    double posX = jsonArray.optDouble(0);
                    double posY = jsonArray.optDouble(1);
                    double offsetX = jsonArray.optDouble(2);
                    double offsetY = jsonArray.optDouble(3);
                    HashMap<String, ArrayList<TL_PadAction>> filelist = mAllPaintDrawData.get(fileId);
                    if (filelist == null) {
                        continue;
                    }
                    ArrayList<TL_PadAction> moveactions = filelist.get(pageKey);
                    for (int i = moveactions.size() - 1; i >= 0; i--) {
                        TL_PadAction action = moveactions.get(i);
                        // Bundle entries and move records are skipped, so only a drawable shape
                        // with the same shapeId takes the offset, and only the newest such shape.
                        if (!TextUtils.isEmpty(action.shapeId)) {
                            if ("clearAll".equals(action.eventType) ||
                                    "move_event".equals(action.eventType)) {
                                continue;
                            }
                            if (action.shapeId.equals(key)) {
                                action.mPointOffset.x = (float) posX;
                                action.mPointOffset.y = (float) posY;
                                break;
                            }
                        }
                    }
                }
            }
            whiteBoard.updatePaintData();
        }
        whiteBoard.updateDrawView(fileId, pageKey);
    }

    /**
     * Inserts one action into the drawn map under its nDocID and nPage, creating the file map and
     * page list when needed. When the page list already exists, the newest entry with the same id
     * is removed first and the action is then appended, so a resent shape is not kept twice. The
     * page is then sorted by seq. A newly created page list holds a single entry, so it is not
     * sorted. A null action is ignored, and a null whiteBoard skips the refresh.
     */
    public static synchronized void AddDefaultMap(TL_PadAction action,
                                                  HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mAllPaintDrawData,
                                                  WhiteBoard whiteBoard) {
        if (action == null) {
            return;
        }
        HashMap<String, ArrayList<TL_PadAction>> fileData = mAllPaintDrawData.get(action.nDocID);
        if (fileData == null) {
            ArrayList<TL_PadAction> tl_padAction = new ArrayList<>();
            tl_padAction.add(action);
            HashMap<String, ArrayList<TL_PadAction>> pageData = new HashMap<>();
            pageData.put(action.nPage, tl_padAction);
            mAllPaintDrawData.put(action.nDocID, pageData);
        } else {
            ArrayList<TL_PadAction> tl_padActions = fileData.get(action.nPage);
            if (tl_padActions == null) {
                ArrayList<TL_PadAction> tl_padAction = new ArrayList<>();
                tl_padAction.add(action);
                fileData.put(action.nPage, tl_padAction);
            } else {
                if (tl_padActions.size() > 0) {
                    for (int i = tl_padActions.size() - 1; i >= 0; i--) {
                        TL_PadAction tl_padAction = tl_padActions.get(i);
                        // Entries with a null id never match, so they are never replaced.
                        if (action.id != null && tl_padAction.id != null) {
                            if (action.id.equals(tl_padAction.id)) {
                                tl_padActions.remove(i);
                                break;
                            }
                        }
                    }
                }
                tl_padActions.add(action);
                SortAction(tl_padActions, true);
            }
        }
        if (whiteBoard == null) {
            return;
        }
        whiteBoard.updatePaintData();
        whiteBoard.updateDrawView(action.nDocID, action.nPage);
    }

    /**
     * Sets the seq of the newest redo entry whose id is exactly equal to the given one, and
     * returns true on a match. getfileIdAndKey resolves ids that start with clear, delsels or
     * moves by the five-part layout. The redo list is not re-sorted after the change.
     */
    public static synchronized boolean updataRedoSeq(String id, long seq,
                                                     HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mActions) {
        String[] value = getfileIdAndKey(id);
        boolean isFlage = false;
        if (value != null) {
            String fileId = value[0];
            String pageKey = value[1];
            if (mActions.isEmpty()) {
                return isFlage;
            }
            if (!mActions.containsKey(fileId)) {
                return isFlage;
            }
            HashMap<String, ArrayList<TL_PadAction>> filesData = mActions.get(fileId);
            if (filesData == null || !filesData.containsKey(pageKey)) {
                return isFlage;
            }
            List<TL_PadAction> pagesData = filesData.get(pageKey);
            if (pagesData == null || pagesData.size() == 0) {
                return false;
            }
            for (int i = pagesData.size() - 1; i >= 0; i--) {
                TL_PadAction action = pagesData.get(i);
                if (action.id.equals(id)) {
                    action.seq = seq;
                    isFlage = true;
                    break;
                }
            }
        }
        return isFlage;
    }

    /**
     * Sets the seq of the drawn entry with this id. It also searches inside the mClearPaint list
     * of each clearAll bundle, because cleared entries are kept there. The first match wins, and
     * when the match is inside a bundle that inner list is re-sorted. Once a non-empty page list
     * is found, the outer list is re-sorted in every case, so an entry whose seq changed moves to
     * its new place. It returns whether the id was found.
     */
    public static synchronized boolean updataDrawSeq(String id, long seq,
                                                     HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mAllPaintDrawData) {
        String[] value = getfileIdAndKey(id);
        boolean isFlage = false;
        if (value != null) {
            String fileId = value[0];
            String pageKey = value[1];
            if (mAllPaintDrawData.isEmpty()) {
                return isFlage;
            }
            if (!mAllPaintDrawData.containsKey(fileId)) {
                return isFlage;
            }
            HashMap<String, ArrayList<TL_PadAction>> filesData = mAllPaintDrawData.get(fileId);
            if (filesData == null || !filesData.containsKey(pageKey)) {
                return isFlage;
            }
            List<TL_PadAction> pagesData = filesData.get(pageKey);
            if (pagesData == null || pagesData.size() == 0) {
                return false;
            }
            // Unlike the other lookups in this class, this one scans from oldest to newest.
            for (TL_PadAction action : pagesData) {
                if (action.id.equals(id)) {
                    action.seq = seq;
                    isFlage = true;
                    break;
                } else {
                    if (action.eventType.equals(CLEARALL)) {
                        ArrayList<TL_PadAction> clearAction = action.mClearPaint;
                        if (clearAction == null || clearAction.size() <= 0) {
                            continue;
                        }
                        for (TL_PadAction action1 : clearAction) {
                            if (action1.id.equals(id)) {
                                action1.seq = seq;
                                isFlage = true;
                                break;
                            }
                        }
                        if (isFlage) {
                            SortAction(clearAction, true);
                            break;
                        }
                    }
                }

            }
            SortAction(pagesData, true);
        }
        return isFlage;
    }

    // ids of clear, delete and move events carry one extra leading segment before file id and page
    private static String[] getfileIdAndKey(String id) {
        // A missing "###" or a wrong part count returns null, and both seq updaters then treat the
        // id as not found.
        if (!id.contains("###")) {
            return null;
        }
        String fileid;
        String pageKey;
        if (id.startsWith("clear") || id.startsWith("delsels") || id.startsWith("moves")) {
            String[] strs = id.split("_");
            if (strs.length != 5) {
                return null;
            }
            fileid = strs[3];
            pageKey = strs[4];
        } else {
            String[] str = id.split("_");
            if (str.length != 4) {
                return null;
            }
            fileid = str[2];
            pageKey = str[3];
        }
        if (fileid == null || pageKey == null) {
            return null;
        }
        String[] idAndKey = {fileid, pageKey};
        return idAndKey;
    }

    //升序，降序
    public static synchronized void SortAction(List<TL_PadAction> pagesData, boolean b) {
        // Collections.sort is stable, so entries with equal seq keep their relative order. When b
        // is true the order is ascending, so seq 5, 2, 9 becomes 2, 5, 9; when b is false it is
        // descending. Every call in this class passes true.
        Collections.sort(pagesData, new Comparator<TL_PadAction>() {
            @Override
            public int compare(TL_PadAction t1, TL_PadAction t2) {
                if (b) {
                    return t1.seq.compareTo(t2.seq);
                } else {
                    return t2.seq.compareTo(t1.seq);
                }

            }
        });
    }

    public static synchronized void ClearEvent(WhiteBoard whiteBoard, String id, boolean isClear, String eventType, String actionName,
                                               String clearActionId, long seq, String fromId, String toAuthorUserid, String whiteboardID,
                                               HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mAllPaintDrawData,
                                               HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mActions) {
        // Clears a page, or undoes a clear, for a five-part id. When isClear is true, the newest
        // clearAll bundle whose mActionId equals clearActionId is moved to the redo map, and the
        // entries it wrapped are put back on the page. When isClear is false, a new clear is
        // performed. In both cases the page is then sorted by seq and refreshed.
        if (!id.contains("###")) {
            return;
        }
        String[] strs = id.split("_");
        if (strs.length != 5) {
            return;
        }
        String fileid = strs[3];
        String pageKey = strs[4];
        if (mAllPaintDrawData.isEmpty()) {
            return;
        }
        if (!mAllPaintDrawData.containsKey(fileid)) {
            return;
        }
        HashMap<String, ArrayList<TL_PadAction>> filesData = mAllPaintDrawData.get(fileid);
        if (filesData == null || !filesData.containsKey(pageKey)) {
            return;
        }
        List<TL_PadAction> pagesData = filesData.get(pageKey);
        if (pagesData == null) {
            return;
        }

        if (isClear) {
            ArrayList<TL_PadAction> draws = new ArrayList<>();
            for (int i = pagesData.size() - 1; i >= 0; i--) {
                TL_PadAction action = pagesData.get(i);
                if (action.eventType.equals(CLEARALL) && action.mActionId.equals(clearActionId)) {
                    restoreDraw(action, draws);
                    addRedo(fileid, pageKey, action, mActions);
                    pagesData.remove(i);
                    break;
                }
            }
            // Restored entries are appended at the end of the list. The sort below puts them back
            // in seq order among the remaining entries. They keep the eventType and mActionId that
            // the clear stamped on them.
            if (draws.size() > 0) {
                pagesData.addAll(draws);
            }
        } else {
            ArrayList<TL_PadAction> tl_padActions = new ArrayList<>();
            Iterator<TL_PadAction> padActionIterator = pagesData.iterator();
            while (padActionIterator.hasNext()) {
                TL_PadAction action = padActionIterator.next();
                // Because && binds tighter than ||, an entry is eligible when its eventType is
                // empty or is neither clearAll nor move_event. This means bundles and move records
                // are never swept into a new clear.
                if (TextUtils.isEmpty(action.eventType) || !action.eventType.equals(CLEARALL) && !action.eventType.equals(MOVEEVENT)) {
                    // When toAuthorUserid is given, only that user's entries (those with an equal
                    // fromID) are cleared; when it is empty, every eligible entry is cleared. Each
                    // removed entry takes the clear's action id, event type and action name, with
                    // isDrag set to false.
                    if (!TextUtils.isEmpty(toAuthorUserid)) {
                        if (action.fromID != null && toAuthorUserid.equals(action.fromID)) {
                            action.mActionId = clearActionId;
                            action.eventType = eventType;
                            action.actionName = actionName;
                            action.isDrag = false;
                            tl_padActions.add(action);
                            padActionIterator.remove();
                        }
                    } else {
                        action.mActionId = clearActionId;
                        action.eventType = eventType;
                        action.actionName = actionName;
                        action.isDrag = false;
                        tl_padActions.add(action);
                        padActionIterator.remove();
                    }
                }

            }

            // A bundle is added only when something was removed. A clear that finds nothing leaves
            // no entry behind, so a later undo with the same action id finds nothing to restore.
            if (tl_padActions.size() > 0) {
                TL_PadAction tl_padAction = new TL_PadAction();
                tl_padAction.id = id;
                tl_padAction.fromID = fromId;
                tl_padAction.toAuthorUserId = toAuthorUserid;
                tl_padAction.mActionId = clearActionId;
                tl_padAction.seq = seq;
                tl_padAction.eventType = CLEARALL;
                tl_padAction.actionName = actionName;
                tl_padAction.mClearPaint = tl_padActions;
                tl_padAction.whiteboardID = whiteboardID;
                pagesData.add(tl_padAction);
            }
        }
        // The sort places a new bundle at its seq among the remaining entries, or places restored
        // entries back at their own seq values.
        SortAction(pagesData, true);
        whiteBoard.updateDrawView(fileid, pageKey);
        whiteBoard.updatePaintData();
    }

    // 清除事件
    public static synchronized void ClearChooseEvent(JSONArray delIds, WhiteBoard whiteBoard, String id, boolean isClear,
                                                     String eventType, String actionId, long seq, String fromId, String whiteboardID,
                                                     HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mAllPaintDrawData,
                                                     HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mActions) {
        // Works like ClearEvent, but as a clear it removes only entries whose shapeId appears in
        // delIds, and wraps them in a clearAll bundle keyed by actionId. With isClear true it
        // restores a bundle exactly as ClearEvent does. Unlike ClearEvent, it does not stamp
        // actionName on the removed entries or on the bundle. A null delIds returns without
        // sorting or refreshing.
        if (!id.contains("###")) {
            return;
        }
        String[] strs = id.split("_");
        if (strs.length != 5) {
            return;
        }
        String fileid = strs[3];
        String pageKey = strs[4];
        if (mAllPaintDrawData.isEmpty()) {
            return;
        }
        if (!mAllPaintDrawData.containsKey(fileid)) {
            return;
        }
        HashMap<String, ArrayList<TL_PadAction>> filesData = mAllPaintDrawData.get(fileid);
        if (filesData == null || !filesData.containsKey(pageKey)) {
            return;
        }
        List<TL_PadAction> pagesData = filesData.get(pageKey);
        if (pagesData == null) {
            return;
        }

        if (isClear) {
            ArrayList<TL_PadAction> draws = new ArrayList<>();
            for (int i = pagesData.size() - 1; i >= 0; i--) {
                TL_PadAction action = pagesData.get(i);
                if (action.eventType.equals(CLEARALL) && action.mActionId.equals(actionId)) {
                    restoreDraw(action, draws);
                    addRedo(fileid, pageKey, action, mActions);
                    pagesData.remove(i);
                    break;
                }
            }
            if (draws.size() > 0) {
                pagesData.addAll(draws);
            }
        } else {
            if (delIds == null) {
                return;
            }
            // Ids are read with optString, so numeric ids are compared by their text form against
            // each entry's shapeId.
            List<String> libationId = new ArrayList<>();
            for (int i = 0; i < delIds.length(); i++) {
                libationId.add(delIds.optString(i));
            }
            ArrayList<TL_PadAction> tl_padActions = new ArrayList<>();
            Iterator<TL_PadAction> padActionIterator = pagesData.iterator();
            while (padActionIterator.hasNext()) {
                TL_PadAction action = padActionIterator.next();
                if (TextUtils.isEmpty(action.eventType) || !action.eventType.equals(CLEARALL) && !action.eventType.equals(MOVEEVENT)) {
                    if (libationId.contains(action.shapeId)) {
                        action.mActionId = actionId;
                        action.isDrag = false;
                        action.eventType = eventType;
                        tl_padActions.add(action);
                        padActionIterator.remove();
                    }
                }

            }
            // The bundle carries the delete's id, seq and actionId, so undoing with that actionId
            // finds it and restores exactly these entries.
            if (tl_padActions.size() > 0) {
                TL_PadAction tl_padAction = new TL_PadAction();
                tl_padAction.id = id;
                tl_padAction.fromID = fromId;
                tl_padAction.mActionId = actionId;
                tl_padAction.seq = seq;
                tl_padAction.eventType = CLEARALL;
                tl_padAction.mClearPaint = tl_padActions;
                tl_padAction.whiteboardID = whiteboardID;
                pagesData.add(tl_padAction);
            }

        }
        SortAction(pagesData, true);
        whiteBoard.updateDrawView(fileid, pageKey);
        whiteBoard.updatePaintData();
    }

    public static synchronized void removeRedo(String id,
                                               HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mActions,
                                               WhiteBoard whiteBoard) {
        // Removes the newest redo entry whose id is exactly equal to the given one. Ids that start
        // with clear or delsels use the five-part layout; every other prefix, including moves,
        // uses the four-part layout. updateDrawView runs once the id parses, even when nothing was
        // removed.
        if (!id.contains("###")) {
            return;
        }
        String fileid;
        String pageKey;
        if (id.startsWith("clear") || id.startsWith("delsels")) {
            String[] strs = id.split("_");
            if (strs.length != 5) {
                return;
            }
            fileid = strs[3];
            pageKey = strs[4];
        } else {
            String[] str = id.split("_");
            if (str.length != 4) {
                return;
            }
            fileid = str[2];
            pageKey = str[3];
        }
        if (fileid == null || pageKey == null) {
            return;
        }
        if (mActions.containsKey(fileid)) {
            HashMap<String, ArrayList<TL_PadAction>> fileData = mActions.get(fileid);
            if (fileData != null && fileData.containsKey(pageKey)) {
                ArrayList<TL_PadAction> actions = fileData.get(pageKey);
                if (actions != null && actions.size() > 0) {
                    for (int i = actions.size() - 1; i >= 0; i--) {
                        TL_PadAction action = actions.get(i);
                        if (action.id.equals(id)) {
                            actions.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        whiteBoard.updateDrawView(fileid, pageKey);
    }

    public static synchronized void removeRedoOffset(String id, TL_PadAction tl_padAction,
                                                     HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mAllPaintDrawData,
                                                     HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mActions,
                                                     WhiteBoard whiteBoard) {
        // Redoes a move addressed by a five-part id. There is no "###" check here, only the part
        // count. The newest redo entry with this id is taken out; if there is none, the passed
        // tl_padAction is used, and if both are null nothing happens.
        String[] strs = id.split("_");
        if (strs.length != 5) {
            return;
        }
        String fileid = strs[3];
        String pageKey = strs[4];
        TL_PadAction moveAction = null;
        if (mActions.containsKey(fileid)) {
            HashMap<String, ArrayList<TL_PadAction>> fileData = mActions.get(fileid);
            if (fileData != null && fileData.containsKey(pageKey)) {
                ArrayList<TL_PadAction> actions = fileData.get(pageKey);
                if (actions != null && actions.size() > 0) {
                    for (int i = actions.size() - 1; i >= 0; i--) {
                        TL_PadAction action = actions.get(i);
                        if (action.id.equals(id)) {
                            moveAction = action;
                            actions.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        if (moveAction != null || tl_padAction != null) {
            if (moveAction == null) {
                moveAction = tl_padAction;
            }
            // AddDefaultMap puts the move record back on the page. In doing so it replaces any
            // entry with the same id, sorts the page and refreshes the board.
            BrushUtil.AddDefaultMap(moveAction, mAllPaintDrawData, whiteBoard);
            Iterator<String> iterator = moveAction.posInfos.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONArray jsonArray = moveAction.posInfos.optJSONArray(key);
                // The third and fourth numbers are applied here, the same as in moveEvent. The
                // undo path uses the first two numbers instead.
                if (jsonArray.length() == 4) {
                    int posX = jsonArray.optInt(0);
                    int posY = jsonArray.optInt(1);
                    int offsetX = jsonArray.optInt(2);
                    int offsetY = jsonArray.optInt(3);
                    HashMap<String, ArrayList<TL_PadAction>> filelist = mAllPaintDrawData.get(fileid);
                    if (filelist == null) {
                        continue;
                    }
                    ArrayList<TL_PadAction> list = filelist.get(pageKey);
                    // As in the other move loops, entries without a shapeId, bundles and move
                    // records are skipped, and only the newest matching shape is updated.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        ArrayList<TL_PadAction> moveactions = filelist.get(pageKey);
                        TL_PadAction action = moveactions.get(i);
                        if (TextUtils.isEmpty(action.shapeId)) {
                            continue;
                        }
                        if ("clearAll".equals(action.eventType) ||
                                "move_event".equals(action.eventType)) {
                            continue;
                        }
                        if (action.shapeId.equals(key)) {
                            action.mPointOffset.x = offsetX;
                            action.mPointOffset.y = offsetY;
                            break;
                        }
                    }
                }
            }
            whiteBoard.updatePaintData();
            whiteBoard.updateDrawView(fileid, pageKey);
        }
    }

    /**
     * Appends the entries held in a bundle's mClearPaint to draws. A null or empty list adds
     * nothing. The bundle's own list is left as it is.
     */
    private static void restoreDraw(TL_PadAction action, ArrayList<TL_PadAction> draws) {
        ArrayList<TL_PadAction> clearDraw = action.mClearPaint;
        if (clearDraw != null && clearDraw.size() > 0) {
            for (TL_PadAction padAction : clearDraw) {
                draws.add(padAction);
            }
        }
    }

    /**
     * Appends padAction to the redo list for this file and page, creating the file map and page
     * list on first use. It is not synchronized itself; in this class it is called only from
     * synchronized methods.
     */
    private static void addRedo(String fileId, String pageKey,
                                TL_PadAction padAction,
                                HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mActions) {
        if (!mActions.containsKey(fileId)) {
            ArrayList<TL_PadAction> action = new ArrayList<>();
            action.add(padAction);
            HashMap<String, ArrayList<TL_PadAction>> page = new HashMap<>();
            page.put(pageKey, action);
            mActions.put(fileId, page);
        } else {
            HashMap<String, ArrayList<TL_PadAction>> page = mActions.get(fileId);
            if (!page.containsKey(pageKey)) {
                ArrayList<TL_PadAction> action = new ArrayList<>();
                action.add(padAction);
                page.put(pageKey, action);
            } else {
                ArrayList<TL_PadAction> arrayList = page.get(pageKey);
                arrayList.add(padAction);
            }
        }
    }

    public static synchronized void moveEvent(boolean ismove, JSONObject delIds, WhiteBoard whiteBoard, String id,
                                              String actionId, long seq, String fromId, String whiteboardID,
                                              HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mAllPaintDrawData) {
        // Applies a move addressed by a five-part id. It first appends a move_event entry whose
        // posInfos are delIds, which lets undoMoveEventBrush reverse the move and removeRedoOffset
        // re-apply it. For each shape key with four numbers, the newest drawable shape with that
        // shapeId gets its mPointOffset set from the third and fourth numbers, read as ints. For
        // example, {"s7":[0,0,15,-5]} sets the offset to (15,-5).
        if (!id.contains("###")) {
            return;
        }
        String[] strs = id.split("_");
        if (strs.length != 5) {
            return;
        }
        String fileid = strs[3];
        String pageKey = strs[4];
        if (mAllPaintDrawData.isEmpty()) {
            return;
        }
        if (!mAllPaintDrawData.containsKey(fileid)) {
            return;
        }
        HashMap<String, ArrayList<TL_PadAction>> filesData = mAllPaintDrawData.get(fileid);
        if (filesData == null || !filesData.containsKey(pageKey)) {
            return;
        }
        List<TL_PadAction> pagesData = filesData.get(pageKey);
        if (pagesData == null) {
            return;
        }
        TL_PadAction tl_padAction = new TL_PadAction();
        tl_padAction.id = id;
        tl_padAction.fromID = fromId;
        tl_padAction.mActionId = actionId;
        tl_padAction.seq = seq;
        tl_padAction.nDocID = fileid;
        tl_padAction.eventType = MOVEEVENT;
        tl_padAction.nPage = pageKey;
        tl_padAction.posInfos = delIds;
        tl_padAction.whiteboardID = whiteboardID;
        pagesData.add(tl_padAction);
        // The record is already on the page at this point. A null or empty delIds returns here,
        // before the sort and refresh at the end.
        if (delIds == null || delIds.length() <= 0) {
            return;
        }
        Iterator<String> iterator = delIds.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray jsonArray = delIds.optJSONArray(key);
            if (jsonArray.length() == 4) {
                int posX = jsonArray.optInt(0);
                int posY = jsonArray.optInt(1);
                int offsetX = jsonArray.optInt(2);
                int offsetY = jsonArray.optInt(3);
                for (int i = pagesData.size() - 1; i >= 0; i--) {
                    TL_PadAction action = pagesData.get(i);
                    // The new move record has no shapeId, so it is skipped here along with bundles
                    // and older move records.
                    if (TextUtils.isEmpty(action.shapeId)) {
                        continue;
                    }
                    if ("clearAll".equals(action.eventType) ||
                            "move_event".equals(action.eventType)) {
                        continue;
                    }
                    if (action.shapeId.equals(key)) {
                        action.mPointOffset.x = offsetX;
                        action.mPointOffset.y = offsetY;
                        break;
                    }
                }
            }
        }
        // Sorting places the move record at its seq among the page's entries.
        SortAction(pagesData, true);
        whiteBoard.updateDrawView(fileid, pageKey);
        whiteBoard.updatePaintData();
    }

    public static TL_PadAction conversionMoveJsontoPadAction(String id, long seq, JSONObject json) {
        // Builds a move_event entry from a move message without storing it anywhere. The file and
        // page come from the five-part id, and the actionId, fromID, whiteboardID and posInfos
        // come from the JSON. It returns null for a malformed id. posInfos is null when the
        // message has no such object.
        if (!id.contains("###")) {
            return null;
        }
        String[] strs = id.split("_");
        if (strs.length != 5) {
            return null;
        }
        String fileid = strs[3];
        String pageKey = strs[4];
        TL_PadAction tl_padAction = new TL_PadAction();
        tl_padAction.id = id;
        tl_padAction.mActionId = Tools.optString(json, "actionId");
        tl_padAction.seq = seq;
        tl_padAction.fromID = Tools.optString(json, "fromID");
        tl_padAction.nDocID = fileid;
        tl_padAction.eventType = MOVEEVENT;
        tl_padAction.nPage = pageKey;
        tl_padAction.posInfos = json.optJSONObject("posInfos");
        tl_padAction.whiteboardID = Tools.optString(json, "whiteboardID");
        return tl_padAction;
    }
}
