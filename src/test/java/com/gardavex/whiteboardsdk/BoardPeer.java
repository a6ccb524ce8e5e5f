/*
 * Stands in for the second user of a whiteboard test room: it joins a channel on an EngineClient
 * of its own, with a GardaVexWhiteManage as the engine's listener that passes whiteboard callbacks
 * on to this object. Every published message it hears goes into pubs and every deleted one into
 * dels, in the order they arrive. Tests read those lists afterwards, most often the newest message
 * of one name through lastPub.
 */
package com.gardavex.whiteboardsdk;

import com.gardavex.whiteboardsdk.listener.OnWhiteBoardListener;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteManage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import gardavex.rtcjni.EngineClient;

/**
 * The other user of a test room: a second engine of the room layer's stand-in, with the
 * whiteboard's own room listener, recording the whiteboard messages it gets.
 */
public class BoardPeer implements OnWhiteBoardListener {
    /**
     * One message as the peer heard it; for a deletion, data holds the callback's extraData and
     * inList is false.
     */
    public static class Msg {
        public final String id;
        public final String name;
        final String fromId;
        public final String data;
        final boolean inList;

        Msg(String id, String name, String fromId, String data, boolean inList) {
            this.id = id;
            this.name = name;
            this.fromId = fromId;
            this.data = data;
            this.inList = inList;
        }

        /**
         * Parses data as a JSON object; text that does not parse fails the test with an
         * AssertionError that carries the raw text.
         */
        public JSONObject json() {
            try {
                return new JSONObject(data);
            } catch (JSONException e) {
                throw new AssertionError(data, e);
            }
        }
    }

    /**
     * Public so that a test can make the peer leave the channel.
     */
    public final EngineClient engine = new EngineClient();
    public final List<Msg> pubs = new ArrayList<>();
    public final List<Msg> dels = new ArrayList<>();

    /**
     * Role 2 is the student role named in the next constructor's comment.
     */
    public BoardPeer(String room, String uid) {
        this(room, uid, 2);
    }

    /** Joins as role (0 teacher, 2 student), with the user properties the room layer reads. */
    public BoardPeer(String room, String uid, int role) {
        // The peer's own document list is not fetched: only the app under test does that.
        GardaVexWhiteManage listener = new GardaVexWhiteManage() {
            @Override
            public void onDocAddr(String addrs, String serial) {
            }
        };
        // The observer is set before the engine is set up and joins, so the lists also catch
        // messages delivered during the join.
        listener.setWhiteBoardObserver(this);
        engine.initPlus(listener, null, "{}");
        // The uid serves as both nickname and id; for example uid "student-1" with role 2 gives
        // {"nickname":"student-1","role":2,"id":"student-1"}.
        engine.joinChannel(room, uid, "", "{\"nickname\":\"" + uid + "\",\"role\":" + role + ",\"id\":\"" + uid + "\"}");
    }

    /**
     * Matches names exactly and keeps arrival order; returns an empty list when nothing of that
     * name was heard.
     */
    public List<Msg> pubs(String name) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : pubs) {
            if (m.name.equals(name)) {
                out.add(m);
            }
        }
        return out;
    }

    public Msg lastPub(String name) {
        List<Msg> all = pubs(name);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Override
    public void onPubMsg(String id, String msgName, String fromId, String toId, String data, String associatedUserId,
                         String associatedMsgId, long ts, long seq, String extraData, boolean inList) {
        // Only id, name, sender, data and inList are kept; the target, associated ids, timestamps,
        // seq and extraData are dropped.
        pubs.add(new Msg(id, msgName, fromId, data, inList));
    }

    @Override
    public void onDelMsg(String id, String name, String fromID, String toId, String associatedUserId,
                         String associatedMsgId, long ts, long seq, String extraData) {
        // onDelMsg has no data argument, so extraData goes into the data slot.
        dels.add(new Msg(id, name, fromID, extraData, false));
    }

    /**
     * The remaining callbacks are deliberately empty: the tests only look at published and deleted
     * messages.
     */
    @Override
    public void onRoomJoined(String channelId, String uid) {
    }

    @Override
    public void onRoomLeaved() {
    }

    @Override
    public void onRoomRejoined(String channelId, String uid) {
    }

    @Override
    public void onError(int errorCode, String errMsg) {
    }

    @Override
    public void onFileList(Object object) {
    }

    @Override
    public void onConnectionStateChanged(int state) {
    }

    @Override
    public void onHistoryDataReady() {
    }

    @Override
    public void onDocAddr(String docAddr, String serial) {
    }
}
