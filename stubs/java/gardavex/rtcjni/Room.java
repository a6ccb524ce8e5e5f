/*
 * Stand-in for the room state that the room's signalling and media server keeps (part of the
 * stand-in for the native library gardavex_rtc_jni, not the real server): the users and their
 * properties, the saved messages, the published streams.
 */
package gardavex.rtcjni;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class Room {
    final String id;
    /** Users in joining order, by uid. */
    final Map<String, EngineClient> members = new LinkedHashMap<>();
    final Map<String, JSONObject> properties = new LinkedHashMap<>();
    /** Saved messages in publishing order, by message id. */
    final Map<String, Msg> saved = new LinkedHashMap<>();
    final Map<String, Stream> streams = new LinkedHashMap<>();
    /** Messages whose extendInfo asks for write2DB (answers, votes), in arrival order. */
    final List<Msg> records = new ArrayList<>();
    /** Tallies of "count" messages (answers, votes), by the message id they count for. */
    final Map<String, Tally> tallies = new LinkedHashMap<>();
    /** Sorted lists ("sort" messages: raised hands, contest), by the message id they sort for. */
    final Map<String, Sort> sorts = new LinkedHashMap<>();
    long seq = 0;

    static class Sort {
        /** {uid, nickname} in the order they came. */
        final List<String[]> entries = new ArrayList<>();
        /** Who asked for the result (subSort). */
        final Set<String> subscribers = new LinkedHashSet<>();
        int max = Integer.MAX_VALUE;
    }

    static class Tally {
        final Map<String, Integer> values = new LinkedHashMap<>();
        final Set<String> users = new HashSet<>();
    }

    Room(String id) {
        this.id = id;
    }

    static class Msg {
        String id;
        String name;
        String fromId;
        String toId;
        String data;
        String associatedUserId;
        String associatedMsgId;
        String extendInfo;
        long ts;
        long seq;
    }

    /** A published stream: a camera, a movie file or an injected media URL. */
    static class Stream {
        String uid;
        int mediaType;
        String sourceId;
        String streamId;
        String to;
        String attributes;
        int width = 320;
        int height = 240;
        boolean firstFrameSent = false;
        final Set<EngineClient> viewers = new HashSet<>();
        /** Viewers of a paused media URL, to get its first frame when it plays on. */
        final Set<EngineClient> waitingForFrame = new HashSet<>();
        /** An injected media URL or an engine's movie: how long it plays (ms), where it stood when
         *  last paused or moved, since when (the clock's ms) it plays on from there (-1 while
         *  paused), which run of position reports is current, and whether a movie plays again
         *  from its start at its end. */
        long duration = -1;
        long position = 0;
        long playingSince = -1;
        int reports = 0;
        boolean repeat = false;

        /** The plain colour of this stream's frames, fixed by its id. */
        int color() {
            float hue = (streamId.hashCode() & 0x7fffffff) % 360;
            return Color.HSVToColor(new float[]{hue, 0.55f, 0.85f});
        }
    }

    int roleOf(String uid) {
        JSONObject props = properties.get(uid);
        return props == null ? -1 : props.optInt("role", -1);
    }

    /**
     * Who gets a message sent by fromId to toId: "__all" everybody, "__allExceptSender" all but
     * the sender, "__allSuperUsers" teachers, assistants, patrols and headmasters, "__none"
     * nobody, else the user of that id (and the sender too when isToSender is set).
     */
    List<EngineClient> recipients(String toId, String fromId, boolean isToSender) {
        List<EngineClient> list = new ArrayList<>();
        for (Map.Entry<String, EngineClient> e : members.entrySet()) {
            if (receives(toId, fromId, isToSender, e.getKey())) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    boolean receives(String toId, String fromId, boolean isToSender, String uid) {
        if (toId == null || toId.isEmpty() || "__all".equals(toId)) {
            return true;
        }
        if ("__allExceptSender".equals(toId)) {
            return !uid.equals(fromId);
        }
        if ("__allSuperUsers".equals(toId)) {
            int role = roleOf(uid);
            return role == 0 || role == 1 || role == 4 || role == 5;
        }
        if ("__none".equals(toId)) {
            return false;
        }
        if (toId.startsWith("[")) {
            // a list of recipients, as setPublishedStreamTo sends it: ["uid", ...] or ["__all"]
            try {
                org.json.JSONArray ids = new org.json.JSONArray(toId);
                for (int i = 0; i < ids.length(); i++) {
                    if (receives(ids.optString(i), fromId, isToSender, uid)) {
                        return true;
                    }
                }
            } catch (org.json.JSONException e) {
                return false;
            }
            return false;
        }
        return uid.equals(toId) || (isToSender && uid.equals(fromId));
    }
}
