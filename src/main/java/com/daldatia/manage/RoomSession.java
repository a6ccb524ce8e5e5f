/*
 * Keeps a single room observer that records room, class, video and publishing state in static
 * fields as events arrive, then forwards each event to NoticeManager under an integer key. Every
 * callback follows one pattern. It first updates the shared static state, then posts the
 * notification at once if onStart has been called since the last onStop, and otherwise stores the
 * key and arguments in messageBuffer. onStart posts a RoomSessionRunnable on mHandler that drains
 * the buffer in arrival order. release clears the per-room statics, and resetInstance drops the
 * singleton, its handler and its context.
 */
package com.daldatia.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.room.CHRoomObserver;
import gardavex.utils.SPUtils;

import com.daldatia.bean.MessageBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.DialogTool;
import com.daldatia.utils.FixedLengthArrayList;
import com.quabetra.theme.CHThemeListener;
import com.quabetra.theme.CHThemeManager;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomCacheMessage;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.NoticeManager;
import com.ralvovo.tools.MediaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

//俩个目的：1、进入房间的消息，用SESSION保存起来，方便打开房间的时候再发送。2、回调给用户需要的参数
public class RoomSession implements CHRoomObserver {
    /**
     * Lazily created by getInstance and set back to null by resetInstance, so the next getInstance
     * call builds a fresh session with a new Handler.
     */
    public static RoomSession mInstance = null;

    /**
     * These flags are written by the callbacks below and read elsewhere as static state; release
     * resets most of them, but isAllNoAudio and fullScreen are changed only by LiveAllNoAudio and
     * FullScreen pub and del messages.
     */
    public static boolean isClassBegin = false;
    public static boolean isPublishMp4 = false;
    public static boolean isPublishMp3 = false;
    public static boolean isInRoom = false;
    public static boolean isBigroom = false;
    public static boolean isShareFile = false;
    public static boolean isShareScreen = false;
    public static boolean isPossibleSpeak = true; // 是否全体禁言 false禁言 true不禁言
    public static boolean isAllNoAudio = false;
    public static boolean fullScreen = false;
    public static boolean isPause = false;
    public static boolean isgroupRoomBegin = false;
    public static boolean isParentRoomLecture = false; // 是否有老师在全体（双师大堂）

    //=====以下消息与Activity回话有关,需要Activity退出而消息却来的很多,所以要暂存起来,这样再迭代
    public static FixedLengthArrayList<MessageBean> messages = new FixedLengthArrayList<MessageBean>(300);//公聊
    /**
     * Created with the list's default constructor, while the public chat list above is given 300.
     */
    public static FixedLengthArrayList<MessageBean> adminMessages = new FixedLengthArrayList<MessageBean>();//私聊
    public static FixedLengthArrayList<MessageBean> myselfMessages = new FixedLengthArrayList<MessageBean>();//最近有关于自己和老师的私聊

    //有视频流的列表
    public static Map<String, RoomUser> videoList = Collections.synchronizedMap(new HashMap<String, RoomUser>());
    /**
     * Keys here are "peerId:cameraId", one entry per camera stream, while videoList keys by peerId
     * alone, so a user publishing two cameras has two entries here and one there.
     */
    public static volatile ConcurrentHashMap<String, RoomUser> mVideoNumbers = new ConcurrentHashMap<>();
    public static volatile String mSelectedID = "";//踢人时选择的ID
    public static volatile String touserName = "";//发消息用到的touin
    public static volatile  String Pid =null;//抽奖消息唯一标识

    /**
     * Set whenever a role-0 user joins and cleared when any role-0 user leaves, so with two role-0
     * users the field can end up null while one is still in the room.
     */
    public static RoomUser mTeacherUser = null;
    /**
     * Holds events that arrive while isActivityStart is false; additions and the drain in
     * RoomSessionRunnable both lock RoomSession.class, so a drain never interleaves with an add.
     */
    private List<RoomCacheMessage> messageBuffer = Collections.synchronizedList(new ArrayList<RoomCacheMessage>());
    private Context mContext;
    /**
     * Chooses between posting directly and buffering in every callback; set true by onStart and
     * false by onStop.
     */
    private boolean isActivityStart = false;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance; buffered events are delivered on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Created once by onStart and reused; resetInstance removes its pending posts before it drops
     * the handler.
     */
    private Runnable mRoomSessionRunnable;

    /**
     * Must be called before any callback that uses mContext: SPUtils in onLocalUserEvicted and the
     * dialog cases in onPubMsg, which also cast it to Activity.
     */
    public void init(Context context){
        this.mContext = context;

    }

    /**
     * 房间鉴权
     * @param error
     * @param jsonObject
     */
    @Override
    public void onCheckRoom(final int error, Object jsonObject) {
        // The room JSON is converted even on failure, because the theme step below runs for every
        // result.
        JSONObject joRoomSystem = Tools.objectToJsonObject(jsonObject);
        // Room information is stored only when the check succeeds; for a nonzero error RoomInfo
        // keeps whatever it held.
        if (error == 0) {
            RoomInfo.getInstance().setRoomInformation(joRoomSystem);
        }
        // The join result is reported only from the skin-load callback, so RoomClient learns the
        // outcome, success or failure, after the theme has finished loading.
        CHThemeManager.getInstance().setThemeSkin(joRoomSystem, new CHThemeListener() {
            @Override
            public void onLoadSkinFinish() {
                RoomClient.getInstance().joinRoomcallBack(error);
            }
        });
    }

    /**
     * 同步服务器时间戳观察者
     * @param ts
     */
    @Override
    public void onServerTime(long ts) {
        //当前用户设备时间
        long localTime = System.currentTimeMillis()/1000;
        //与服务器时间之差(单位:秒)
        RoomOperation.diffTime = localTime - ts;
    }

    /**
     * 当前连接状态观察者
     * @param state 当前连接的状态
     *               CHNetworkTypeInvalid 无效的
     *               CHNetworkTypeConnecting 连接中..
     *               CHNetworkTypeConnectionFailed 连接超时失败
     *               CHNetworkTypeConnectioned 已经连接上
     *               CHNetworkTypeReconnecting 中断进行重新连接
     */
    @Override
    public void onConnectionStateChanged(int state) {
        // State 4 is treated as connection failure, and all per-room statics are cleared before
        // the event is posted or buffered.
        if (state == 4){//连接失败
            release();
        }

        // onStart posts the buffer drain to mHandler, so the drain runs later; the direct post
        // below is made before any buffered events are delivered.
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(33,state);
        } else {
            addMessageToBuffer(33, state);
        }
    }

    /**
     * 正式加入房间成功——以后可以发布和订阅
     */
    @Override
    public void onJoinChannelSuccess() {
        // Marks the room as joined before listeners hear of it, so any listener that reads
        // isInRoom sees true.
        isInRoom = true;
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(1);
        } else {
            addMessageToBuffer(1);
        }
    }

    /**
     * 退出房间——重连状态在 LOSTCONNECTION 中
     */
    @Override
    public void onLeaveChannel() {
        // Room information and room variables are cleared before release, so both are already
        // empty when the leave event reaches listeners.
        RoomInfo.getInstance().cancellRoomInformation();
        RoomVariable.getInstance().resetRoomVariable();
        release();
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(2);
        } else {
            addMessageToBuffer(2);
        }
    }

    /**
     * 网络连接断开
     */
    @Override
    public void onConnectionLost() {
        release();
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(24);
        } else {
            addMessageToBuffer(24);
        }
    }

    /**
     * 错误通知
     *
     * @param err 错误码
     * @param msg 错误信息
     */
    @Override
    public void onError(int err, String msg) {
        // Any nonzero error is also reported as the join result through the same path onCheckRoom
        // uses.
        if(err != 0) {
            RoomClient.getInstance().joinRoomcallBack(err);
        }
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(3, err, msg);
        } else {
            addMessageToBuffer(3, err, msg);
        }
    }

    /**
     * 用户加入房间
     * @param user
     * @param inList
     */
    @Override
    public void onUserJoined(RoomUser user, boolean inList) {
        // A null user is dropped completely: no notification is posted and nothing is buffered.
        if(user == null){
            return;
        }
        if(user.role == 0){
            mTeacherUser  = user;
        }
        // inList 是否为初始化进入房间时罗列的用户, 从双师大堂返回补单,老师端需要将其踢出
        if(inList && user.role != 4 && user.role == 0
                && RoomInfo.getInstance().getMySelfRole() == 0) {
            // 老师进入时,原老师照样被踢出
            CHRoomInterface.getInstance().evictUser(user.peerId,0);
        }

        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(5, user, inList);
        } else {
            addMessageToBuffer(5, user, inList);
        }
    }

    /**
     * 用户离开房间
     * @param user
     */
    @Override
    public void onUserLeft(RoomUser user) {
        // Any role-0 user leaving clears mTeacherUser, whether or not it was the one stored.
        if(user != null && user.role == 0) {
            mTeacherUser =  null;
        }
        // Removing by peerId drops the user from videoList only; their "peerId:cameraId" entries
        // in mVideoNumbers stay until a publishstate or remote video change removes them.
        if(videoList != null && user != null && videoList.size() > 0){
            videoList.remove(user.peerId);
        }

        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(6, user);
        } else {
            addMessageToBuffer(6, user);
        }
    }

    /**
     * 设置属性
     * @param user
     * @param changedProperties
     * @param fromId
     */
    @Override
    public void onSetProperty(RoomUser user,  Map<String, Object> changedProperties, String fromId) {
        // Video bookkeeping is updated before listeners run, so videoList and mVideoNumbers
        // already reflect the new publishstate when key 7 is delivered.
        acceptPublishMsg(user,  changedProperties);
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(7, user,changedProperties,fromId);
        } else {
            addMessageToBuffer(7, user,changedProperties,fromId);
        }
    }

    /**
     * Only the "publishstate" key of the changed properties has an effect; the user's current
     * publishstate field, not the map value, decides whether entries are added or removed.
     */
    private void acceptPublishMsg(RoomUser roomUser, Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            //获取到属性
            String attName = entry.getKey();
            switch (attName) {
                case "publishstate":
                    // Per-camera entries are kept only for the local user. For example, if self
                    // has peerId u1 with cameras c1 and c2 and publishstate 1, "u1:c1" and "u1:c2"
                    // are added; with publishstate 0 both are removed.
                    RoomUser myself = CHRoomInterface.getInstance().getMySelf();
                    if (myself != null && myself.peerId.equals(roomUser.peerId)) {
                        int count = roomUser.mCameraInfos.size();
                        if (count > 0) {
                            Iterator<String> iterator = roomUser.mCameraInfos.keySet().iterator();
                            while (iterator.hasNext()) {
                                String camera_id = iterator.next();
                                String videoId = roomUser.peerId + ":" + camera_id;
                                if (roomUser.publishstate == 0) {//代表无视频
                                    if (mVideoNumbers.containsKey(videoId)) {
                                        mVideoNumbers.remove(videoId);
                                    }
                                } else {
                                    if (!mVideoNumbers.containsKey(videoId)) {
                                        mVideoNumbers.put(videoId, roomUser);
                                    }
                                }
                            }
                        }
                    }
                    // For any user, including self, videoList holds one entry per peerId while
                    // publishstate is nonzero.
                    if (videoList == null || roomUser == null) {
                        break;
                    }
                    if (roomUser.publishstate == 0) {//代表无图像
                        if (videoList.containsKey(roomUser.peerId)) {
                            videoList.remove(roomUser.peerId);
                        }
                    } else {
                        if (!videoList.containsKey(roomUser.peerId)) {
                            videoList.put(roomUser.peerId, roomUser);
                        }
                    }
                    break;
                default://其他属性不处理
                    break;

            }
        }
    }

    /**
     * 远端视频状态更改
     * @param peerId 用户id
     * @param videoType 3:摄像头  6:屏幕
     * @param ID 视频流id
     * @param streamID 流ID
     * @param state 远端视频的状态
     *               1 正在接收远端视频
     *               0 远端视频停止发送
     * @param reason 远端视频的状态改变的原因
     */
    @Override
    public void onRemoteVideoStateChanged(String peerId, int videoType, String ID, String streamID, int state, int reason) {
        // For screen-share streams (type 6), state 0 clears isShareScreen and state 1 sets it; any
        // other state leaves it unchanged.
        if (videoType == 6){//屏幕共享
            if (state == 0){
                isShareScreen = false;
            }else if (state == 1){
                isShareScreen = true;
            }
        }

        if (videoType == 3){//摄像头
            RoomUser roomUser = CHRoomInterface.getInstance().getUser(peerId);
            // Camera streams are tracked only when the ID is among the user's mCameraIds. A stream
            // ID the user does not list, or an unknown peerId, leaves mVideoNumbers untouched,
            // although the event is still forwarded.
            if (roomUser != null && roomUser.mCameraIds.contains(ID)){
                String videoId = peerId+":"+ID;
                if (state == 1) {//有视频
                    if (!mVideoNumbers.containsKey(videoId)) {
                        mVideoNumbers.put(videoId, roomUser);
                    }
                } else if (state == 0) {//无视频
                    if (mVideoNumbers.containsKey(videoId)) {
                        mVideoNumbers.remove(videoId);
                    }
                }
            }
        }

        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(14, peerId,videoType,ID,streamID,state,reason);
        } else {
            addMessageToBuffer(14, peerId,videoType,ID,streamID,state,reason);
        }
    }

    /**
     * 本地视频状态更改
     * @param state 表示本地视频的状态。
     * @param reason 表示本地视频状态信息的具体描述。
     */
    @Override
    public void onLocalVideoStateChanged(int state, int reason) { }

    /**
     * 远端音频状态更改回调
     * @param peerId 用户id
     * @param state 远端音频状态
     * @param reason 状态改变的原因
     */
    @Override
    public void onRemoteAudioStateChanged(String peerId, int state, int reason) {
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(16,peerId,state, reason);
        } else {
            addMessageToBuffer(16,peerId,state,reason);
        }
    }

    /**
     * 本地音频状态
     * @param state 表示本地音频的状态
     * @param reason 表示本地音频状态信息的具体描述。
     */
    @Override
    public void onLocalAudioStateChanged(int state, int reason) {
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(17,state,reason);
        } else {
            addMessageToBuffer(17,state,reason);
        }
    }

    /**
     * 接收聊天信息
     * @param user 用户信息
     * @param textMsg  聊天内容
     * @param extraData  附加数据
     */
    @Override
    public void onChatMessageArrival(RoomUser user, String textMsg, String extraData) {
        // Chat messages change no shared state here; they are only forwarded or buffered under key
        // 10.
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(10, user,textMsg,extraData);
        } else {
            addMessageToBuffer(10, user,textMsg,extraData);
        }
    }

    /**
     * 接收PubMsg 用于观察后来新广播过来消息
     * @param msgId 消息的id
     * @param msgName 消息的名称
     * @param fromId 触发消息的用户的id
     * @param toId 消息的接收者
     * @param data 消息的内容
     * @param associatedUserId 消息关联的id
     * @param associatedMsgId 上一条消息的id
     * @param ts 消息发生的时间
     * @param seq
     * @param extraData
     * @param isEarlier
     */
    @Override
    public void onPubMsg(final String msgId, String msgName, String fromId, String toId, final String data, String associatedUserId, String associatedMsgId, long ts, long seq,  String extraData, boolean isEarlier) {
        // Known message names update static flags first; every message, known or not, is forwarded
        // under key 11 after the switch.
        switch (msgName){
            case "ClassBegin"://上课
                isClassBegin = true;
                // The message timestamp is stored as the class start time, and the UpdateTime
                // handler measures elapsed time from it.
                RoomOperation.classStartTime = ts;

                // Publishes an UpdateTime message with the local peerId; when it comes back
                // through onPubMsg its ts becomes serviceTime.
                RoomUser rc = CHRoomInterface.getInstance().getMySelf();
                if (rc != null)
                {
                    CHRoomInterface.getInstance().pubMsg("UpdateTime","UpdateTime",rc.peerId,"",false,null,null);
                }
                JSONObject jsonObject = Tools.objectToJsonObject(data);
                // In a group room, live begin fires only when the data has "groupOver" set to
                // false; if the key is missing or true, onLiveBegin is not called. Outside group
                // rooms it always fires.
                if (RoomInfo.getInstance().isGroup()){//判断是否是分组房间
                    if (jsonObject.has("groupOver")){//是 看是否是中途加入
                        if (!jsonObject.optBoolean("groupOver")){//false 正常开课切为直播
                            RoomClient.getInstance().onLiveBegin(RoomInfo.getInstance().getRoomType());
                        }
                    }
                }else {//普通直播
                    RoomClient.getInstance().onLiveBegin(RoomInfo.getInstance().getRoomType());
                }
                break;
            case "BigRoom":
                isBigroom = true;
                break;
            case "UpdateTime":
                // Elapsed class time is serviceTime minus classStartTime. For example, a
                // ClassBegin ts of 1000 and an UpdateTime ts of 1600 give localTime 600, in the
                // same units as ts. Before ClassBegin the message is ignored.
                if(isClassBegin) {
                    RoomOperation.serviceTime = ts;
                    RoomOperation.localTime = RoomOperation.serviceTime - RoomOperation.classStartTime;
                }
                break;
            case "LiveAllNoChatSpeaking":
                // Mute-all is set before _possibleSpeak runs, so a role-2 local user gets
                // disablechat true.
                isPossibleSpeak = false;
                _possibleSpeak();
                break;
            case "FullScreen":
                fullScreen = true;
                break;
            //准备结束提示
            case "Notice_PrepareRoomEnd":
                // mContext is cast to Activity and the dialog is shown through runOnUiThread,
                // because Android dialogs must be shown on the UI thread; a non-Activity context
                // would throw ClassCastException here.
                if (mContext != null){
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //提示房间即将结束
                            DialogTool.showRoomEndTipsDialog(mContext,msgId,data);
                        }
                    });
                }
                break;
            //窗口事件---中途退出
            case "Notice_EvictAllRoomUser":
                if (mContext != null){
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //提示房间结束
                            DialogTool.showRoomEndDialog(mContext,msgId,data);
                        }
                    });
                }
                break;
            case "LiveAllNoAudio"://全体静音
                isAllNoAudio = true;
                break;
            case "GroupRoomBegin":
                isgroupRoomBegin = true;
                break;
            case "ClientNotice_ParentRoomLecture":
                isParentRoomLecture = true;
                break;
        }
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(11, msgId,msgName,fromId,toId,data,associatedUserId,associatedMsgId,ts,seq,extraData,isEarlier);
        } else {
            addMessageToBuffer(11, msgId,msgName,fromId,toId,data,associatedUserId,associatedMsgId,ts,seq,extraData,isEarlier);
        }
    }

    /**
     * 删除PubMsg 用于观察后来新删除广播过来消息
     * @param msgId 删除的消息的id
     * @param msgName 删除的那条消息的名称
     * @param fromId 触发消息的用户的id
     * @param toId 消息的接收者
     * @param associatedUserId 消息关联的用户的id
     * @param associatedMsgId 上一条消息的id
     * @param ts 消息发生的时间
     * @param seq
     * @param extraData
     */
    @Override
    public void onDelMsg(String msgId, String msgName, String fromId, String toId, String associatedUserId, String associatedMsgId, long ts, long seq, String extraData) {
        // Each case undoes the flag set by the matching onPubMsg case; deleted messages with any
        // other name change only what listeners do with key 12.
        switch (msgName){
            case "ClassBegin":
                isClassBegin = false;
                // Zeroing localTime before onLiveDismiss means elapsed time reads 0 once the class
                // ends; classStartTime keeps its old value until the next ClassBegin.
                RoomOperation.localTime = 0;
                RoomClient.getInstance().onLiveDismiss(RoomInfo.getInstance().getRoomType());
                break;
            case "LiveAllNoChatSpeaking":
                isPossibleSpeak = true;
                _possibleSpeak();
                break;
            case "FullScreen":
                fullScreen = false;
                break;
            case "LiveAllNoAudio":
                isAllNoAudio = false;
                break;
            case "GroupRoomBegin":
                isgroupRoomBegin = false;
                break;
            case "ClientNotice_ParentRoomLecture":
                isParentRoomLecture = false;
                break;
        }
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(12, msgId,msgName,fromId,toId,associatedUserId,associatedMsgId,ts,seq,extraData);
        } else {
            addMessageToBuffer(12, msgId,msgName,fromId,toId,associatedUserId,associatedMsgId,ts,seq,extraData);
        }
    }


    /**
     *
     * @param peerId -- 用户ID
     * @param videoType -- 流类型
     * @param ID          -- 视频流ID
     * @param streamID    -- 合流ID
     * @param state -- 推流状态
     * @param errInfo -- 正在推流的视频流信息 JSON 格式
     */
    @Override
    public void onInjectStreamStatus(String peerId, int videoType, String ID, String streamID, int state, String errInfo) {
        // For state 0, the "isVideo" field of the JSON decides which flag is set. For example,
        // {"isVideo":true} sets isPublishMp4, and a missing field sets isPublishMp3. Empty or
        // unparsable info sets neither flag, and the event is still posted.
        if (state == 0){//推流成功
            if (!TextUtils.isEmpty(errInfo)){
                try {
                    JSONObject jsonObject = new JSONObject(errInfo);
                    if (jsonObject.optBoolean("isVideo")){
                        isPublishMp4 = true;
                    }else {
                        isPublishMp3 = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (state == 4){//停止
            // On state 4 the "url" field is passed to MediaUtil.removeMediaUrl. Both publish flags
            // are cleared even when errInfo is empty or fails to parse.
            if (!TextUtils.isEmpty(errInfo)){
                try {
                    JSONObject jsonObject = new JSONObject(errInfo);
                    String url = Tools.optString(jsonObject,"url");
                    MediaUtil.removeMediaUrl(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            isPublishMp4 = false;
            isPublishMp3 = false;
        }else if(state == 9){
            isPause = true;
        }else if(state == 10){
            isPause = false;
        }

        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(18, peerId,videoType,ID,streamID,state,errInfo);
        } else {
            addMessageToBuffer(18,peerId,videoType,ID,streamID,state,errInfo);
        }
    }


    /**
     * @param peerId --用户id
     * @param videoType -- 流类型
     * @param ID -- 视频流ID
     * @param streamID -- 合流ID
     * @param time --推流的进度
     */
    @Override
    public void onInjectStreamPosition(String peerId, int videoType, String ID, String streamID, long time) {
        if (isActivityStart) {
            onStart();
            NoticeManager.getInstance().postNotificationName(19, peerId,videoType, ID, streamID, time);
        } else {
            addMessageToBuffer(19, peerId, videoType,ID, streamID, time);
        }
    }

    /**
     * 文件播放状态改变时触发此回调
     * @param mediaFileID -- 播放媒体文件的ID
     * @param state -- 媒体状态
     * @param errInfo -- 错误信息
     */
    @Override
    public void onMovieStateChanged(String mediaFileID, int state, int errInfo){
        if (isActivityStart) {
            onStart();
            NoticeManager.getInstance().postNotificationName(40, mediaFileID, state, errInfo);
        } else {
            addMessageToBuffer(40, mediaFileID, state, errInfo);
        }
    }


    /**
     * 报告视频文件播放进度
     * @param mediaFileID -- 播放的媒体文件ID
     * @param pos -- 当前进度位置
     * @param total -- 总长度
     */
    @Override
    public void onMovieProgress(String mediaFileID, long pos, long total){
        if (isActivityStart) {
            onStart();
            NoticeManager.getInstance().postNotificationName(41, mediaFileID, pos, total);
        } else {
            addMessageToBuffer(41, mediaFileID, pos, total);
        }
    }

    /**
     * 报告麦克风与扬声器的音量
     * @param peerId  用户id
     * @param volume  音量值
     */
    @Override
    public void onAudioVolumeIndication(String peerId, int volume) {
        // Volume indications skip the buffer: they are posted whether or not an activity is
        // started and are never replayed.
        NoticeManager.getInstance().postNotificationName(21, peerId, volume);
    }


    /**
     * 在播放第一帧视频帧时触发
     * @param mediaFileID- 播放的媒体文件ID
     * @param mediaPath  - 播放的本地媒体路径
     * @param width-  视频宽度
     * @param height-  视频高度
     */
    @Override
    public void onFirstMovieFrame(String mediaFileID, String mediaPath, int width, int height){
        if (isActivityStart) {
            onStart();
            NoticeManager.getInstance().postNotificationName(42, mediaFileID, mediaPath, width, height);
        } else {
            addMessageToBuffer(42, mediaFileID, mediaPath, width, height);
        }
    }

    /**
     * 首帧显示远程流回调
     * @param userID -- 用户ID
     * @param videoType --流类型
     * @param deviceID -- 视频源ID
     * @param ID -- 流ID
     * @param width -- 视频宽度
     * @param height -- 视频高度
     */
    @Override
    public void onFirstRemoteVideoFrame(String userID, int videoType, String deviceID, String ID, int width, int height)
    {
        if (isActivityStart) {
            onStart();
            NoticeManager.getInstance().postNotificationName(23, userID, videoType, deviceID, ID, width, height);
        } else {
            addMessageToBuffer(23, userID, videoType, deviceID, ID, width, height);
        }
    }

    /**
     * 首帧显示本地流回调
     * @param deviceID --设备ID
     * @param width --视频宽度
     * @param height --视频高度
     */
    @Override
    public void onFirstLocalVideoFrame(String deviceID, int width, int height) {
        if (isActivityStart) {
            onStart();
            NoticeManager.getInstance().postNotificationName(22, deviceID, width, height);
        } else {
            addMessageToBuffer(22, deviceID, width, height);
        }
    }

    /**
     * 被踢出房间
     * @param reason -- 被踢出房间的原因，1 重复登录
     */
    @Override
    public void onLocalUserEvicted(int reason)
    {
        // Only reason 1 records the room serial and current time under the "KickOutPersonInfo"
        // preferences, which needs mContext set by init.
        if(reason == 1) {
            SPUtils.put(mContext, "KickOutPersonInfo", "RoomNumber", RoomInfo.getInstance().getSerial());
            SPUtils.put(mContext, "KickOutPersonInfo", "Time", System.currentTimeMillis());
        }
        // Reason 1 maps to Kickout_Repeat and every other reason to Kickout_ChairmanKickout before
        // the event is posted.
        RoomClient.getInstance().onLocalUserEvicted(reason == 1 ? RoomVariable.Kickout_Repeat:RoomVariable.Kickout_ChairmanKickout);
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(9, reason);
        } else {
            addMessageToBuffer(9, reason);
        }
    }

    @Override
    public void onRejoinChannelSuccess(){
        isInRoom = true;
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(4);
        } else {
            addMessageToBuffer(4);
        }
    }
    /**
     * Follows the same post-or-buffer pattern as the observer callbacks, under key 35.
     */
    public void onGetRoomUsersBack(int rc, ArrayList<RoomUser> list) {
        if(isActivityStart){
            onStart();
            NoticeManager.getInstance().postNotificationName(35, rc, list);
        } else {
            addMessageToBuffer(35, rc, list);
        }
    }

    // 学生端同步全体禁言状态
    private void _possibleSpeak() {
        // With no local user the property is not sent; it is next applied when mute-all changes
        // again.
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }
        // Only a role-2 local user updates its own "disablechat" property, sent to __all and set
        // to the inverse of isPossibleSpeak.
        if (mySelf.role == 2){
            CHRoomInterface.getInstance().changeUserProperty(mySelf.peerId,MsgType.__all.name(),"disablechat",!isPossibleSpeak);
        }
    }

    public void onStart(){
        // Every live callback calls this, so a drain is posted for each event; after the first
        // drain empties the buffer, later ones find nothing to deliver.
        isActivityStart = true;
        if(mRoomSessionRunnable == null) {
            mRoomSessionRunnable = new RoomSessionRunnable();
        }
        if(mHandler != null) {
            // After resetInstance nulls mHandler, this instance only sets the flag, and anything
            // still buffered is never delivered.
            mHandler.post(mRoomSessionRunnable);
        }
    }
    /**
     * Events buffered before this call are discarded. Later events are buffered until the next
     * onStart. The mute-all flag stays as it is until the room is left (release).
     */
    public void onStop(){
        // The flag is cleared before the buffer is emptied, so new events go into the buffer from
        // then on.
        isActivityStart = false;
        messageBuffer.clear();
    }


    /**
     * 将消息加入消息队列中
     * @param key 消息标识
     * @param objects 消息附带参数
     */
    private void addMessageToBuffer(int key, Object... objects){
        // Locks the same class monitor as the drain, so an event added during a drain waits and is
        // delivered by the next posted run.
        synchronized (RoomSession.class) {
            if(messageBuffer != null) {
                RoomCacheMessage roomCacheMessage = new RoomCacheMessage();
                roomCacheMessage.setKey(key);
                roomCacheMessage.setObjects(objects);
                messageBuffer.add(roomCacheMessage);
            }
        }
    }

    /**
     * Lazy singleton guarded by the class monitor, so concurrent first calls create one instance.
     */
    public static RoomSession getInstance() {
        synchronized (RoomSession.class) {
            if(mInstance == null) {
                mInstance = new RoomSession();
            }
            return mInstance;
        }
    }

    /**
     * Clears room state, cancels pending drains and drops the handler, context and static
     * instance; callers must call getInstance and init again before reusing a session.
     */
    public void resetInstance() {
        release();
        if(mHandler != null) {
            // Pending drain posts are removed before the handler is dropped, so no queued run
            // fires on a reset session.
            mHandler.removeCallbacks(mRoomSessionRunnable);
            mHandler = null;
        }
        if(mContext != null){
            mContext = null;
        }
        if(mInstance != null){
            mInstance = null;
        }
    }

    /**
     * Resets the per-room flags, the mute-all flag to true, and empties the chat and video
     * collections. isAllNoAudio, fullScreen and mTeacherUser are left as they are.
     */
    public void release() {
        // isPossibleSpeak goes back to true, the value that means speaking is allowed, so a new
        // room starts unmuted.
        isPossibleSpeak = true;
        mSelectedID = "";
        touserName = "";
        Pid = null;
        isPause = false;
        isClassBegin = false;
        isgroupRoomBegin = false;
        isPublishMp3 = false;
        isPublishMp4 = false;
        isShareFile = false;
        isShareScreen = false;
        isInRoom = false;
        isBigroom = false;
        isParentRoomLecture = false;
        // The null checks never fail here, because none of these fields is assigned anywhere
        // except at declaration.
        if(videoList != null) {
            videoList.clear();
        }
        if(mVideoNumbers != null) {
            mVideoNumbers.clear();
        }
        if(messages != null) {
            messages.clear();
        }
        if(adminMessages != null) {
            adminMessages.clear();
        }
        if(myselfMessages != null) {
            myselfMessages.clear();
        }
    }


    /**
     * Drains messageBuffer on mHandler's thread, posting each cached key with its stored argument
     * array in the order the events arrived.
     */
    private class RoomSessionRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (RoomSession.class) {
                Iterator<RoomCacheMessage> ir = messageBuffer.iterator();
                RoomCacheMessage roomCacheMessage;
                while (ir.hasNext()){
                    roomCacheMessage = ir.next();
                    // Each entry is removed before it is posted, so an entry is delivered at most
                    // once even if a later drain runs.
                    ir.remove();
                    NoticeManager.getInstance().postNotificationName(roomCacheMessage.getKey(), roomCacheMessage.getObjects());
                }
            }
        }
    }
}
