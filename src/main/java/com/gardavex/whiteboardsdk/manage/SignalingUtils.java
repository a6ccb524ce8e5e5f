package com.gardavex.whiteboardsdk.manage;

import android.text.TextUtils;

import com.gardavex.whiteboardsdk.model.MsgType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whiteboard's page, undo and redo signalling.
 * <p>
 * An undo deletes the room's saved "SharpsChange" message of the action (its id); the delete
 * carries {eventType "undoEvent", actionName, whiteboardID, and shapeId / clearActionId /
 * actionId}, which WhiteBoard.acceptDelSharpsChange reads. A redo publishes the message again
 * under the same id with eventType "redoEvent" and otherInfo {authorUserId, seq[,
 * toAuthorUserId]}, which WhiteBoard.acceptPubSharpsChange reads.
 */
public class SignalingUtils {

    /** ShowPage of the default board, ExtendShowPage of any other board. */
    public static void pubShowPageSignaling(String instanceId, String data) {
        if ("default".equals(instanceId) || TextUtils.isEmpty(instanceId)) {
            GardaVexRoomManage.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", MsgType.__all.name(),
                    data, true, null, null);
        } else {
            GardaVexRoomManage.getInstance().pubMsg("ExtendShowPage", "DocumentFilePage_ExtendShowPage_" + instanceId,
                    MsgType.__all.name(), data, true, null, null);
        }
    }

    public static void pubShowPageSignaling(String instanceId, ShareDoc doc) {
        pubShowPageSignaling(instanceId, Packager.pageSendData(doc).toString());
    }

    /** Removes the saved page state of a board's window. */
    public static void delShowPageSignaling(String instanceId, String data) {
        GardaVexRoomManage.getInstance().delMsg("ExtendShowPage", "DocumentFilePage_ExtendShowPage_" + instanceId,
                MsgType.__all.name(), data);
    }

    /** Undo of a drawn shape. */
    public static void delUndoAdd(TL_PadAction action) {
        JSONObject data = undoData(action, "AddShapeAction");
        put(data, "shapeId", action.shapeId);
        delSharpsChange(action, data);
    }

    /** Undo of a page clear. */
    public static void delUndoClear(TL_PadAction action) {
        JSONObject data = undoData(action, "ClearAction");
        put(data, "clearActionId", action.mActionId);
        delSharpsChange(action, data);
    }

    /** Undo of a delete of selected shapes. */
    public static void delUndoChooseClear(TL_PadAction action) {
        JSONObject data = undoData(action, "DelSelectedShapesAction");
        put(data, "actionId", action.mActionId);
        delSharpsChange(action, data);
    }

    /** Undo of a move of selected shapes. */
    public static void delUndoMoveAdd(TL_PadAction action) {
        JSONObject data = undoData(action, "ShapesMoveAction");
        put(data, "actionId", action.mActionId);
        delSharpsChange(action, data);
    }

    /** Redo of a drawn shape; shapeJson is the shape's message (BrushUtil.addAction). */
    public static void pubRedoAdd(TL_PadAction action, String shapeJson) {
        try {
            JSONObject data = new JSONObject(shapeJson);
            data.put("eventType", "redoEvent");
            data.put("otherInfo", otherInfo(action, null));
            pubSharpsChange(action, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Redo of a page clear; with brush control it clears only this user's strokes. */
    public static void pubRedoClear(TL_PadAction action, boolean brushcontrol) {
        JSONObject data = redoData(action, "ClearAction");
        put(data, "clearActionId", action.mActionId);
        put(data, "otherInfo", otherInfo(action, brushcontrol ? GardaVexRoomManage.getInstance().getMySelfId() : ""));
        pubSharpsChange(action, data);
    }

    /** Redo of a delete of selected shapes (delIds: their shape ids). */
    public static void pubRedoChooseClear(TL_PadAction action, boolean brushcontrol, JSONArray delIds) {
        JSONObject data = redoData(action, "DelSelectedShapesAction");
        put(data, "actionId", action.mActionId);
        put(data, "delIds", delIds);
        put(data, "otherInfo", otherInfo(action, brushcontrol ? GardaVexRoomManage.getInstance().getMySelfId() : ""));
        pubSharpsChange(action, data);
    }

    /** Redo of a move of selected shapes. */
    public static void pubRedoMove(TL_PadAction action) {
        JSONObject data = redoData(action, "ShapesMoveAction");
        put(data, "actionId", action.mActionId);
        put(data, "posInfos", action.posInfos);
        put(data, "otherInfo", otherInfo(action, null));
        pubSharpsChange(action, data);
    }

    private static JSONObject undoData(TL_PadAction action, String actionName) {
        JSONObject data = new JSONObject();
        put(data, "eventType", "undoEvent");
        put(data, "actionName", actionName);
        put(data, "whiteboardID", action.whiteboardID);
        put(data, "nickname", GardaVexRoomManage.getInstance().getNickname());
        return data;
    }

    private static JSONObject redoData(TL_PadAction action, String actionName) {
        JSONObject data = new JSONObject();
        put(data, "eventType", "redoEvent");
        put(data, "actionName", actionName);
        put(data, "whiteboardID", action.whiteboardID);
        put(data, "nickname", GardaVexRoomManage.getInstance().getNickname());
        return data;
    }

    private static JSONObject otherInfo(TL_PadAction action, String toAuthorUserId) {
        JSONObject info = new JSONObject();
        put(info, "authorUserId", action.fromID);
        put(info, "seq", action.seq);
        if (toAuthorUserId != null) {
            put(info, "toAuthorUserId", toAuthorUserId);
        }
        return info;
    }

    private static void delSharpsChange(TL_PadAction action, JSONObject data) {
        GardaVexRoomManage.getInstance().delMsg("SharpsChange", action.id, MsgType.__all.name(), data.toString());
    }

    private static void pubSharpsChange(TL_PadAction action, JSONObject data) {
        GardaVexRoomManage.getInstance().pubMsg("SharpsChange", action.id, MsgType.__all.name(), data.toString(),
                true, associatedMsgId(action.whiteboardID), null);
    }

    /** The message a board's strokes belong to (as WhiteBoard.pubSharpsChange names it). */
    private static String associatedMsgId(String whiteboardID) {
        if ("small-black-board".equals(whiteboardID)) {
            return "small-black-board";
        }
        if (TextUtils.isEmpty(whiteboardID) || "default".equals(whiteboardID)) {
            return "DocumentFilePage_ShowPage";
        }
        return "DocumentFilePage_ExtendShowPage_" + whiteboardID;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
