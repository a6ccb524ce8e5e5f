/*
 * Receives every callback from the RTC engine in one process-wide instance and keeps a roster of
 * room users keyed by peer id. It also mirrors the local user's device and publish state and
 * passes most events unchanged to a single CHRoomObserver when one is set. The local user, room
 * info and observer are public fields assigned from outside; the Context comes from init. Property
 * changes aimed at the local user drive the engine: a publishstate change publishes or unpublishes
 * cameras and mutes audio, and mic or camera mute changes are applied locally. Local device
 * failures flow the other way, written into the local user's properties and broadcast through
 * CHRoomInterface, with room-wide flags from pub and delete messages shaping those broadcasts
 * until destroy resets them.
 */
package gardavex.room;

import android.content.Context;
import android.util.Log;

import gardavex.bean.CHRoomInfo;
import gardavex.bean.RoomUser;
import gardavex.bean.RoomUser.CameraInfo;
import gardavex.rtc.RtcEnginePlus;
import gardavex.rtc.RtcEnginePlusListener;
import gardavex.rtc.Structs;
import gardavex.utils.AppRTCUtils;
import gardavex.utils.SPUtils;

import com.quabetra.utils.Tools;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.chwebrtc.VideoFrame;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance: destroy clears mInstance, so the next getInstance builds a fresh listener
 * with an empty roster and default flags, while the static mContext carries over.
 */
public class RoomListener implements RtcEnginePlusListener {
    private static final String TAG = "mxl";
    /**
     * Volatile together with the double check in getInstance, so a thread that sees a non-null
     * value sees a fully constructed object.
     */
    private static volatile RoomListener mInstance = null;
    public RoomUser mRoomUser;
    /**
     * Static and read by saveUserProp for SharedPreferences writes, so init must run before
     * another sender's property carrying servername or medialine arrives.
     */
    public static volatile Context mContext = null;
    public CHRoomInfo mRoomInfo;
    /**
     * Each forwarding callback checks this for null, so events that arrive with no observer are
     * dropped; the roster and local state are still updated.
     */
    public CHRoomObserver mRoomObserver = null;
    /**
     * Keyed by peerId. The local user enters on join success, remote users on onUserJoined or a
     * live SyncProperty message; entries leave on onUserLeft and all are cleared by destroy.
     */
    public ConcurrentHashMap<String, RoomUser> mUsers = new ConcurrentHashMap<>();
    
    /**
     * Set only by a BigRoom pub message and reset only by destroy. While set, rejoin skips
     * re-sending the full property set, and starting to publish also sends a SyncProperty pub
     * message.
     */
    private boolean isBigRoom = false; // 人多模式

    /**
     * Static, so shared by all instances. Set by a LiveAllNoAudio pub message and cleared by its
     * delete; read only when the local user stops publishing, to choose the stored mic mute value.
     */
    public static boolean isAllNoAudio = false; // 全体禁言
    
    public static RoomListener getInstance() {
        if (mInstance == null) {
            synchronized (RoomListener.class) {
                if (mInstance == null) {
                    mInstance = new RoomListener();
                }
            }
        }
        return mInstance;
    }

    /**
     * Stores into the static field, so the last Context passed wins for every instance.
     */
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void onConnectionStateChanged(int state) {
        Log.e(TAG, "onConnectionStateChanged:" + state);
        if (mRoomObserver != null) {
            mRoomObserver.onConnectionStateChanged(state);
        }
    }

    @Override
    public void onConnectionLost() {
        Log.e(TAG, "onConnectionLost");
        if (mRoomObserver != null) {
            mRoomObserver.onConnectionLost();
        }
    }

    @Override
    public void onJoinChannelSuccess(String channelId, String uid) {
        // Video is enabled in the engine before the local user is registered or the observer is
        // told.
        RtcEnginePlus.enableVideo(true);
        Log.e(TAG, "onJoinChannelSuccess:" + channelId);
        // The engine's uid becomes the local peerId and the roster key; mRoomUser must already be
        // assigned, or the local user never enters the roster here.
        if (mRoomUser != null) {
            mRoomUser.peerId = uid;
            mUsers.put(uid, mRoomUser);
        }
        if (mRoomObserver != null) {
            mRoomObserver.onJoinChannelSuccess();
        }
    }

    @Override
    public void onRejoinChannelSuccess(String channelId, String uid) {
        Log.e(TAG, "onRejoinChannelSuccess:" + channelId);
       // On rejoin the local user is reset to not publishing and canDraw is recomputed from role,
       // e.g. role 0 or 1 gives true and 2 gives false. publishstate is set directly, so
       // onChangeMyPublish does not run and the engine gets no unpublish calls.
       if (mRoomUser != null && mRoomUser.peerId.equals(uid)) {
           mRoomUser.publishstate = 0;
           mRoomUser.canDraw = mRoomUser.role < 2;
           // Mirrored into the properties map so the set sent below matches the fields.
           mRoomUser.properties.put("publishstate", 0);
           mRoomUser.properties.put("candraw", mRoomUser.canDraw);
           if (!isBigRoom) {
               try {
                   JSONObject data = new JSONObject();
                   // The whole property map is wrapped under "user" and sent to "__all"; in a big
                   // room nothing is sent.
                   data.put("user", new JSONObject(mRoomUser.properties));
                   RtcEnginePlus.setProperty(mRoomUser.peerId, "__all", data.toString());
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }
       }
        if (mRoomObserver != null) {
            mRoomObserver.onRejoinChannelSuccess();
        }
    }

    @Override
    public void onLeaveChannel(Structs.RtcStats rtcStats) {
        Log.e(TAG, "onLeaveChannel");
        if (mRoomObserver != null) {
            mRoomObserver.onLeaveChannel();
        }
    }

    @Override
    public void onChannelForceClosed(String channelId,int reason) {

    }

    @Override
    public void onHistoryDataReady() {
    }

    @Override
    public void onServerTime(long serverTime) {
        Log.e(TAG, "onServerTime");
        if (mRoomObserver != null) {
            mRoomObserver.onServerTime(serverTime);
        }
    }

    @Override
    public void onTokenWillExpire() {
        Log.e(TAG, "onTokenWillExpire");
    }

    @Override
    public void onRequestToken() {
        Log.e(TAG, "onRequestToken");
    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        Log.e(TAG, "onClientRoleChanged");
    }

    @Override
    public void onLocalUserPermissionChanged(int type, boolean hasPermission) {
        Log.e(TAG, "onLocalUserPermissionChanged");
    }

    @Override
    public void onLocalUserEvicted(int reason) {
        Log.e(TAG, "onLocalUserEvicted");
        if (mRoomObserver != null) {
            mRoomObserver.onLocalUserEvicted(reason);
        }
    }

    @Override
    public void onUserJoined(String uid, String properties, boolean isHistory, String fromChannelId) {
        Log.e(TAG, "onUserJoined:" + "__userId:" + uid + "__properties:" + properties);
        // A known user is reused so the incoming attributes merge into it; otherwise a new user is
        // created with only the peerId.
        RoomUser user = getUserFromID(uid);
        if (user == null) {
            user = new RoomUser();
            user.peerId = uid;
        }
        try {
            // If properties is not valid JSON the user is not stored in the roster, but the
            // observer is still told of the join below.
            JSONObject jsonObject = new JSONObject(properties);
            user.setUserAttribute(jsonObject);
            mUsers.put(uid, user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mRoomObserver != null) {
            mRoomObserver.onUserJoined(user, isHistory);
            // A history user who is already publishing also gets a synthesized property change
            // holding only publishstate, so the observer can start its stream as for a live
            // change; the local peerId is passed as the sender.
            if (isHistory && user.publishstate == 1) {
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("publishstate",user.publishstate);
                mRoomObserver.onSetProperty(user, retMap, mRoomUser.peerId);
            }
        }
    }

    @Override
    public void onUserLeft(String userId) {
        Log.e(TAG, "onUserOffline:" + "__userId:" + userId);
        // Looked up before removal so the observer still receives the user object; it is null for
        // an unknown or empty id.
        RoomUser roomUser = getUserFromID(userId);
        if (mUsers.containsKey(userId)) {
            mUsers.remove(userId);
        }
        if (mRoomObserver != null) {
            mRoomObserver.onUserLeft(roomUser);
        }
    }

    @Override
    public void onError(int errorCode, String errMsg) {
        Log.e(TAG, "errorCode:" + errorCode + "__errMsg:" + errMsg);
        if (mRoomObserver != null) {
            mRoomObserver.onError(errorCode, errMsg);
        }
    }

    @Override
    public void onLocalVideoStats(Structs.LocalVideoStats stats) {
    }

    @Override
    public void onRemoteVideoStats(Structs.RemoteVideoStats stats) {
    }

      @Override
    public void onLocalVideoStateChanged(String cameraId, int state, int error) {
        // The engine error maps to a stored vfail code: 2 gives 3, 3 gives 4, 0 gives 0, and any
        // other error gives -1.
        int oldVfailCode = -1;
        int newVfailCode = -1;
        if (error == 2) {
            newVfailCode = 3;
        } else if (error == 3) {
            newVfailCode = 4;
        } else if (error == 0) {
            newVfailCode = 0;
        }
        if (mRoomUser != null) {
            // For a known camera the new code is stored even when it is -1. mCameraInfos is
            // expected to hold an entry for every id in mCameraIds.
            if (mRoomUser.mCameraIds.contains(cameraId)) {
                CameraInfo  cameraInfo =  mRoomUser.mCameraInfos.get(cameraId);
                oldVfailCode = cameraInfo.vfail;
                cameraInfo.vfail =  newVfailCode;
            } else {
                // A camera seen for the first time is appended and given a fresh CameraInfo;
                // oldVfailCode stays -1, so any mapped error below triggers a broadcast.
                mRoomUser.mCameraIds.add(cameraId);
                CameraInfo  cameraInfo =  new CameraInfo();
                cameraInfo.vfail =  newVfailCode;
                mRoomUser.mCameraInfos.put(cameraId, cameraInfo);
            }
            // Sends only on a real change to a mapped code. The full cameras object is rebuilt
            // from every known camera, e.g. camera "c1" moving from error 0 to 3 gives
            // {"c1":{"mute":m,"vfail":4}} with m its stored mute. It is kept as a string in
            // mCameras and as a JSONObject in properties, then sent to "__all" under key
            // "cameras".
            if (oldVfailCode != newVfailCode && newVfailCode != -1) {
                try {
                    JSONObject  jsonObject = new  JSONObject();
                    for(int  x =0;x< mRoomUser.mCameraIds.size();x++){
                        String  camera= mRoomUser.mCameraIds.get(x);
                        CameraInfo  cameraInfo= mRoomUser.mCameraInfos.get(camera);
                        JSONObject  cameraJson =  new  JSONObject();
                        cameraJson.put("mute",cameraInfo.mute);
                        cameraJson.put("vfail",cameraInfo.vfail);
                        jsonObject.put(camera,cameraJson);
                    }
                    mRoomUser.mCameras = jsonObject.toString();
                    mRoomUser.properties.put("cameras",jsonObject);
                    CHRoomInterface.getInstance().changeUserProperty(mRoomUser.peerId,"__all","cameras",jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "onLocalVideoStateChanged:" + "__state:" + state + "__error:" + error + "__cameraId:" + cameraId);
        if (mRoomObserver != null) {
            mRoomObserver.onLocalVideoStateChanged(state, error);
        }
    }

    @Override
    public void onRemoteVideoStateChanged(String userId, int mediatype, String sourceId, String streamId, int state, int reason) {
        Log.e(TAG, "onRemoteVideoStateChanged:" + "___userId:" + userId
                + "__state:" + state
                + "__reason:" + reason
                + "__sourceId:" + sourceId
                + "___mediaType:" + mediatype);
        if (mRoomObserver != null) {
            mRoomObserver.onRemoteVideoStateChanged(userId, mediatype, sourceId, streamId, state, reason);
        }
    }

    @Override
    public void onFirstLocalVideoFrame(String cameraId, int width, int height) {
        Log.e(TAG, "onFirstLocalVideoFrame:" + "___width:" + width + "__height:" + height);
        if (mRoomObserver != null) {
            mRoomObserver.onFirstLocalVideoFrame(cameraId, width, height);
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String uid, int mediaType, String sourceId, String streamId, int width, int height) {
        Log.e(TAG, "onFirstRemoteVideoFrame:" + "__width:" + width + "__height:" + height + "__sourceId:" + sourceId + "__mediaType:" + mediaType);
        if (mRoomObserver != null) {
            mRoomObserver.onFirstRemoteVideoFrame(uid, mediaType, sourceId, streamId, width, height);
        }
    }

    @Override
    public void onLocalVideoSizeChange(String cameraId,int width, int height) {
        Log.e(TAG, "onLocalVideoSizeChange:" + "__width:" + width + "__height:" + height);
    }

    @Override
    public void onHookLocalVideoFrame(String cameraId,VideoFrame frame) {
        Log.e(TAG, "onHookLocalVideoFrame:");
    }

    @Override
    public void onRemoteVideoSizeChange(String uid, int mediatype, String sourceId, String streamId, int width, int height) {
        Log.e(TAG, "onRemoteVideoSizeChange:" + "__width:" + width + "__height:" + height + "__streamId:" + streamId + "__mediaType:" + mediatype);
    }

    @Override
    public void onLocalAudioStateChanged(int state, int error) {
        if (mRoomUser != null) {
            // Uses the same error mapping as video, but here the new code is stored only when it
            // changes and is not -1, so an unmapped error leaves afail as it was.
            int oldAfail = mRoomUser.mic.afail;
            int newAfail = -1;
            if (error == 2) {
                newAfail = 3;
            } else if (error == 3) {
                newAfail = 4;
            } else if (error == 0) {
                newAfail = 0;
            }
            if (oldAfail != newAfail && newAfail != -1) {
                mRoomUser.mic.afail = newAfail;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("afail", mRoomUser.mic.afail);
                    jsonObject.put("mute", mRoomUser.mic.mute);
                    // Unlike cameras, mic is kept in properties as a JSON string, while the change
                    // is sent to "__all" as a JSONObject under key "mic".
                    mRoomUser.properties.put("mic", jsonObject.toString());
                    CHRoomInterface.getInstance().changeUserProperty(mRoomUser.peerId, "__all", "mic", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "onLocalAudioStateChanged:" + "__state:" + state + "__error:" + error);
        if (mRoomObserver != null) {
            mRoomObserver.onLocalAudioStateChanged(state, error);
        }
    }

    @Override
    public void onRemoteAudioStateChanged(String userId, int state, int error) {

        Log.e(TAG, "onRemoteAudioStateChanged:" + "__state:" + state + "__userId:" + userId + "__reason:" + error);
        if (mRoomObserver != null) {
            mRoomObserver.onRemoteAudioStateChanged(userId, state, error);
        }
    }

    @Override
    public void onFirstLocalAudioFrame() {
        Log.e(TAG, "onFirstLocalAudioFrame");
    }

    @Override
    public void onFirstRemoteAudioFrame(String userId) {
        Log.e(TAG, "onFirstRemoteAudioFrame" + "__userId:" + userId);
    }

    /**
     * The vad flag is not passed on; the observer gets only user id and volume.
     */
    @Override
    public void onAudioVolumeIndication(String userId, int volume, boolean vad) {
        if (mRoomObserver != null) {
            mRoomObserver.onAudioVolumeIndication(userId, volume);
        }
    }

    @Override
    public void onLocalAudioStats(Structs.LocalAudioStats stats) {

    }

    @Override
    public void onRemoteAudioStats(Structs.RemoteAudioStats stats) {

    }

    @Override
    public void onAudioEffectFinish(int soundId) {

    }

    @Override
    public void onNetworkQuality(String userId, int txQuality, int rxQuality) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    @Override
    public void onLastmileProbeResult(Structs.LastmileProbeResult lastmileProbeResult) {

    }

    @Override
    public void onChannelMediaRelayStateChanged(String channelId, int state, int code) {

    }

    @Override
    public void onAddPublishStreamUrl(String url) {

    }

    @Override
    public void onRemovePublishStreamUrl(String url) {

    }

    @Override
    public void onServerRecordStateChange(int state, long startTS, long currTS, long pauseDuration, long recordDuration) {

    }

    @Override
    public void onUserPublished(String uid, int mediatype, String sourceId, String streamId) {

    }

    @Override
    public void onUserUnpublished(String uid, int mediatype, String sourceId, String streamId) {

    }

    @Override
    public void onInjectStreamStatus(String uid, int mediatype, String sourceId, String streamId, int status, String attributes) {
        Log.e(TAG, "onInjectStreamStatus" + "__uid:" + uid + "__sourceId:" + sourceId + "__status:" + status + "__attributes:" + attributes);
        if (mRoomObserver != null) {
            mRoomObserver.onInjectStreamStatus(uid, mediatype, sourceId, streamId, status, attributes);
        }
    }

    @Override
    public void onInjectStreamPosition(String uid, int mediaType, String mediaattr, String streamId, long pos) {
        if (mRoomObserver != null) {
            mRoomObserver.onInjectStreamPosition(uid, mediaType, mediaattr, streamId, pos);
        }
    }

    @Override
    public void onRtcStats(Structs.RtcStats stats) {

    }

    @Override
    public void onMovieStateChanged(String mediaFile, int state, int error) {
        if (mRoomObserver != null) {
            mRoomObserver.onMovieStateChanged(mediaFile, state, error);
        }
    }

    @Override
    public void onFirstMovieFrame(String mediaFile, String streamId, int width, int height) {
        if (mRoomObserver != null) {
            mRoomObserver.onFirstMovieFrame(mediaFile, streamId, width, height);
        }
    }

    @Override
    public void onMovieProgress(String mediaFile, long position, long duration) {
        if (mRoomObserver != null) {
            mRoomObserver.onMovieProgress(mediaFile, position, duration);
        }
    }

    @Override
    public void onSetProperty(String userId, String fromId, String properties) {
        Log.e(TAG, "onSetProperty" + "__peerId:" + userId + "__fromId:" + fromId + "__prop:" + properties);
        // Property changes for users not in the roster are ignored without notice.
        RoomUser user = mUsers.get(userId);
        try {
            JSONObject jsonObjectprop = new JSONObject(properties);
            if (user != null) {
                // For the local user, the publish and mute handlers run before setUserAttribute
                // because they compare the incoming values with the stored ones. Updating the user
                // first would make those comparisons equal, and the engine would never be
                // switched.
                if (mRoomUser != null && mRoomUser.peerId.equals(userId)) {
                    if (jsonObjectprop.has("publishstate")) {
                        int publishstate = jsonObjectprop.optInt("publishstate");
                        onChangeMyPublish(publishstate);
                    }
                    saveUserProp(fromId, jsonObjectprop);
                    onChangeMyMicOrCamera(jsonObjectprop);
                }
                user.setUserAttribute(jsonObjectprop);
                if (mRoomObserver != null) {
                    // The observer gets the properties freshly parsed and turned into a map,
                    // together with the sender id.
                    mRoomObserver.onSetProperty(user, AppRTCUtils.jsonToMap(new JSONObject(properties)), fromId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当麦克风设备或者摄像头设备的状态发生变化时需要同步设备状态
     */
    private void onChangeMyMicOrCamera(JSONObject object) {
        Iterator<String> camersIter;
        JSONObject cameras;
        // The mic property is parsed into a Mic. The engine is muted or unmuted only when the
        // incoming mute differs from the stored one: 1 mutes and any other value unmutes. Nothing
        // happens when the local mic is null.
        if (object.has("mic")&& mRoomUser != null) {
            RoomUser.Mic mic = new RoomUser.Mic(object.optString("mic"));
            if (mRoomUser.mic != null) {
                if (mRoomUser.mic.mute != mic.mute) {
                    RtcEnginePlus.muteLocalAudioStream(mic.mute == 1);
                }
            }
        }
        // Only cameras already listed in mCameraIds are acted on; unknown camera ids in the
        // incoming object are skipped.
        if (object.has("cameras") && mRoomUser != null) {
            cameras = object.optJSONObject("cameras");
            if (cameras != null) {
                camersIter = cameras.keys();
                while (camersIter.hasNext()) {
                    String key = camersIter.next();
                    if (cameras.has(key)) {
                        if (mRoomUser.mCameraIds != null && mRoomUser.mCameraIds.contains(key)) {
                            RoomUser.CameraInfo newCameraInfo = new RoomUser.CameraInfo(cameras.optString(key));
                            RoomUser.CameraInfo oldCameraInfo = mRoomUser.mCameraInfos.get(key);
                            // As with the mic, the engine is switched only when the mute value
                            // differs, per camera id.
                            if (oldCameraInfo.mute != newCameraInfo.mute) {
                                RtcEnginePlus.muteLocalVideoStream(key, newCameraInfo.mute == 1);
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onChatMessageArrival(String userId, String message, String extra) {
        Log.e(TAG, "onChatMessageArrival__textMsg:" + message + "__fromId:" + userId + "__extraData:" + extra);
        //聊天信息回调
        if (mRoomObserver != null) {
            // The sender is resolved to a roster user, giving null for an unknown or empty id.
            mRoomObserver.onChatMessageArrival(getUserFromID(userId), message, extra);
        }
    }

    @Override
    public void onPubMsg(String id, String name, String source, String to, String data, String sourceMsgId, String sourceMsgName, long ts, long expirests, String extra, boolean isEarlier) {
        Log.e(TAG, "onPubMsg__msgName:" + name);
        // A live SyncProperty message, the counterpart of the big-room broadcast in
        // onChangeMyPublish, rebuilds a fresh RoomUser from its "user" object. That user replaces
        // any roster entry under the same peerId rather than merging into it; messages replayed as
        // earlier are skipped.
        if (name.equals("SyncProperty") && !isEarlier) {
            try {
                Object user = new JSONObject(data).opt("user");
                JSONObject userJson = new JSONObject(user.toString());
                RoomUser roomUser = new RoomUser();
                roomUser.setUserAttribute(userJson);
                mUsers.put(roomUser.peerId, roomUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (name.equals("BigRoom")) {
            isBigRoom = true;
        } else if (name.equals("LiveAllNoAudio")) {
            isAllNoAudio = true;
        }
        if (mRoomObserver != null) {
            mRoomObserver.onPubMsg(id, name, source, to, data, sourceMsgId, sourceMsgName, ts, expirests, extra, isEarlier);
        }
    }

    @Override
    public void onDelMsg(String id, String name, String source, String to, String delkey, String delvalue, long ts, long expirests, String extra) {
        Log.e(TAG, "onDelMsg__msgName:" + name);
        // Only LiveAllNoAudio is undone by a delete; deleting BigRoom leaves isBigRoom set.
        if (name.equals("LiveAllNoAudio")) {
            isAllNoAudio = false;
        }
        if (mRoomObserver != null) {
            mRoomObserver.onDelMsg(id, name, source, to, delkey, delvalue, ts, expirests, extra);
        }
    }


    /**
     * Returns null for a null or empty id as well as for an id not in the roster.
     */
    public RoomUser getUserFromID(String userid) {
        if (!TextUtils.isEmpty(userid) && mUsers != null && mUsers.containsKey(userid)) {
            return mUsers.get(userid);
        }
        return null;
    }

    /**
     * 同步设备属性
     */

    private void onChangeMyPublish(int newPublishstate) {
        // Only two transitions act: 0 to positive starts publishing and positive to 0 stops it. A
        // change between positive values, e.g. 1 to 2, is only recorded at the end.
        int oldPublishState = mRoomUser.publishstate;
        if (newPublishstate > 0 && oldPublishState == 0) {
            // In a big room the new state is written into properties first, so the copy sent is
            // current. The whole user goes out as a SyncProperty pub message to everyone except
            // the sender, and receivers rebuild it in onPubMsg.
            if (isBigRoom) {
                try {
                    JSONObject data = new JSONObject();
                    mRoomUser.properties.put("publishstate", newPublishstate);
                    data.put("user", new JSONObject(mRoomUser.properties));
                    CHRoomInterface.getInstance().pubMsg("SyncProperty", "SyncProperty", "__allExceptSender", data.toString(), true, null, mRoomUser.peerId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Each known camera is published, enabled and unmuted in that order, then given an
            // encoder setup when room info is present.
            if (mRoomUser.mCameraIds != null && mRoomUser.mCameraIds.size()>0) {
                for(int  x=0;x<mRoomUser.mCameraIds.size();x++){
                     String cameraId = mRoomUser.mCameraIds.get(x);
                    RtcEnginePlus.publishStream(cameraId);
                    RtcEnginePlus.enableLocalVideo(cameraId,true);
                    RtcEnginePlus.muteLocalVideoStream(cameraId, false);
                    if (mRoomInfo != null) {
                        // The frame rate is capped at 15, so videoframerate 30 gives 15 and 10
                        // stays 10. Room type 4 is fixed in portrait and every other type in
                        // landscape.
                        int maxFpx = mRoomInfo.videoframerate > 15 ? 15 : mRoomInfo.videoframerate;
                        if (mRoomInfo.mRoomType == 4) {
                            RtcEnginePlus.setVideoEncoderConfiguration(cameraId, mRoomInfo.videowidth, mRoomInfo.videoheight, maxFpx, RtcEnginePlus.ORIENTATION_MODE_FIXED_PORTRAIT);
                        } else {
                            RtcEnginePlus.setVideoEncoderConfiguration(cameraId, mRoomInfo.videowidth, mRoomInfo.videoheight, maxFpx, RtcEnginePlus.ORIENTATION_MODE_FIXED_LANDSCAPE);
                        }
                    }
                }
            }
            // Audio is restored to the stored mic mute rather than forced on.
            if (mRoomUser.mic != null) {
                RtcEnginePlus.muteLocalAudioStream(mRoomUser.mic.mute == 1);
            }
        }
        if (newPublishstate == 0 && oldPublishState > 0) {
            // Engine audio is always muted when publishing stops. The stored mic mute becomes 1
            // under all-no-audio and 0 otherwise, and is written as a hand-built string, e.g.
            // afail 0 and mute 1 give {"afail":0,"mute":1}.
            RtcEnginePlus.muteLocalAudioStream(true);
            if (isAllNoAudio) {
                mRoomUser.mic.mute = 1;
            } else {
                mRoomUser.mic.mute = 0;
            }
            mRoomUser.properties.put("mic", "{\"afail\":" + mRoomUser.mic.afail + ",\"mute\":" + mRoomUser.mic.mute + "}");
            // Each camera is muted and unpublished in the engine while its stored mute is reset to
            // 0, and each one's state is collected into cameraJson.
            JSONObject cameraJson = new JSONObject();
            if (mRoomUser.mCameraIds != null&& mRoomUser.mCameraIds.size()>0) {
                for(int  x=0;x<mRoomUser.mCameraIds.size();x++){
                    String  cameraId = mRoomUser.mCameraIds.get(x);
                    CameraInfo cameraInfo = mRoomUser.mCameraInfos.get(cameraId);
                    cameraInfo.mute =0;
                    RtcEnginePlus.muteLocalVideoStream(cameraId, true);
                    RtcEnginePlus.unpublishStream(cameraId);
                    try {
                        cameraJson.put(cameraId, cameraInfoToJson(cameraInfo));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Unreleased cameras are folded into the same cameras object and then cleared, so they
            // are reported once. Because unreleasedCameras is nulled here, the following
            // sendUserDevice sends null for that key.
            if (!TextUtils.isEmpty(mRoomUser.unreleasedCameras)) {
                if (mRoomUser.mUnreleasedCameraIds !=null && mRoomUser.mUnreleasedCameraInfos.size()>0) {
                    for(int  i=0;i<mRoomUser.mUnreleasedCameraIds.size();i++){
                        String unreleasedCameraId = mRoomUser.mUnreleasedCameraIds.get(i);
                        CameraInfo  unreleasedCameraInfo = mRoomUser.mUnreleasedCameraInfos.get(unreleasedCameraId);
                        try {
                            cameraJson.put(unreleasedCameraId, cameraInfoToJson(unreleasedCameraInfo));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mRoomUser.unreleasedCameras = null;
                    mRoomUser.mUnreleasedCameraIds.clear();
                    mRoomUser.mUnreleasedCameraInfos.clear();
                }
            }
            // cameraJson, including any unreleased cameras, is stored locally; sendUserDevice then
            // rebuilds the broadcast cameras from mCameraIds alone.
            mRoomUser.mCameras = cameraJson.toString();
            mRoomUser.properties.put("cameras", cameraJson);
            sendUserDevice();
        }
        // Recorded last, on every call, so both transition checks above compare against the
        // previous value.
        mRoomUser.publishstate = newPublishstate;
    }

    /**
     * Only values set by another sender are persisted; the local user's own changes are not. Both
     * are stored in the "classroom" preferences under their own key names.
     */
    private void saveUserProp(String fromID, JSONObject jsonObjectprop) {
        if (!fromID.equals(mRoomUser.peerId)) {
            if (jsonObjectprop.has("servername")) {
                String servername = Tools.optString(jsonObjectprop, "servername");
                SPUtils.put(mContext, "classroom", "servername", servername);
            }
            if (jsonObjectprop.has("medialine")) {
                String medialine = Tools.optString(jsonObjectprop, "medialine");
                SPUtils.put(mContext, "classroom", "medialine", medialine);
            }
        }
    }

    /**
     * Sends mic, cameras and unreleasedCameras as one multi-key change to "__allExceptSender",
     * unlike the single-key "__all" sends made from the device state callbacks.
     */
    private void sendUserDevice() {
        if (mRoomUser != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("afail", mRoomUser.mic.afail);
                jsonObject.put("mute", mRoomUser.mic.mute);
                JSONObject cameras = new JSONObject();
                for(int x = 0;x<mRoomUser.mCameraIds.size();x++){
                    String cameraId = mRoomUser.mCameraIds.get(x);
                     CameraInfo cameraInfo  = mRoomUser.mCameraInfos.get(cameraId);
                     JSONObject camera  = new JSONObject();
                     camera.put("mute",cameraInfo.mute);
                     camera.put("vfail",cameraInfo.vfail);
                     cameras.put(cameraId,camera);
                }

                HashMap<String, Object> map = new HashMap<>();
                map.put("cameras", cameras);
                map.put("mic", jsonObject);
                map.put("unreleasedCameras", mRoomUser.unreleasedCameras);
                CHRoomInterface.getInstance().changeUserProperty(mRoomUser.peerId, "__allExceptSender", map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the same {"mute","vfail"} shape that the device callbacks write inline.
     */
    private static JSONObject cameraInfoToJson(CameraInfo info) throws JSONException {
        JSONObject camera = new JSONObject();
        camera.put("mute", info.mute);
        camera.put("vfail", info.vfail);
        return camera;
    }

    /**
     * Resets the roster, flags and references and clears mInstance, so the next getInstance makes
     * a new listener. Any code still holding this object sees an empty roster and a null observer;
     * mContext is kept.
     */
    public void destroy() {
        mRoomObserver = null;
        mRoomUser = null;
        mRoomInfo = null;
        mUsers.clear();
        isBigRoom = false;
        isAllNoAudio = false;
        mInstance = null;
    }

}
