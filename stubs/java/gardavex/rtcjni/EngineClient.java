/*
 * Stand-in for the native part of the room engine (the library gardavex_rtc_jni), not the real
 * engine: it holds what the native side of one engine holds (its listeners, configuration, the
 * channel it is in, its published streams) and hands every room call to RoomServer, which plays
 * the room's signalling and media server for the engines of this process. No media is encoded or
 * sent: a video stream's frames are of one plain colour.
 */
package gardavex.rtcjni;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import gardavex.rtc.RtcEngineListener;
import gardavex.rtc.RtcEnginePlusListener;
import gardavex.rtc.RtcEnginePlusListener2;
import gardavex.rtc.RtcEnginePlusYuvListener;
import gardavex.rtc.RtcEngineYuvListener;
import gardavex.rtc.Structs;

import java.util.HashMap;
import java.util.Map;

import org.chwebrtc.VideoFrame;
import org.json.JSONObject;

public class EngineClient {
    static final int CONNECTION_STATE_DISCONNECTED = 1;
    static final int CONNECTION_STATE_CONNECTING = 2;
    static final int CONNECTION_STATE_CONNECTED = 3;
    static final int CONNECTION_STATE_RECONNECTING = 4;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // One of the two listener pairs is set: the Plus engine's or the single-camera engine's.
    private RtcEnginePlusListener plusListener;
    private RtcEnginePlusYuvListener plusYuv;
    private RtcEngineListener listener;
    private RtcEngineYuvListener yuv;

    String server = "";
    int port = 0;
    int connectionState = CONNECTION_STATE_DISCONNECTED;
    Room room;
    String uid;
    boolean localAudioEnabled = true;
    boolean localAudioMuted = false;
    /** Remote users whose audio this engine does not play, and whether it plays none. */
    final java.util.Set<String> mutedRemoteAudio = new java.util.HashSet<>();
    boolean allRemoteAudioMuted = false;
    final Map<String, int[]> encoderSizes = new HashMap<>();
    final Map<String, Room.Stream> movies = new HashMap<>();

    public int initPlus(RtcEnginePlusListener listener, RtcEnginePlusYuvListener yuvListener, String configs) {
        if (listener == null) {
            return -1;
        }
        plusListener = listener;
        plusYuv = yuvListener;
        readConfigs(configs);
        return 0;
    }

    public int initBasic(RtcEngineListener listener, RtcEngineYuvListener yuvListener, String configs) {
        if (listener == null) {
            return -1;
        }
        this.listener = listener;
        yuv = yuvListener;
        readConfigs(configs);
        return 0;
    }

    /** configs is the JSON {"server":host,"port":n,"secure":bool}; a null or bad one keeps none. */
    private void readConfigs(String configs) {
        if (configs == null || configs.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(configs);
            server = json.optString("server", "");
            port = json.optInt("port", 0);
        } catch (Exception e) {
            Log.w("gardavex_rtc_jni", "bad engine configs: " + configs);
        }
    }

    public int getConnectionState() {
        synchronized (RoomServer.LOCK) {
            return connectionState;
        }
    }

    public int joinChannel(String channelId, String uid, String token, String properties) {
        return RoomServer.join(this, channelId, uid, properties);
    }

    public int leaveChannel() {
        return RoomServer.leave(this);
    }

    public int setProperty(String uid, String tellWhom, String properties) {
        return RoomServer.setProperty(this, uid, tellWhom, properties);
    }

    public int pubMsg(String msgId, String msgName, String toId, String data, String associatedUserId,
                      String associatedMsgId, boolean save, String extendInfo) {
        return RoomServer.pubMsg(this, msgId, msgName, toId, data, associatedUserId, associatedMsgId, save, extendInfo);
    }

    public int delMsg(String msgId, String msgName, String toId, String data) {
        return RoomServer.delMsg(this, msgId, msgName, toId, data);
    }

    public int sendChatMsg(String toId, String message, String extraData) {
        return RoomServer.sendChatMsg(this, toId, message, extraData);
    }

    public int evictUser(String uid, int reason) {
        return RoomServer.evictUser(this, uid, reason);
    }

    public int publishStream(int mediaType, String sourceId, String to) {
        return RoomServer.publish(this, mediaType, sourceId, to);
    }

    public int unpublishStream(int mediaType, String sourceId) {
        return RoomServer.unpublish(this, mediaType, sourceId);
    }

    public int startPlayingRemoteVideo(String streamId) {
        return RoomServer.subscribe(this, streamId);
    }

    public int stopPlayingRemoteVideo(String streamId) {
        return RoomServer.unsubscribe(this, streamId);
    }

    public int muteLocalAudioStream(boolean mute) {
        return RoomServer.setLocalAudio(this, localAudioEnabled, mute);
    }

    public int enableLocalAudio(boolean enable) {
        return RoomServer.setLocalAudio(this, enable, localAudioMuted);
    }

    public int muteRemoteAudioStream(String uid, boolean mute) {
        synchronized (RoomServer.LOCK) {
            if (mute) {
                mutedRemoteAudio.add(uid);
            } else {
                mutedRemoteAudio.remove(uid);
            }
        }
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        synchronized (RoomServer.LOCK) {
            allRemoteAudioMuted = mute;
        }
        return 0;
    }

    public int setVideoEncoderConfiguration(String sourceId, int width, int height) {
        synchronized (RoomServer.LOCK) {
            encoderSizes.put(sourceId, new int[]{width, height});
        }
        return 0;
    }

    /** A camera frame: shown back to the local preview, and sent to viewers while published. */
    public int pushVideoFrame(String sourceId, VideoFrame frame, boolean publishing) {
        deliverLocalFrame(sourceId, frame);
        if (publishing) {
            RoomServer.forwardFrame(this, sourceId, frame);
        }
        return 0;
    }

    public int addInjectStreamUrl(String url, String attributes) {
        return RoomServer.addInjectStream(this, url, attributes);
    }

    public int removeInjectStreamUrl(String url) {
        return RoomServer.removeInjectStream(this, url);
    }

    public int pauseInjectStreamUrl(String url, boolean pause) {
        return RoomServer.pauseInjectStream(this, url, pause);
    }

    public int seekInjectStreamUrl(String url, long pos) {
        return RoomServer.seekInjectStream(this, url, pos);
    }

    public int startPlayingMovie(String file, boolean toPublish, boolean cycle, boolean paused) {
        return RoomServer.startMovie(this, file, toPublish, cycle, paused);
    }

    public int stopPlayingMovie(String file) {
        return RoomServer.stopMovie(this, file);
    }

    public int pausePlayingMovie(String file, boolean pause) {
        return RoomServer.pauseMovie(this, file, pause);
    }

    public int setMoviePosition(String file, long pos) {
        return RoomServer.seekMovie(this, file, pos);
    }

    public long getMovieCurrentPosition(String file) {
        return RoomServer.moviePosition(this, file);
    }

    public static int logMessage(int level, String text, String file, int line) {
        int priority = level <= 1 ? Log.DEBUG : level == 2 ? Log.INFO : level == 3 ? Log.WARN : Log.ERROR;
        Log.println(priority, "gardavex_rtc_jni", file + ":" + line + " " + text);
        return 0;
    }

    public static int eventReport(String event) {
        Log.i("gardavex_rtc_jni", "event " + event);
        return 0;
    }

    // ---- events to the engine's listeners (the proxies post them to the main thread) ----

    void onConnectionStateChanged(int state) {
        connectionState = state;
        if (plusListener != null) plusListener.onConnectionStateChanged(state);
    }

    void onJoinChannelSuccess(String channelId, String uid) {
        if (plusListener != null) plusListener.onJoinChannelSuccess(channelId, uid);
        if (listener != null) listener.onJoinChannelSuccess(channelId, uid);
    }

    void onRejoinChannelSuccess(String channelId, String uid) {
        if (plusListener != null) plusListener.onRejoinChannelSuccess(channelId, uid);
    }

    void onConnectionLost() {
        if (plusListener != null) plusListener.onConnectionLost();
    }

    void onServerTime(long seconds) {
        if (plusListener != null) plusListener.onServerTime(seconds);
    }

    void onDocAddr(String docAddr, String serial) {
        if (plusListener instanceof RtcEnginePlusListener2) {
            ((RtcEnginePlusListener2) plusListener).onDocAddr(docAddr, serial);
        }
    }

    void onLeaveChannel() {
        if (plusListener != null) plusListener.onLeaveChannel(new Structs.RtcStats());
        if (listener != null) listener.onLeaveChannel(new Structs.RtcStats());
    }

    void onUserJoined(String uid, String properties, boolean isHistory, String channelId) {
        if (plusListener != null) plusListener.onUserJoined(uid, properties, isHistory, channelId);
        if (listener != null) listener.onUserJoined(uid, properties, isHistory);
    }

    void onUserLeft(String uid) {
        if (plusListener != null) plusListener.onUserLeft(uid);
        if (listener != null) listener.onUserLeft(uid);
    }

    void onSetProperty(String uid, String fromId, String properties) {
        if (plusListener != null) plusListener.onSetProperty(uid, fromId, properties);
        if (listener != null) listener.onSetProperty(uid, fromId, properties);
    }

    void onChatMessageArrival(String fromId, String message, String extraData) {
        if (plusListener != null) plusListener.onChatMessageArrival(fromId, message, extraData);
        if (listener != null) listener.onChatMessageArrival(fromId, message, extraData);
    }

    void onPubMsg(Room.Msg m, boolean isHistory) {
        if (plusListener != null) plusListener.onPubMsg(m.id, m.name, m.fromId, m.toId, m.data,
                m.associatedUserId, m.associatedMsgId, m.ts, m.seq, m.extendInfo, isHistory);
        if (listener != null) listener.onPubMsg(m.id, m.name, m.fromId, m.toId, m.data,
                m.associatedUserId, m.associatedMsgId, m.ts, m.seq, m.extendInfo, isHistory);
    }

    void onDelMsg(String id, String name, String fromId, String toId, String associatedUserId,
                  String associatedMsgId, long ts, long seq, String extraData) {
        if (plusListener != null) plusListener.onDelMsg(id, name, fromId, toId, associatedUserId, associatedMsgId, ts, seq, extraData);
        if (listener != null) listener.onDelMsg(id, name, fromId, toId, associatedUserId, associatedMsgId, ts, seq, extraData);
    }

    void onHistoryDataReady() {
        if (plusListener != null) plusListener.onHistoryDataReady();
    }

    void onLocalUserEvicted(int reason) {
        if (plusListener != null) plusListener.onLocalUserEvicted(reason);
        if (listener != null) listener.onLocalUserEvicted(reason);
    }

    void onError(int err, String msg) {
        if (plusListener != null) plusListener.onError(err, msg);
        if (listener != null) listener.onError(err, msg);
    }

    void onUserPublished(Room.Stream s) {
        if (plusListener != null) plusListener.onUserPublished(s.uid, s.mediaType, s.sourceId, s.streamId);
    }

    void onUserUnpublished(Room.Stream s) {
        if (plusListener != null) plusListener.onUserUnpublished(s.uid, s.mediaType, s.sourceId, s.streamId);
    }

    void onRemoteVideoStateChanged(Room.Stream s, int state, int reason) {
        if (plusListener != null) plusListener.onRemoteVideoStateChanged(s.uid, s.mediaType, s.sourceId, s.streamId, state, reason);
    }

    void onFirstRemoteVideoFrame(Room.Stream s, int width, int height) {
        if (plusListener != null) plusListener.onFirstRemoteVideoFrame(s.uid, s.mediaType, s.sourceId, s.streamId, width, height);
    }

    void onRemoteAudioStateChanged(String uid, int state, int reason) {
        if (plusListener != null) plusListener.onRemoteAudioStateChanged(uid, state, reason);
    }

    void onInjectStreamStatus(Room.Stream s, int state, String attributes) {
        if (plusListener != null) plusListener.onInjectStreamStatus(s.uid, s.mediaType, s.sourceId, s.streamId, state, attributes);
    }

    void onInjectStreamPosition(Room.Stream s, long pos) {
        if (plusListener != null) plusListener.onInjectStreamPosition(s.uid, s.mediaType, s.sourceId, s.streamId, pos);
    }

    void onMovieStateChanged(String file, int state, int error) {
        if (plusListener != null) plusListener.onMovieStateChanged(file, state, error);
    }

    void onFirstMovieFrame(String file, String streamId, int width, int height) {
        if (plusListener != null) plusListener.onFirstMovieFrame(file, streamId, width, height);
    }

    void onMovieProgress(String file, long pos, long duration) {
        if (plusListener != null) plusListener.onMovieProgress(file, pos, duration);
    }

    // Frames go to the engine's frame listener on the main thread, after the call that asked for
    // them has returned (the engine stores a renderer only once the native call succeeded).

    void deliverLocalFrame(final String sourceId, final VideoFrame frame) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (plusYuv != null) plusYuv.onLocalVideoFrame(sourceId, frame);
                if (yuv != null) yuv.onLocalVideoFrame(sourceId, frame);
            }
        });
    }

    void deliverRemoteFrame(final Room.Stream s, final VideoFrame frame) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (plusYuv != null) plusYuv.onRemoteVideoFrame(s.uid, s.mediaType, s.sourceId, s.streamId, frame);
                if (yuv != null) yuv.onRemoteVideoFrame(s.uid, s.mediaType, frame);
            }
        });
    }

    void deliverMovieFrame(final String file, final VideoFrame frame) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (plusYuv != null) plusYuv.onMovieFrame(uid == null ? "" : uid, file, frame);
            }
        });
    }
}
