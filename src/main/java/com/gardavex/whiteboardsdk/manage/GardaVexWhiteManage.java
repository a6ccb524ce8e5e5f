/*
 * Receives RTC engine callbacks and relays connection state, room join, rejoin and leave,
 * published and deleted messages, history-ready and error events to the one OnWhiteBoardListener
 * set through setWhiteBoardObserver; every other callback is ignored. It also keeps the state some
 * callbacks carry: the user id from a successful join, and the serial and document address list
 * from onDocAddr, which the getters expose. Events that arrive while no observer is set are
 * dropped, though that state is still recorded. destroy clears the address list and the singleton.
 */
package com.gardavex.whiteboardsdk.manage;

import android.text.TextUtils;

import gardavex.rtc.RtcEnginePlusListener2;
import gardavex.rtc.Structs;

import com.gardavex.whiteboardsdk.listener.OnWhiteBoardListener;

import java.util.ArrayList;

import org.chwebrtc.VideoFrame;
import org.json.JSONArray;
import org.json.JSONException;

public class GardaVexWhiteManage implements RtcEnginePlusListener2 {
    private static GardaVexWhiteManage Instance = null;
    /**
     * One observer at a time: each set replaces the previous one, and null stops all forwarding.
     */
    private OnWhiteBoardListener mWhiteObardCBK = null;
    /**
     * Appended to by onDocAddr, replaced wholesale by setDocAddress and set to null by destroy.
     */
    private ArrayList<String> mDocAddress = new ArrayList<>();

    private String mSerial;

    /**
     * Set only by onJoinChannelSuccess; rejoin and leave leave it unchanged.
     */
    private String mUsersID;

    /**
     * Lazily creates the singleton with a check inside the class lock. After destroy, the next
     * call makes a new instance with an empty address list and no observer.
     */
    public static GardaVexWhiteManage getInstance() {
        if (Instance == null) {
            synchronized (GardaVexWhiteManage.class) {
                if (Instance == null) {
                    Instance = new GardaVexWhiteManage();
                }
            }
        }
        return Instance;
    }

    public void setWhiteBoardObserver(OnWhiteBoardListener mWhiteObardCBK) {
        this.mWhiteObardCBK = mWhiteObardCBK;
    }

    public String getUsersID() {
        return mUsersID;
    }

    public String getSerial() {
        return mSerial;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller alter this object's
     * address list.
     */
    public ArrayList<String> getDocAddress() {
        return mDocAddress;
    }

    /**
     * Stores the caller's list by reference; later appends from onDocAddr go into that same list.
     */
    public void setDocAddress(ArrayList<String> docAddress) {
        mDocAddress = docAddress;
    }


    @Override
    public void onConnectionStateChanged(int state) {
        if (mWhiteObardCBK != null) {
            mWhiteObardCBK.onConnectionStateChanged(state);
        }
    }

    /**
     * A lost connection is not relayed; the observer hears only what onConnectionStateChanged
     * reports.
     */
    @Override
    public void onConnectionLost() {

    }

    /**
     * The uid is stored before notifying, so the observer can already read getUsersID inside
     * onRoomJoined.
     */
    @Override
    public void onJoinChannelSuccess(String channel, String uid) {
        mUsersID = uid;
        if (mWhiteObardCBK != null) {
            mWhiteObardCBK.onRoomJoined(channel, uid);
        }
    }

    @Override
    public void onRejoinChannelSuccess(String channel, String uid) {
        if (mWhiteObardCBK != null) {
            mWhiteObardCBK.onRoomRejoined(channel, uid);
        }
    }

    @Override
    public void onLeaveChannel(Structs.RtcStats stats) {
        if (mWhiteObardCBK != null) {
            mWhiteObardCBK.onRoomLeaved();
        }
    }

    @Override
    public void onChannelForceClosed(String s, int i) {

    }

    @Override
    public void onServerTime(long l) {

    }

    @Override
    public void onTokenWillExpire() {

    }

    @Override
    public void onRequestToken() {

    }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {

    }

    @Override
    public void onLocalUserPermissionChanged(int i, boolean b) {

    }

    @Override
    public void onUserJoined(String s, String s1, boolean b, String s2) {

    }

    @Override
    public void onUserLeft(String s) {

    }

    @Override
    public void onLocalVideoStateChanged(String s, int i, int i1) {

    }

    @Override
    public void onFirstLocalVideoFrame(String s, int i, int i1) {

    }

    @Override
    public void onLocalVideoSizeChange(String s, int i, int i1) {

    }

    @Override
    public void onHookLocalVideoFrame(String s, VideoFrame videoFrame) {

    }

    @Override
    public void onRemoteVideoStateChanged(String s, int i, String s1, String s2, int i1, int i2) {

    }

    @Override
    public void onFirstRemoteVideoFrame(String s, int i, String s1, String s2, int i1, int i2) {

    }

    @Override
    public void onRemoteVideoSizeChange(String s, int i, String s1, String s2, int i1, int i2) {

    }

    @Override
    public void onLocalAudioStateChanged(int i, int i1) {

    }

    @Override
    public void onFirstLocalAudioFrame() {

    }

    @Override
    public void onRemoteAudioStateChanged(String s, int i, int i1) {

    }

    @Override
    public void onFirstRemoteAudioFrame(String s) {

    }

    @Override
    public void onAudioVolumeIndication(String s, int i, boolean b) {

    }

    @Override
    public void onUserPublished(String s, int i, String s1, String s2) {

    }

    @Override
    public void onUserUnpublished(String s, int i, String s1, String s2) {

    }

    @Override
    public void onInjectStreamStatus(String s, int i, String s1, String s2, int i1, String s3) {

    }

    @Override
    public void onInjectStreamPosition(String s, int i, String s1, String s2, long l) {

    }

    @Override
    public void onMovieStateChanged(String s, int i, int i1) {

    }

    @Override
    public void onFirstMovieFrame(String s, String s1, int i, int i1) {

    }

    @Override
    public void onMovieProgress(String s, long l, long l1) {

    }

    @Override
    public void onAudioEffectFinish(int i) {

    }

    @Override
    public void onAddPublishStreamUrl(String s) {

    }

    @Override
    public void onRemovePublishStreamUrl(String s) {

    }

    @Override
    public void onChannelMediaRelayStateChanged(String s, int i, int i1) {

    }

    @Override
    public void onLastmileQuality(int i) {

    }

    @Override
    public void onLastmileProbeResult(Structs.LastmileProbeResult lastmileProbeResult) {

    }

    @Override
    public void onServerRecordStateChange(int i, long l, long l1, long l2, long l3) {

    }

    @Override
    public void onLocalVideoStats(Structs.LocalVideoStats localVideoStats) {

    }

    @Override
    public void onRemoteVideoStats(Structs.RemoteVideoStats remoteVideoStats) {

    }

    @Override
    public void onLocalAudioStats(Structs.LocalAudioStats localAudioStats) {

    }

    @Override
    public void onRemoteAudioStats(Structs.RemoteAudioStats remoteAudioStats) {

    }

    @Override
    public void onRtcStats(Structs.RtcStats rtcStats) {

    }

    @Override
    public void onNetworkQuality(String s, int i, int i1) {

    }

    @Override
    public void onSetProperty(final String peerId, final String fromId, final String prop) {
    }

    @Override
    public void onChatMessageArrival(String s, String s1, String s2) {

    }

    /**
     * All eleven arguments, including isEarlier, are passed through unchanged and in the same
     * order.
     */
    @Override
    public void onPubMsg(String msgID, String msgName, String fromID, String toID, String data, String associatedUserID, String associatedMsgID, long ts, long sequence, String extraData, boolean isEarlier) {
        if (mWhiteObardCBK != null) {
            mWhiteObardCBK.onPubMsg(msgID, msgName, fromID, toID, data, associatedUserID, associatedMsgID, ts, sequence, extraData, isEarlier);

        }
    }

    @Override
    public void onDelMsg(String msgID, String msgName, String fromID, String toID, String associatedUserID, String associatedMsgID, long ts, long sequence, String extraData) {
        if (mWhiteObardCBK != null) {
            mWhiteObardCBK.onDelMsg(msgID, msgName, fromID, toID, associatedUserID, associatedMsgID, ts, sequence, extraData);

        }
    }

    @Override
    public void onHistoryDataReady() {
        if (mWhiteObardCBK != null) {
            mWhiteObardCBK.onHistoryDataReady();

        }
    }

    @Override
    public void onLocalUserEvicted(int i) {

    }

    @Override
    public void onError(int error, String errorText) {
        if (mWhiteObardCBK != null) {
            mWhiteObardCBK.onError(error, errorText);
        }
    }

    /**
     * The serial is stored first and then handed to step2GetFileList, before the addresses are
     * parsed. Each element of the JSON array is appended, so two calls with ["a","b"] leave
     * [a,b,a,b]. Malformed JSON is caught and leaves the list unchanged, and the observer still
     * receives the raw address string.
     */
    @Override
    public void onDocAddr(String addrs, String serial) {
        mSerial = serial;
        GardaVexRoomManage.getInstance().step2GetFileList(mSerial);
        if (!TextUtils.isEmpty(addrs)) {
            try {
                JSONArray mAddrs = new JSONArray(addrs);
                if (mAddrs.length() > 0) {
                    for (int i = 0; i < mAddrs.length(); i++) {
                        mDocAddress.add(mAddrs.optString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mWhiteObardCBK != null) {
            mWhiteObardCBK.onDocAddr(addrs, serial);
        }
    }

    /**
     * Only the address list and the static reference are cleared. A caller still holding this
     * object gets null from getDocAddress, while the observer and serial remain set on it.
     */
    public void destroy() {
        mDocAddress = null;
        Instance = null;
    }
}
