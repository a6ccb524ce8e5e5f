/*
 * Stand-in for the room's signalling and media server (part of the stand-in for the native
 * library gardavex_rtc_jni, not the real server). Every engine of this process that joins a
 * channel joins the same in-process room, so a teacher and students can run side by side. It
 * does what the room server does for its clients: reports the join with the users already in the
 * room and the saved messages; passes property changes, published and deleted messages, chat
 * messages and evictions to the clients they are meant for; tells the others when a user leaves;
 * reports published and unpublished streams, and hands out frames of one plain colour for them.
 * An injected media URL is fetched and its length read (MediaFile); it plays on with the clock,
 * its position reported every second to those who hear it, pausing, resuming and moving as its
 * owner asks, and stops paused at its end. An engine's movie plays on with the same clock, to its
 * engine alone, and reports its end (713) unless it repeats.
 * A hook for tests drops a client's connection and lets it rejoin, as a server outage would;
 * another starts and stops the screen share of a user, as its desktop client would. What each
 * engine plays of the others' audio (muted users) can be asked with hears().
 * Rooms live as long as the process.
 */
package gardavex.rtcjni;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.chwebrtc.VideoFrame;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomServer {
    static final Object LOCK = new Object();
    private static final Map<String, Room> rooms = new HashMap<>();

    /** Media types of streams, as the engine numbers them. */
    static final int MEDIA_VIDEO = 3;
    static final int MEDIA_MEDIA = 4;
    static final int MEDIA_FILE = 5;
    static final int MEDIA_SCREEN = 6;

    /** Eviction reason when the same user joins again from elsewhere. */
    static final int EVICT_REPEAT_LOGIN = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int join(EngineClient c, String channelId, String uid, String properties) {
        return join(c, channelId, uid, properties, false);
    }

    /** A join, or the rejoin of an engine that reconnected (it hears onRejoinChannelSuccess). */
    private static int join(EngineClient c, String channelId, String uid, String properties, boolean rejoin) {
        synchronized (LOCK) {
            if (channelId == null || channelId.isEmpty()) {
                return -1;
            }
            if (c.room != null) {
                removeMember(c);
            }
            if (uid == null || uid.isEmpty()) {
                uid = UUID.randomUUID().toString();
            }
            JSONObject props;
            try {
                props = properties == null || properties.isEmpty() ? new JSONObject() : new JSONObject(properties);
            } catch (JSONException e) {
                return -1;
            }
            Room room = rooms.get(channelId);
            if (room == null) {
                room = new Room(channelId);
                rooms.put(channelId, room);
            }
            EngineClient earlier = room.members.get(uid);
            if (earlier != null && earlier != c) {
                earlier.onLocalUserEvicted(EVICT_REPEAT_LOGIN);
                disconnect(earlier);
            }

            c.onConnectionStateChanged(EngineClient.CONNECTION_STATE_CONNECTING);
            c.room = room;
            c.uid = uid;
            c.onConnectionStateChanged(EngineClient.CONNECTION_STATE_CONNECTED);
            if (rejoin) {
                c.onRejoinChannelSuccess(channelId, uid);
            } else {
                c.onJoinChannelSuccess(channelId, uid);
            }
            c.onServerTime(now());
            JSONArray docAddr = new JSONArray();
            if (!c.server.isEmpty()) {
                docAddr.put(c.port > 0 ? c.server + ":" + c.port : c.server);
            }
            c.onDocAddr(docAddr.toString(), channelId);

            for (Map.Entry<String, EngineClient> e : room.members.entrySet()) {
                c.onUserJoined(e.getKey(), room.properties.get(e.getKey()).toString(), true, channelId);
                e.getValue().onUserJoined(uid, props.toString(), false, channelId);
            }
            room.members.put(uid, c);
            room.properties.put(uid, props);

            for (Room.Stream s : room.streams.values()) {
                if (!s.uid.equals(uid) && room.receives(s.to, s.uid, false, uid)) {
                    announceStream(c, s);
                }
            }
            for (Room.Msg m : room.saved.values()) {
                if (room.receives(m.toId, m.fromId, false, uid)) {
                    c.onPubMsg(m, true);
                }
            }
            c.onHistoryDataReady();
            return 0;
        }
    }

    static int leave(EngineClient c) {
        synchronized (LOCK) {
            if (c.room != null) {
                removeMember(c);
            }
            c.onLeaveChannel();
            c.onConnectionStateChanged(EngineClient.CONNECTION_STATE_DISCONNECTED);
            return 0;
        }
    }

    /**
     * Takes a client out of its room: its streams end, the others hear that it left, and the
     * saved messages tied to it (associatedUserId) are dropped.
     */
    private static void removeMember(EngineClient c) {
        Room room = c.room;
        String uid = c.uid;
        for (Iterator<Room.Stream> it = room.streams.values().iterator(); it.hasNext(); ) {
            Room.Stream s = it.next();
            s.viewers.remove(c);
            if (s.uid.equals(uid)) {
                it.remove();
                endStream(room, s);
            }
        }
        room.members.remove(uid);
        room.properties.remove(uid);
        for (Iterator<Room.Msg> it = room.saved.values().iterator(); it.hasNext(); ) {
            if (uid.equals(it.next().associatedUserId)) {
                it.remove();
            }
        }
        for (EngineClient other : room.members.values()) {
            other.onUserLeft(uid);
        }
        c.room = null;
        c.connectionState = EngineClient.CONNECTION_STATE_DISCONNECTED;
    }

    static int setProperty(EngineClient c, String uid, String tellWhom, String properties) {
        synchronized (LOCK) {
            Room room = c.room;
            if (room == null || uid == null || !room.properties.containsKey(uid)) {
                return -1;
            }
            JSONObject change;
            try {
                change = new JSONObject(properties);
            } catch (JSONException | NullPointerException e) {
                return -1;
            }
            JSONObject stored = room.properties.get(uid);
            Iterator<String> keys = change.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    stored.put(key, change.get(key));
                }
            } catch (JSONException e) {
                return -1;
            }
            for (EngineClient r : room.recipients(tellWhom, c.uid, false)) {
                r.onSetProperty(uid, c.uid, properties);
            }
            return 0;
        }
    }

    static int pubMsg(EngineClient c, String msgId, String msgName, String toId, String data,
                      String associatedUserId, String associatedMsgId, boolean save, String extendInfo) {
        synchronized (LOCK) {
            Room room = c.room;
            if (room == null || msgId == null || msgId.isEmpty() || msgName == null || msgName.isEmpty()) {
                return -1;
            }
            Room.Msg m = new Room.Msg();
            m.id = msgId;
            m.name = msgName;
            m.fromId = c.uid;
            m.toId = toId;
            m.data = data;
            m.associatedUserId = associatedUserId;
            m.associatedMsgId = associatedMsgId;
            m.extendInfo = extendInfo;
            m.ts = now();
            m.seq = ++room.seq;
            JSONObject attrs = null;
            if (extendInfo != null && extendInfo.startsWith("{")) {
                try {
                    attrs = new JSONObject(extendInfo);
                } catch (JSONException e) {
                    attrs = null;
                }
            }
            if (attrs != null) {
                if (attrs.optBoolean("write2DB")) {
                    room.records.add(m);
                }
                tallyOrSort(room, m, attrs);
            }
            if (save) {
                // A message published again under the same id replaces the saved one and moves
                // to the end of the history.
                room.saved.remove(msgId);
                room.saved.put(msgId, m);
            }
            for (EngineClient r : room.recipients(toId, c.uid, false)) {
                r.onPubMsg(m, false);
            }
            return 0;
        }
    }

    /**
     * What the server does with a message's extendInfo "type". A "count" message adds its
     * actions ({"A":1,"B":-1}) to the tally of the message it is tied to, and counts its sender
     * once (a "modify" changes the values only). A "getCount" message goes out with that tally in
     * its extendInfo: answerCount (users) and values. The sort types go to sort().
     */
    private static void tallyOrSort(Room room, Room.Msg m, JSONObject attrs) {
        String type = attrs.optString("type");
        if ("useSort".equals(type)) {
            sort(room, m.id, attrs, m);
            return;
        }
        if (m.associatedMsgId == null || m.associatedMsgId.isEmpty()) {
            return;
        }
        Room.Tally tally = room.tallies.get(m.associatedMsgId);
        if ("count".equals(type)) {
            if (tally == null) {
                tally = new Room.Tally();
                room.tallies.put(m.associatedMsgId, tally);
            }
            JSONObject actions = attrs.optJSONObject("actions");
            if (actions != null) {
                Iterator<String> keys = actions.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Integer old = tally.values.get(key);
                    tally.values.put(key, (old == null ? 0 : old) + actions.optInt(key));
                }
            }
            if (attrs.optInt("modify") != 1) {
                tally.users.add(m.fromId);
            }
        } else if ("sort".equals(type) || "subSort".equals(type) || "unsubSort".equals(type)) {
            sort(room, m.associatedMsgId, attrs, m);
        } else if ("getCount".equals(type)) {
            try {
                JSONObject values = new JSONObject();
                if (tally != null) {
                    for (Map.Entry<String, Integer> e : tally.values.entrySet()) {
                        values.put(e.getKey(), e.getValue());
                    }
                }
                attrs.put("answerCount", tally == null ? 0 : tally.users.size());
                attrs.put("values", values);
                m.extendInfo = attrs.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Sorted lists: "useSort" (message id M) starts an empty list for M, at most data.maxSort
     * long; "sort" tied to M adds its actions ({uid: nickname}) in arrival order, or takes them
     * out with modify 1; "subSort" tied to M makes its sender hear the list, "unsubSort" stops
     * that. Whoever listens gets "Server_Sort_Result" (id "Server_" + M) with extendInfo
     * {"sortResult": [{uid: nickname}, ...]} at once and after each change.
     */
    private static void sort(Room room, String sortId, JSONObject attrs, Room.Msg m) {
        String type = attrs.optString("type");
        Room.Sort sort = room.sorts.get(sortId);
        if ("useSort".equals(type) || sort == null) {
            sort = new Room.Sort();
            room.sorts.put(sortId, sort);
            if ("useSort".equals(type) && m.data != null && m.data.startsWith("{")) {
                try {
                    sort.max = new JSONObject(m.data).optInt("maxSort", Integer.MAX_VALUE);
                } catch (JSONException e) {
                    sort.max = Integer.MAX_VALUE;
                }
            }
        }
        if ("sort".equals(type)) {
            JSONObject actions = attrs.optJSONObject("actions");
            if (actions == null) {
                return;
            }
            Iterator<String> keys = actions.keys();
            while (keys.hasNext()) {
                String uid = keys.next();
                int at = -1;
                for (int i = 0; i < sort.entries.size(); i++) {
                    if (sort.entries.get(i)[0].equals(uid)) {
                        at = i;
                    }
                }
                if (attrs.optInt("modify") == 1) {
                    if (at >= 0) {
                        sort.entries.remove(at);
                    }
                } else if (at < 0 && sort.entries.size() < sort.max) {
                    sort.entries.add(new String[]{uid, actions.optString(uid)});
                }
            }
            for (String uid : sort.subscribers) {
                sendSortResult(room, sortId, sort, uid);
            }
        } else if ("subSort".equals(type)) {
            sort.subscribers.add(m.fromId);
            sendSortResult(room, sortId, sort, m.fromId);
        } else if ("unsubSort".equals(type)) {
            sort.subscribers.remove(m.fromId);
        }
    }

    private static void sendSortResult(Room room, String sortId, Room.Sort sort, String uid) {
        EngineClient client = room.members.get(uid);
        if (client == null) {
            return;
        }
        JSONArray list = new JSONArray();
        try {
            for (String[] e : sort.entries) {
                list.put(new JSONObject().put(e[0], e[1]));
            }
            Room.Msg result = new Room.Msg();
            result.id = "Server_" + sortId;
            result.name = "Server_Sort_Result";
            result.fromId = "";
            result.toId = uid;
            result.data = "";
            result.associatedUserId = "";
            result.associatedMsgId = sortId;
            result.extendInfo = new JSONObject().put("sortResult", list).toString();
            result.ts = now();
            result.seq = ++room.seq;
            client.onPubMsg(result, false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops the saved message of that id, and the saved messages tied to it (associatedMsgId),
     * and tells the clients of toId. A message that was never saved is reported deleted all the
     * same.
     */
    static int delMsg(EngineClient c, String msgId, String msgName, String toId, String data) {
        synchronized (LOCK) {
            Room room = c.room;
            if (room == null || msgId == null || msgId.isEmpty()) {
                return -1;
            }
            Room.Msg removed = room.saved.remove(msgId);
            dropAssociated(room, msgId);
            long seq = ++room.seq;
            String associatedUserId = removed != null ? removed.associatedUserId : "";
            String associatedMsgId = removed != null ? removed.associatedMsgId : "";
            for (EngineClient r : room.recipients(toId, c.uid, false)) {
                r.onDelMsg(msgId, msgName, c.uid, toId, associatedUserId, associatedMsgId, now(), seq, data);
            }
            return 0;
        }
    }

    private static void dropAssociated(Room room, String msgId) {
        List<String> children = new ArrayList<>();
        for (Room.Msg m : room.saved.values()) {
            if (msgId.equals(m.associatedMsgId)) {
                children.add(m.id);
            }
        }
        for (String child : children) {
            if (room.saved.remove(child) != null) {
                dropAssociated(room, child);
            }
        }
    }

    static int sendChatMsg(EngineClient c, String toId, String message, String extraData) {
        synchronized (LOCK) {
            Room room = c.room;
            if (room == null) {
                return -1;
            }
            boolean isToSender = false;
            if (extraData != null && !extraData.isEmpty()) {
                try {
                    isToSender = new JSONObject(extraData).optBoolean("isToSender");
                } catch (JSONException e) {
                    isToSender = false;
                }
            }
            for (EngineClient r : room.recipients(toId, c.uid, isToSender)) {
                r.onChatMessageArrival(c.uid, message, extraData);
            }
            return 0;
        }
    }

    /**
     * The user is told why, then disconnected: it hears that it left the channel, the others hear
     * that it left.
     */
    static int evictUser(EngineClient c, String uid, int reason) {
        synchronized (LOCK) {
            Room room = c.room;
            EngineClient target = room == null || uid == null ? null : room.members.get(uid);
            if (target == null) {
                return -1;
            }
            target.onLocalUserEvicted(reason);
            disconnect(target);
            return 0;
        }
    }

    /** The server closes a client's connection: it is out of its room as after a leave. */
    private static void disconnect(EngineClient c) {
        removeMember(c);
        c.onLeaveChannel();
        c.onConnectionStateChanged(EngineClient.CONNECTION_STATE_DISCONNECTED);
    }

    // ---- a lost connection: what a server outage looks like to a client (a hook for tests) ----

    private static final Map<EngineClient, String[]> dropped = new HashMap<>();

    /**
     * The connection of user uid of room channelId drops: the server takes it out of the room
     * (the others hear that it left) and its engine, reconnecting, reports the lost connection.
     */
    public static void dropConnection(String channelId, String uid) {
        synchronized (LOCK) {
            Room room = rooms.get(channelId);
            EngineClient c = room == null ? null : room.members.get(uid);
            if (c == null) {
                return;
            }
            dropped.put(c, new String[]{channelId, uid, room.properties.get(uid).toString()});
            removeMember(c);
            c.onConnectionStateChanged(EngineClient.CONNECTION_STATE_RECONNECTING);
            c.onConnectionLost();
        }
    }

    /** The server is back: every engine whose connection dropped rejoins its room. */
    public static void reconnectDropped() {
        synchronized (LOCK) {
            for (Map.Entry<EngineClient, String[]> e : dropped.entrySet()) {
                join(e.getKey(), e.getValue()[0], e.getValue()[1], e.getValue()[2], true);
            }
            dropped.clear();
        }
    }

    // ---- streams ----

    static String streamId(String uid, int mediaType, String sourceId) {
        String media = mediaType == MEDIA_VIDEO ? "video" : mediaType == MEDIA_FILE ? "file"
                : mediaType == MEDIA_SCREEN ? "screen" : "media";
        return uid + ":" + media + ":" + sourceId;
    }

    private static void announceStream(EngineClient viewer, Room.Stream s) {
        if (s.mediaType == MEDIA_MEDIA) {
            viewer.onInjectStreamStatus(s, 0, s.attributes);
            if (s.duration >= 0) {
                viewer.onInjectStreamPosition(s, positionOf(s));
            }
        } else {
            viewer.onUserPublished(s);
            viewer.onRemoteVideoStateChanged(s, 1, 0);
        }
    }

    private static void endStream(Room room, Room.Stream s) {
        for (EngineClient m : room.members.values()) {
            if (m.uid.equals(s.uid) || !room.receives(s.to, s.uid, false, m.uid)) {
                continue;
            }
            if (s.mediaType == MEDIA_MEDIA) {
                m.onInjectStreamStatus(s, 4, s.attributes);
            } else {
                m.onRemoteVideoStateChanged(s, 0, 0);
                m.onUserUnpublished(s);
            }
        }
        s.viewers.clear();
    }

    private static Room.Stream startStream(EngineClient c, int mediaType, String sourceId, String to, String attributes) {
        return startStream(c, mediaType, sourceId, to, attributes, -1);
    }

    /** A stream of media that plays duration ms (-1 for a live source) starts, playing from its start. */
    private static Room.Stream startStream(EngineClient c, int mediaType, String sourceId, String to, String attributes,
                                           long duration) {
        Room room = c.room;
        String id = streamId(c.uid, mediaType, sourceId);
        Room.Stream old = room.streams.remove(id);
        if (old != null) {
            endStream(room, old);
        }
        Room.Stream s = new Room.Stream();
        s.uid = c.uid;
        s.mediaType = mediaType;
        s.sourceId = sourceId;
        s.streamId = id;
        s.to = to == null || to.isEmpty() ? "__all" : to;
        s.attributes = attributes;
        int[] size = c.encoderSizes.get(sourceId);
        if (size != null && size[0] > 0 && size[1] > 0) {
            s.width = size[0];
            s.height = size[1];
        }
        if (duration >= 0) {
            s.duration = duration;
            s.playingSince = SystemClock.uptimeMillis();
            s.attributes = withState(s);
        }
        room.streams.put(id, s);
        for (EngineClient m : room.members.values()) {
            if (m != c && room.receives(s.to, s.uid, false, m.uid)) {
                announceStream(m, s);
            }
        }
        return s;
    }

    static int publish(EngineClient c, int mediaType, String sourceId, String to) {
        synchronized (LOCK) {
            if (c.room == null) {
                return -1;
            }
            startStream(c, mediaType, sourceId, to, null);
            return 0;
        }
    }

    static int unpublish(EngineClient c, int mediaType, String sourceId) {
        synchronized (LOCK) {
            Room room = c.room;
            if (room == null) {
                return -1;
            }
            Room.Stream s = room.streams.remove(streamId(c.uid, mediaType, sourceId));
            if (s == null) {
                return -1;
            }
            endStream(room, s);
            return 0;
        }
    }

    /**
     * User uid of room channelId shares its screen (sourceId) with everyone, as a desktop client
     * does (the app's engine has no call for it; a hook for tests): the others hear a stream of
     * media type 6 start.
     */
    public static void shareScreen(String channelId, String uid, String sourceId) {
        synchronized (LOCK) {
            Room room = rooms.get(channelId);
            EngineClient c = room == null ? null : room.members.get(uid);
            if (c != null) {
                startStream(c, MEDIA_SCREEN, sourceId, "__all", null);
            }
        }
    }

    /** That user stops sharing its screen: the others hear the stream stop. */
    public static void stopScreenShare(String channelId, String uid, String sourceId) {
        synchronized (LOCK) {
            Room room = rooms.get(channelId);
            Room.Stream s = room == null ? null : room.streams.remove(streamId(uid, MEDIA_SCREEN, sourceId));
            if (s != null) {
                endStream(room, s);
            }
        }
    }

    /**
     * The viewer gets a first frame of the stream's colour, then the frames its owner sends; a
     * paused media URL sends its first frame when it plays on.
     */
    static int subscribe(EngineClient c, String streamId) {
        synchronized (LOCK) {
            Room room = c.room;
            Room.Stream s = room == null ? null : room.streams.get(streamId);
            if (s == null || !room.receives(s.to, s.uid, false, c.uid)) {
                return -1;
            }
            s.viewers.add(c);
            if (s.duration >= 0 && s.playingSince < 0) {
                s.waitingForFrame.add(c);
                return 0;
            }
            firstFrame(c, s);
            return 0;
        }
    }

    private static void firstFrame(EngineClient c, Room.Stream s) {
        c.onFirstRemoteVideoFrame(s, s.width, s.height);
        c.deliverRemoteFrame(s, new VideoFrame(s.width, s.height, 0, s.color()));
    }

    static int unsubscribe(EngineClient c, String streamId) {
        synchronized (LOCK) {
            Room room = c.room;
            Room.Stream s = room == null ? null : room.streams.get(streamId);
            if (s == null || !s.viewers.remove(c)) {
                return -1;
            }
            return 0;
        }
    }

    static void forwardFrame(EngineClient c, String sourceId, VideoFrame frame) {
        List<EngineClient> viewers;
        Room.Stream s;
        synchronized (LOCK) {
            Room room = c.room;
            s = room == null ? null : room.streams.get(streamId(c.uid, MEDIA_VIDEO, sourceId));
            if (s == null) {
                return;
            }
            viewers = new ArrayList<>(s.viewers);
        }
        for (EngineClient v : viewers) {
            v.deliverRemoteFrame(s, frame);
        }
    }

    /** Others hear the user's microphone as started (1) while it is enabled and not muted, else stopped (0). */
    static int setLocalAudio(EngineClient c, boolean enabled, boolean muted) {
        synchronized (LOCK) {
            boolean wasOn = c.localAudioEnabled && !c.localAudioMuted;
            c.localAudioEnabled = enabled;
            c.localAudioMuted = muted;
            boolean on = enabled && !muted;
            Room room = c.room;
            if (room != null && on != wasOn) {
                for (EngineClient m : room.members.values()) {
                    if (m != c) {
                        m.onRemoteAudioStateChanged(c.uid, on ? 1 : 0, 0);
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Whether user listener of room channelId plays the voice of user speaker: the speaker's
     * microphone is on and the listener's engine neither muted that user nor all remote audio.
     */
    public static boolean hears(String channelId, String listener, String speaker) {
        synchronized (LOCK) {
            Room room = rooms.get(channelId);
            EngineClient l = room == null ? null : room.members.get(listener);
            EngineClient s = room == null ? null : room.members.get(speaker);
            return l != null && s != null && s.localAudioEnabled && !s.localAudioMuted
                    && !l.allRemoteAudioMuted && !l.mutedRemoteAudio.contains(speaker);
        }
    }

    // ---- injected media URLs (played by the server into the room) ----

    /** Position reports of a playing injected media URL come this often (ms of the clock). */
    static final long POSITION_PERIOD = 1000;
    private static final Handler clock = new Handler(Looper.getMainLooper());

    /** The attributes with the url, and what the server read of the media and its state. */
    private static String withUrl(String attributes, String url) {
        JSONObject json;
        try {
            json = attributes == null || attributes.isEmpty() ? new JSONObject() : new JSONObject(attributes);
            json.put("url", url);
        } catch (JSONException e) {
            return attributes;
        }
        return json.toString();
    }

    private static String withState(Room.Stream s) {
        try {
            JSONObject json = new JSONObject(s.attributes);
            json.put("duration", s.duration);
            json.put("pause", s.playingSince < 0);
            return json.toString();
        } catch (JSONException e) {
            return s.attributes;
        }
    }

    private static Room.Stream injected(EngineClient c, String url) {
        Room room = c.room;
        return room == null ? null : room.streams.get(streamId(c.uid, MEDIA_MEDIA, url));
    }

    /**
     * Where the media is now: it moves on with the clock while playing, up to its end (a movie of
     * unknown length stays where it was put).
     */
    private static long positionOf(Room.Stream s) {
        long pos = s.position + (s.playingSince < 0 ? 0 : SystemClock.uptimeMillis() - s.playingSince);
        return s.duration < 0 ? pos : Math.min(pos, s.duration);
    }

    /** Who hears of the stream: its owner and those it is for. */
    private static List<EngineClient> audience(Room room, Room.Stream s) {
        List<EngineClient> list = new ArrayList<>();
        for (EngineClient m : room.members.values()) {
            if (m.uid.equals(s.uid) || room.receives(s.to, s.uid, false, m.uid)) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * While the media plays, its audience hears its position every POSITION_PERIOD; at its end it
     * stops where it is, paused (9). A pause, a resume or the stream's end ends this run. A movie
     * (media type 5) is the owner's alone: it hears the position and length, and at the end
     * MOVIE_ENDED, or the movie plays again from its start when repeated.
     */
    private static void reportPositions(final EngineClient owner, final Room.Stream s) {
        final Room room = owner.room;
        final boolean movie = s.mediaType == MEDIA_FILE;
        final int run = ++s.reports;
        clock.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (s.reports != run || s.playingSince < 0
                            || (movie ? owner.movies.get(s.sourceId) : room.streams.get(s.streamId)) != s) {
                        return;
                    }
                    long pos = positionOf(s);
                    boolean end = pos >= s.duration && !s.repeat;
                    if (end) {
                        s.position = s.duration;
                        s.playingSince = -1;
                    } else if (pos >= s.duration) {
                        s.position = 0;
                        s.playingSince = SystemClock.uptimeMillis();
                    }
                    if (movie) {
                        owner.onMovieProgress(s.sourceId, pos, s.duration);
                        if (end) {
                            owner.onMovieStateChanged(s.sourceId, MOVIE_ENDED, 0);
                        }
                    } else {
                        if (end) {
                            s.attributes = withState(s);
                        }
                        for (EngineClient m : audience(room, s)) {
                            m.onInjectStreamPosition(s, pos);
                            if (end) {
                                m.onInjectStreamStatus(s, 9, s.attributes);
                            }
                        }
                    }
                    if (!end) {
                        clock.postDelayed(this, POSITION_PERIOD);
                    }
                }
            }
        }, POSITION_PERIOD);
    }

    /**
     * The server fetches the media and reads its length (a media it can't read is refused), then
     * plays it from the start to those of "toWho" in the attributes (everybody without one); the
     * attributes it reports carry the url, the duration (ms) and whether it is paused.
     */
    static int addInjectStream(EngineClient c, String url, String attributes) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        long duration = MediaFile.durationOf(url);
        synchronized (LOCK) {
            if (c.room == null || duration < 0) {
                return -1;
            }
            String to = "__all";
            try {
                to = attributes == null || attributes.isEmpty() ? to : new JSONObject(attributes).optString("toWho", to);
            } catch (JSONException e) {
                to = "__all";
            }
            Room.Stream s = startStream(c, MEDIA_MEDIA, url, to, withUrl(attributes, url), duration);
            c.onInjectStreamStatus(s, 0, s.attributes);
            reportPositions(c, s);
            return 0;
        }
    }

    static int removeInjectStream(EngineClient c, String url) {
        synchronized (LOCK) {
            Room.Stream s = injected(c, url);
            if (s == null) {
                return -1;
            }
            c.room.streams.remove(s.streamId);
            endStream(c.room, s);
            c.onInjectStreamStatus(s, 4, s.attributes);
            return 0;
        }
    }

    /** Pauses (9) or resumes (10) the media where it stands; a pause or resume of what already is changes nothing. */
    static int pauseInjectStream(EngineClient c, String url, boolean pause) {
        synchronized (LOCK) {
            Room.Stream s = injected(c, url);
            if (s == null) {
                return -1;
            }
            if (pause == (s.playingSince < 0)) {
                return 0;
            }
            s.position = positionOf(s);
            s.playingSince = pause ? -1 : SystemClock.uptimeMillis();
            s.attributes = withState(s);
            for (EngineClient m : audience(c.room, s)) {
                m.onInjectStreamStatus(s, pause ? 9 : 10, s.attributes);
            }
            if (!pause) {
                reportPositions(c, s);
                for (EngineClient v : s.waitingForFrame) {
                    if (s.viewers.contains(v)) {
                        firstFrame(v, s);
                    }
                }
                s.waitingForFrame.clear();
            }
            return 0;
        }
    }

    /** Moves the media to pos (ms, kept within it); it goes on playing or stays paused from there. */
    static int seekInjectStream(EngineClient c, String url, long pos) {
        synchronized (LOCK) {
            Room.Stream s = injected(c, url);
            if (s == null) {
                return -1;
            }
            s.position = Math.max(0, Math.min(pos, s.duration));
            if (s.playingSince >= 0) {
                s.playingSince = SystemClock.uptimeMillis();
            }
            for (EngineClient m : audience(c.room, s)) {
                m.onInjectStreamPosition(s, s.position);
            }
            return 0;
        }
    }

    // ---- local movie files ----

    /** The state a movie reports at its end (not repeated): the app closes its warm-up video on it. */
    static final int MOVIE_ENDED = 713;

    /**
     * The engine's movie: its length is read as an injected media URL's is (MediaFile), and it
     * plays on with the clock (reportPositions), repeated or not; a movie whose length can't be
     * read stays at its start. States reported for a movie: 1 playing, 2 paused, 0 stopped,
     * MOVIE_ENDED at its end.
     */
    static int startMovie(EngineClient c, String file, boolean toPublish, boolean repeat, boolean paused) {
        long duration = MediaFile.durationOf(file);
        synchronized (LOCK) {
            Room.Stream movie = new Room.Stream();
            movie.mediaType = MEDIA_FILE;
            movie.sourceId = file;
            movie.duration = duration;
            movie.repeat = repeat;
            c.movies.put(file, movie);
            String streamId = streamId(c.uid == null ? "" : c.uid, MEDIA_FILE, file);
            if (toPublish && c.room != null) {
                streamId = startStream(c, MEDIA_FILE, file, "__all", null).streamId;
            }
            c.onMovieStateChanged(file, paused ? 2 : 1, 0);
            c.onFirstMovieFrame(file, streamId, 320, 240);
            float hue = (file.hashCode() & 0x7fffffff) % 360;
            c.deliverMovieFrame(file, new VideoFrame(320, 240, 0,
                    android.graphics.Color.HSVToColor(new float[]{hue, 0.55f, 0.85f})));
            if (!paused && duration >= 0) {
                movie.playingSince = SystemClock.uptimeMillis();
                reportPositions(c, movie);
            }
            return 0;
        }
    }

    static int stopMovie(EngineClient c, String file) {
        synchronized (LOCK) {
            if (c.movies.remove(file) == null) {
                return -1;
            }
            if (c.room != null) {
                Room.Stream s = c.room.streams.remove(streamId(c.uid, MEDIA_FILE, file));
                if (s != null) {
                    endStream(c.room, s);
                }
            }
            c.onMovieStateChanged(file, 0, 0);
            return 0;
        }
    }

    static int pauseMovie(EngineClient c, String file, boolean pause) {
        synchronized (LOCK) {
            Room.Stream s = c.movies.get(file);
            if (s == null) {
                return -1;
            }
            s.position = positionOf(s);
            s.playingSince = pause || s.duration < 0 ? -1 : SystemClock.uptimeMillis();
            c.onMovieStateChanged(file, pause ? 2 : 1, 0);
            if (s.playingSince >= 0) {
                reportPositions(c, s);
            }
            return 0;
        }
    }

    /** Moves the movie to pos (ms, kept within it); it goes on playing or stays paused from there. */
    static int seekMovie(EngineClient c, String file, long pos) {
        synchronized (LOCK) {
            Room.Stream s = c.movies.get(file);
            if (s == null) {
                return -1;
            }
            s.position = Math.max(0, s.duration < 0 ? pos : Math.min(pos, s.duration));
            if (s.playingSince >= 0) {
                s.playingSince = SystemClock.uptimeMillis();
            }
            c.onMovieProgress(file, s.position, s.duration);
            return 0;
        }
    }

    static long moviePosition(EngineClient c, String file) {
        synchronized (LOCK) {
            Room.Stream s = c.movies.get(file);
            return s == null ? -1 : positionOf(s);
        }
    }

    // ---- what the room's web API reads from the room server ----

    /** The users now in the room of that serial: {uid, properties JSON}, in joining order. */
    public static List<String[]> onlineUsers(String serial) {
        synchronized (LOCK) {
            List<String[]> list = new ArrayList<>();
            Room room = rooms.get(serial);
            if (room != null) {
                for (Map.Entry<String, JSONObject> e : room.properties.entrySet()) {
                    list.add(new String[]{e.getKey(), e.getValue().toString()});
                }
            }
            return list;
        }
    }

    /**
     * The recorded (write2DB) messages of the room tied to one message id: {fromId, data, ts}, in
     * arrival order.
     */
    public static List<String[]> records(String serial, String associatedMsgId) {
        synchronized (LOCK) {
            List<String[]> list = new ArrayList<>();
            Room room = rooms.get(serial);
            if (room != null) {
                for (Room.Msg m : room.records) {
                    if (associatedMsgId.equals(m.associatedMsgId)) {
                        list.add(new String[]{m.fromId, m.data, String.valueOf(m.ts)});
                    }
                }
            }
            return list;
        }
    }
}
