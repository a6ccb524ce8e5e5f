/*
 * Abstract base for room screens: onCreate sets the subclass layout, reads screen size and aspect
 * ratios, sizes the room through ClassSizeInfo, then lets the subclass build its UI before notch
 * and keyboard handling are wired up. It also starts the room session, creates a wake lock, sets
 * call volume and registers phone-state and locale receivers. NoticeManager notifications are
 * observed between onStart and onStop; didReceivedNotification unpacks their positional arguments
 * by numeric id on the UI thread and forwards them to hook methods that are empty unless a
 * subclass overrides them. onDestroy unregisters the receivers and resets a long list of shared
 * singletons.
 */
package com.daldatia.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;

import gardavex.bean.RoomUser;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.daldatia.common.RoomVariable;
import com.daldatia.manage.NoticeName;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SetRoomInfo;
import com.daldatia.popupwindow.AnswerPopupWindow;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.popupwindow.DicePopupWindow;
import com.daldatia.popupwindow.FilePopupWindow;
import com.daldatia.popupwindow.HandPopupWindow;
import com.daldatia.popupwindow.ResponderPopupWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.popupwindow.TimerRoomPopupWindow;
import com.daldatia.popupwindow.VideoPollPopupWindow;
import com.daldatia.receiver.ReceiverLanguage;
import com.daldatia.receiver.ReceiverMgr;
import com.daldatia.utils.TextResourceUtil;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.theme.CHThemeManager;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.OnShowPageListener;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.NoticeManager;
import com.ralvovo.manage.WBSession;
import com.ralvovo.utils.ScreenUtils;
import com.ralvovo.utils.SoftKeyBoardListener;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseActivityCH extends BaseActivity implements NoticeManager.NotificationCenterDelegate, OnShowPageListener {
    /**
     * 宽高比
     */
    public int mWidRatio = 4;
    public int wHidRatio = 3;
    public static final String B_PHONE_STATE = "android.intent.action.PHONE_STATE";
    //刘海屏幕
    public int mNotchSize;
    public Boolean isNotchScreen = false;
    public int mSelectImageType = -1;
    public AudioManager mAudioManager;
    public ReceiverMgr mReceiverMgr;
    /**
     * Screen size in pixels from ScreenUtils, with index 0 as width and index 1 as height.
     */
    public int mWid;
    public int wHid;
    public ReceiverLanguage mReceiverLanguage;
    /**
     * Acquired in onStart and released in onStop.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initUI so the subclass can look up its views.
        setContentView(setLayoutResourceID());
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        int[] sizes = ScreenUtils.getInstance().getScreenSize();
        mWid = sizes[0];
        wHid = sizes[1];
        mWidRatio = RoomInfo.getInstance().getWid_ratio();
        wHidRatio = RoomInfo.getInstance().getHid_ratio();
        // Sizes the room with no notch offset; initDisplayInNotch sizes it again if a notch is
        // found.
        initRoom(0);
        initUI();
        // Runs after initUI so that updateViewBecauseNotch can adjust views the subclass has
        // already created.
        initDisplayInNotch();
        initSoftKeyBoard();

        RoomSession.getInstance().init(this);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = powerManager
                .newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the voice-call stream to volume index 1; flags 0 shows no volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);

        // 广播集合
        registerBroadcast();
    }

    public abstract void initUI();

    public abstract int setLayoutResourceID();

    private void initRoom(int size) {
        // size is passed on as the notch size: 0 on the first call, and mNotchSize after a notch
        // is detected.
        ClassSizeInfo.getInstance().initRoom(this, RoomInfo.getInstance().isOneToOne(), mWid, wHid,
                mWidRatio, wHidRatio,size);
    }

    private void initSoftKeyBoard() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                onKeyBoardHeight(height);
            }

            @Override
            public void keyBoardHide(int height) {
                // A hidden keyboard always reports height 0 to subclasses, whatever height the
                // listener passes in.
                onKeyBoardHeight(0);
            }
        });
    }

    protected void initDisplayInNotch() {
        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                if (notchScreenInfo.hasNotch) {
                    // Each rectangle overwrites the last, so the final rect's right edge wins;
                    // rects ending at 80 and then 120 leave 120.
                    for (Rect rect : notchScreenInfo.notchRects) {
                        mNotchSize = rect.right;
                    }
                }
                // Only a nonzero size counts, so a reported notch whose rectangles all end at 0 is
                // treated as no notch.
                if (mNotchSize != 0) {
                    isNotchScreen = true;
                    ScreenUtils.getInstance().setHeightOfLiuHaiping(mNotchSize);
                    initRoom(mNotchSize);
                    updateViewBecauseNotch();
                }
            }
        });
    }

    public String getStrings(int resId) {
        return TextResourceUtil.getStrings(this, resId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on start and removed in onStop, so notifications reach this activity only
        // while it is started.
        NoticeManager.getInstance().addObserver(this, NoticeName.noticeNames); //初始化通知中心
        RoomSession.getInstance().onStart();
        WBSession.getInstance().initWhiteSucess();
        // Acquired without a timeout; onStop releases it, guarded by isHeld.
        mWakeLock.acquire();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 释放唤醒锁
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        // The room session is stopped before the observer is removed, the reverse of the order
        // used in onStart.
        RoomSession.getInstance().onStop();
        NoticeManager.getInstance().removeObserver(this);
    }

    private void registerBroadcast() {
        mReceiverLanguage = new ReceiverLanguage();
        mReceiverMgr = new ReceiverMgr();
        IntentFilter intentFilter = new IntentFilter();
        // One filter carries both the phone-state and locale-changed actions and is given to both
        // receivers, so each receiver gets both kinds of broadcast; the maximum priority applies
        // to ordered broadcasts.
        intentFilter.addAction(B_PHONE_STATE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mReceiverLanguage, intentFilter);
        registerReceiver(mReceiverMgr, intentFilter);
    }

    private void unregisterBroadcast() {
        // Receivers are registered in onCreate and unregistered here from onDestroy.
        if (mReceiverMgr != null) {
            unregisterReceiver(mReceiverMgr);
        }
        if (mReceiverLanguage != null) {
            unregisterReceiver(mReceiverLanguage);
        }
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // A null args array drops the notification entirely, even for ids such as 1, 2 and 24 that
        // read no arguments.
        if (args == null) {
            return;
        }
        // Handlers touch views, so dispatch is posted to the UI thread; id and args are final so
        // the Runnable can capture them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 1://进入房间成功时通知
                        // Room information is applied before the subclass hook runs.
                        SetRoomInfo.getInstance().setRoomInformation(BaseActivityCH.this);
                        onJoinChannelSuccess();
                        break;
                    case 2://退出房间成功通知
                        onLeaveChannel();
                        break;
                    case 3://房间错误
                        int error = (int) args[0];
                        String message = (String) args[1];
                        break;
                    case 9:
                        int changeState = (int) args[0];
                        break;
                    case 4://断线重连成功
                        // A successful reconnect hides the reconnect overlay and then reuses the
                        // join-success path.
                        ShowOrHideReconnect(false);
                        onJoinChannelSuccess();
                        break;
                    case 5://用户进入
                        // Arguments are read by position and cast directly, so a wrong type throws
                        // ClassCastException and an array that is too short throws
                        // ArrayIndexOutOfBoundsException.
                        RoomUser roomUserJoin = ((RoomUser) args[0]);
                        boolean inListUser = ((boolean) args[1]);
                        onUserJoined(roomUserJoin, inListUser);
                        break;
                    case 6://用户离开
                        RoomUser roomUser = ((RoomUser) args[0]);
                        onUserLeft(roomUser);
                        break;
                    case 7://用户属性改变
                        RoomUser mainRoomUser = (RoomUser) args[0];
                        Map<String, Object> map = (Map) args[1];
                        String id = ((String) args[2]);
                        onSetProperty(mainRoomUser, map, id);
                        break;
                    case 10: //收到聊天消息时通知
                        RoomUser user = ((RoomUser) args[0]);
                        String textMsg = ((String) args[1]);
                        String userextension = ((String) args[2]);
                        onChatMessageArrival(user, textMsg, userextension);
                        break;
                    case 11://推送消息信息通知
                        String msgID = ((String) args[0]);//消息id
                        String name = ((String) args[1]);//命令名称
                        String idPub = ((String) args[2]);//pub人 Id
                        // Indices 3, 5 and 6 are skipped, yet args must hold at least 11 entries;
                        // ts and eventTs must arrive as Long, since unboxing an Integer to long
                        // here throws.
                        String data1 = ((String) args[4]);
                        long ts = ((long) args[7]);//ts
                        long eventTs = ((long) args[8]);//eventTs
                        String extendsField = ((String) args[9]);//extendsField
                        boolean associatedMsgId = ((boolean) args[10]);
                        onPubMsg(msgID, name, ts, data1, associatedMsgId, idPub, extendsField);
                        break;
                    case 12://删除消息通知
                        String msgId = ((String) args[0]);//id
                        String name2 = ((String) args[1]);
                        // Only index 6 is read for the timestamp, so args must hold at least 7
                        // entries.
                        long eventTs1 = ((long) args[6]);
                        onDelMsg(msgId, name2, eventTs1);
                        break;
                    case 35://刷新用户列表包
                        int roomUserCode = ((int) args[0]);
                        // Unchecked cast; the list's element type is not checked here.
                        ArrayList<RoomUser> roomUserArrayList = (ArrayList<RoomUser>) args[1];
                        onRoomUser(roomUserCode, roomUserArrayList);
                        break;
                    case 33://连接状态改变
                        int state = (int) args[0];
                        onConnectionStateChanged(state);
                        break;
                    case 14: //远端视频流状态改变回调
                        String uid = (String) args[0];
                        int mediaType = (int) args[1];
                        String sourceId = (String) args[2];
                        String streamId = (String) args[3];
                        int state1 = (int) args[4];
                        int reason1 = (int) args[5];
                        onRemoteVideoStateChanged(uid, mediaType, sourceId, streamId, state1, reason1);
                        break;
                    case 15: //本地视频状态改变回调
                        int state2 = (int) args[0];
                        int reason2 = (int) args[1];
                        onLocalVideoStateChanged(state2, reason2);
                        break;
                    case 16: //远端音频状态改变回调
                        String uid3 = (String) args[0];
                        int state3 = (int) args[1];
                        int reason3 = (int) args[2];
                        onRemoteAudioStateChanged(uid3, state3, reason3);
                        break;
                    case 17://本地音频状态改变回调
                        int status4 = (int) args[0];
                        int reason4 = (int) args[1];
                        onLocalAudioStateChanged(status4, reason4);
                        break;
                    case 18://插入流状态回调
                        String uid5 = (String) args[0];
                        int mediaType5 = (int) args[1];
                        String sourceId5 = (String) args[2];
                        String streamId5 = (String) args[3];
                        int status5 = (int) args[4];
                        String attributes5 = (String) args[5];
                        onInjectStreamStatus(uid5, mediaType5, sourceId5, streamId5, status5, attributes5);
                        break;
                    case 19:  // 插入流的当前播放时间回调
                        String uid6 = (String) args[0];
                        int mediaType6 = (int) args[1];
                        String sourceId6 = (String) args[2];
                        String streamId6 = (String) args[3];
                        long pos6 = (long) args[4];
                        onInjectStreamPosition(uid6, mediaType6, sourceId6, streamId6, pos6);
                        break;
                    case 40://文件播放状态改变回调
                        String mediaUrl7 = (String) args[0];
                        int state7 = (int) args[1];
                        int reason7 = (int) args[2];
                        onMovieStateChanged(mediaUrl7, state7, reason7);
                        break;
                    case 21: //音量回调
                        String peerId8 = (String) args[0];
                        int volume8 = (int) args[1];
                        onAudioVolumeIndication(peerId8, volume8);
                        break;
                    case 22://本地视频帧显示回调
                        String sourceId9 = (String) args[0];
                        int width9 = (int) args[1];
                        int height9 = (int) args[2];
                        onFirstLocalVideoFrame(sourceId9, width9, height9);
                        break;
                    case 23://远端首帧视频回调
                        String uid10 = (String) args[0];
                        int mediaType10 = (int) args[1];
                        String sourceId10 = (String) args[2];
                        String streamId10 = (String) args[3];
                        int width10 = (int) args[4];
                        int height10 = (int) args[5];
                        onFirstRemoteVideoFrame(uid10, mediaType10, sourceId10, streamId10, width10, height10);
                        break;
                    case 24://连接断开
                        onConnectionLost();
                        break;
                }
            }
        });
    }

    /**
     * The hook methods below do nothing by default; subclasses override the ones they need.
     */
    public void onConnectionStateChanged(int state) {

    }

    public void onRemoteVideoStateChanged(String uid, int mediaType, String sourceId, String streamId,
                                             int state, int reason) {
    }

    public void onLocalVideoStateChanged(int state, int reason) {
    }

    public void onRemoteAudioStateChanged(String uid, int state, int reason) {
    }

    public void onLocalAudioStateChanged(int state, int reason) {
    }

    public void onMovieStateChanged(String mediaUrl, int state, int reason) {
    }

    public void onRoomUser(int code, ArrayList<RoomUser> users) {
        // Only code 0 refreshes the roster's big-room list; every other code is ignored unless a
        // subclass overrides this method.
        switch (code) {
            case 0:
                //学生们
                RosterPopupWindow.getInstance().refreshBigRoomList(users);
                break;
        }
    }

    public void onFirstRemoteVideoFrame(String uid, int mediaType, String sourceId, String streamId,
                                           int width, int height) {
    }

    public void onFirstLocalVideoFrame(String sourceId, int width, int height) {
    }

    public void onAudioVolumeIndication(String tid, int volume) {
    }

    public void onInjectStreamStatus(String id, int mediaType, String sourceId, String streamId,
                                        int status, String attributes) {

    }

    public void onInjectStreamPosition(String id, int mediaType, String sourceId, String streamId, long pos) {

    }

    public void onDelMsg(String id, String name, long ts) {

    }

    public void onPubMsg(String msgID, String name, long ts, String data, boolean associatedMsgID, String idPub, String extendsField) {

    }

    public void onChatMessageArrival(RoomUser user, String textMsg, String userextension) {

    }

    public void onSetProperty(RoomUser roomUser, Map<String, Object> map, String id) {

    }

    public void onUserLeft(RoomUser roomUser) {

    }

    public void onUserJoined(RoomUser roomUser, boolean inListUser) {

    }

    public void onConnectionLost() {

    }

    public void onLeaveChannel() {
    }


    public void onJoinChannelSuccess() {
    }

    /**
     * Called only after a nonzero notch size was found and the room was re-sized with it.
     */
    public void updateViewBecauseNotch() {
    }

    /**
     * Receives the keyboard height while the keyboard is shown and 0 when it hides.
     */
    public void onKeyBoardHeight(int height) {

    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first and cancels the BaseActivity timer; the receivers are
        // unregistered next, and then the singletons are reset so the next room starts from fresh
        // shared state.
        super.onDestroy();
        unregisterBroadcast();
        RoomVariable.getInstance().resetInstance();
        RoomInfo.getInstance().resetInstance();
        RoomOperation.getInstance().resetInstance();
        CHThemeManager.getInstance().resetInstance();
        DicePopupWindow.getInstance().resetInstance();
        NoticeManager.getInstance().resetInstance();
        RoomSession.getInstance().resetInstance();
        CHToolsPopupWindow.getInstance().resetInstance();
        RosterPopupWindow.getInstance().resetInstance();
        FilePopupWindow.getInstance().resetInstance();
        AnswerPopupWindow.getInstance().resetInstance();
        VideoPollPopupWindow.getInstance().resetInstance();
        HandPopupWindow.getInstance().resetInstance();
        TimerRoomPopupWindow.getInstance().resetInstance();
        ResponderPopupWindow.getInstance().resetInstance();
        BlackboardManager.getInstance().resetInstance();
        MultiWhiteboardManager.getInstance().resetInstance();
        // The whiteboard kit is destroyed rather than reset, unlike the other singletons here.
        GardaVexWhiteBoardKit.getInstance().destroyInstance();
        WBSession.getInstance().resetInstance();
    }

}
