package com.ralvovo.utils;

import com.ralvovo.bean.MsgType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gardavex.room.CHRoomInterface;

/**
 * The small blackboard's signalling. "smallBlackBoardState" carries the stage (1 prepare, 2
 * dispense with the board's place and the teacher's image, 3 recycle); deleting it closes the
 * blackboard. "setSmallBlackBoardImage" and "showUserSmallBlackBoard" name a user (peerId) and an
 * image; "RoomPrivate" lists the two users of a private voice call (roomPrivateId).
 */
public class SignalingWhiteUiUtils {
    private static final String STATE = "smallBlackBoardState";

    /** Closes the blackboard for everyone. */
    public static void delCreateSmallBlackBoard() {
        CHRoomInterface.getInstance().delMsg(STATE, STATE, MsgType.__all.name(), "");
    }

    /** Hands the blackboard out: position (fractions of the parent), height scale, teacher's image. */
    public static void pubDispenseSmallBlackBoard(double x, double y, double scale, String imageUrl) {
        JSONObject data = new JSONObject();
        try {
            data.put("state", 2);
            data.put("x", x);
            data.put("y", y);
            data.put("scale", scale);
            data.put("imageUrl", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CHRoomInterface.getInstance().pubMsg(STATE, STATE, MsgType.__all.name(), data.toString(), true, null, null);
    }

    /** Collects the boards back. */
    public static void pubRecycleSmallBlackBoard() {
        JSONObject data = new JSONObject();
        try {
            data.put("state", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CHRoomInterface.getInstance().pubMsg(STATE, STATE, MsgType.__all.name(), data.toString(), true, null, null);
    }

    /** Shows one user's board (and image) to everyone. */
    public static void pubShowUserSmallBlackBoard(String peerId, String imageUrl) {
        JSONObject data = new JSONObject();
        try {
            data.put("peerId", peerId);
            data.put("imageUrl", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CHRoomInterface.getInstance().pubMsg("showUserSmallBlackBoard", "showUserSmallBlackBoard", MsgType.__all.name(),
                data.toString(), true, STATE, null);
    }

    /** Sets (or with "" removes) the background image of a user's board. */
    public static void pubSetSmallBlackBoardImage(String instanceId, String peerId, String imageUrl) {
        JSONObject data = new JSONObject();
        try {
            data.put("instanceId", instanceId);
            data.put("peerId", peerId);
            data.put("imageUrl", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CHRoomInterface.getInstance().pubMsg("setSmallBlackBoardImage", "setSmallBlackBoardImage_" + peerId,
                MsgType.__all.name(), data.toString(), true, STATE, null);
    }

    /** Starts a private voice call between two users. */
    public static void pubRoomPrivateVoice(String peerId, String otherPeerId) {
        JSONObject data = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            ids.put(peerId);
            ids.put(otherPeerId);
            data.put("roomPrivateId", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CHRoomInterface.getInstance().pubMsg("RoomPrivate", "RoomPrivate", MsgType.__all.name(), data.toString(), true,
                null, null);
    }

    public static void delRoomPrivateVoice() {
        CHRoomInterface.getInstance().delMsg("RoomPrivate", "RoomPrivate", MsgType.__all.name(), "");
    }
}
