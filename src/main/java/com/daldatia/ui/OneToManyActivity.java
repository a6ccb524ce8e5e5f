/*
 * Drives the classroom screen for a room with many participants: it turns room, RTC and signalling
 * callbacks into changes to a set of per-camera video tiles, the whiteboard, media players and
 * popups. Each tile lives in `videoItems` under a "peerId:sourceId" key, and every change to that
 * map is followed by `do1vsnStudentVideoLayout`, which splits the tiles into moved and unmoved
 * lists and hands them to the layout helper for the current `roomLayoutState`. Published messages
 * arrive in `onPubMsg` and their deletions in `onDelMsg`, and each is routed to a handler. User
 * property changes are routed one key at a time by `onSetProperty`. Zoom, screen share and shared
 * media hide the tile surfaces and show the pop video view instead; `releaseResources` resets all
 * of this state on disconnect, reconnect, leave and destroy.
 */
package com.daldatia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.rtc.RtcEnginePlus;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.daldatia.R;
import com.daldatia.adapter.MessagesAdapter;
import com.daldatia.base.BaseActivityCH;
import com.daldatia.bean.MessageBean;
import com.daldatia.bean.MoveVideoInfo;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.DialogTool;
import com.daldatia.fragment.CHClassMovieFragment;
import com.daldatia.fragment.CHClassVideoFragment;
import com.daldatia.fragment.CHEditLocalVideoFragment;
import com.daldatia.fragment.ScreenFragment;
import com.daldatia.listener.OnWidgetClickListener;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.manage.SetRoomInfo;
import com.daldatia.popupwindow.AnswerPopupWindow;
import com.daldatia.popupwindow.CHChangeLayoutPopupWindow;
import com.daldatia.popupwindow.CHToolboxPopupWindow;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.popupwindow.DicePopupWindow;
import com.daldatia.popupwindow.ResponderPopupWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.popupwindow.TimerRoomPopupWindow;
import com.daldatia.utils.AnimationUtil;
import com.daldatia.utils.LayoutZoomOrIn;
import com.daldatia.utils.OneToManyFreeLayoutUtil;
import com.daldatia.utils.OnetoManyFocusUtil;
import com.daldatia.utils.OnetoManyLayoutUtil;
import com.daldatia.utils.PhotoUtils;
import com.daldatia.utils.SoundPlayUtils;
import com.daldatia.utils.TextResourceUtil;
import com.daldatia.utils.ToolFun;
import com.daldatia.utils.VideoTtemLayoutUtils;
import com.daldatia.utils.VideoTtemTouchEvent;
import com.daldatia.view.CHHandView;
import com.daldatia.view.CHLoading;
import com.daldatia.view.CHMp3Controller;
import com.daldatia.view.ChPopVideoView;
import com.daldatia.view.FullScreenImageView;
import com.daldatia.view.barview.ActionbarCH;
import com.daldatia.view.barview.CHChatView;
import com.daldatia.view.barview.ClassBeginView;
import com.daldatia.view.barview.RoomControllerView;
import com.daldatia.view.video.CHVideoView;
import com.daldatia.view.widget.CHWidget;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.theme.CHThemeListener;
import com.quabetra.theme.CHThemeManager;
import com.quabetra.theme.CHThemeUtils;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.BlackboardState;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.listener.UploadPhotoListener;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;
import com.ralvovo.viewUi.CHBlackboardUploadPop;
import com.ralvovo.viewUi.paintview.CHDrawView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

/**
 * Implements the whiteboard, chat, upload, widget, controller, skin and local-video-editing
 * callbacks itself, so the popups and managers it registers in `bindListener` call back into this
 * single object.
 */
public class OneToManyActivity extends BaseActivityCH implements IWBStateCallBack,
        MessagesAdapter.OnChatListImageClickListener, UploadPhotoListener, CHChatView.OnChatListener, AnswerPopupWindow.PopShowInterface,
        OnWidgetClickListener, RoomControllerView.OnRoomControllerListener, CHThemeListener.CHSkinCustomOptionListener, CHEditLocalVideoFragment.OnEditLocalVideoListener {

    /**
     * Video tiles keyed "peerId:sourceId", for example "u1:cam0". It is a ConcurrentHashMap, so a
     * loop over its values can run while entries are removed; the iteration order is unspecified,
     * which matters for the "first match" lookups further down.
     */
    private volatile ConcurrentHashMap<String, CHVideoView> videoItems = new ConcurrentHashMap<>();
    /**
     * Rebuilt from scratch by every `do1vsnStudentVideoLayout` call: it holds the tiles that the
     * layout helper positions, while `movedVideoItems` holds the ones the user dragged or
     * split-screened in layout 0.
     */
    private ArrayList<CHVideoView> notMoveVideoItems = new ArrayList<>();
    private ArrayList<CHVideoView> movedVideoItems = new ArrayList<>();
    /**
     * Drag positions from `VideoAttribute` messages that arrived in the history list (inList)
     * before their tile existed; `do1vsnPlayVideo` replays an entry when that tile is created and
     * then drops it.
     */
    private Map<String, MoveVideoInfo> mMoveInfoMap = new HashMap<>();
    //Chat Bar
    private CHChatView mChatView;
    //Edit local Video fragment
    private FrameLayout mEditVideoContainer;
    private CHEditLocalVideoFragment mEditLocalVideoFragment;
    //Action Bar
    private ActionbarCH mActionbar;
    //Student
    private RelativeLayout mRelStudents;
    /**
     * Stream id to the attribute string of a local movie. A stream id mapped to null means the
     * stream came up before its `LocalMovieStateChanged` message did; see
     * `acceptLocalMovieStateChanged` and the media type 5 branch of `onRemoteVideoStateChanged`.
     */
    private volatile Map<String, String> mLocalMovieMap = new HashMap<>();
    /**
     * True while the whiteboard is enlarged to full screen; while it is set, the tile surfaces
     * stay hidden and the pop video view stands in for them.
     */
    private boolean isZoom = false;
    /**
     * Set when the activity stops without finishing, and before launching the camera or album, so
     * that `onStart` knows to clear the "isInBackGround" user property.
     */
    private boolean isBackApp = false;
    // layout
    private int roomLayoutState = 0;
    private CHDrawView mDrawView;
    // start class
    private ClassBeginView mClassBegin;
    private FrameLayout mWhiteboard;
    private FrameLayout mVideoContainer;
    private ImageView mMp3;
    private CHMp3Controller mMp3Controller;
    /**
     * Toggled by `onMsg`; true means the chat panel was last shown.
     */
    private boolean isFlage = false;
    /**
     * Peer id of whoever published the current `Answer` message. `disableAnswerClick` is true when
     * that peer is not this user.
     */
    private String mAnswerFromID = "";
    private boolean disableAnswerClick;
    private CHHandView mHandview;
    /**
     * Id of the latest `RaiseHandStart` message. `onPubMsg` compares it, with a "Server_" prefix,
     * against the id of `Server_Sort_Result` messages to find the matching sort result.
     */
    private String mHandMsgId;
    /**
     * Count taken from the "2" entry of the big-room role counts. The hand view uses it when it
     * shows sort results.
     */
    private int mStudentNums;
    /**
     * Peer ids of the private-voice pair from the latest `RoomPrivate` message. While the list is
     * non-empty, `onRemoteAudioStateChanged` keeps muting remote audio that starts.
     */
    private ArrayList<String> mPrivateVoiceUsers = new ArrayList<>();
    private CHLoading mLoadingView;
    private RelativeLayout mRootView, mTopRootView;
    private CHClassVideoFragment mVideoFragment;
    /**
     * Whiteboard instance that last reported a full-screen change; `onWhiteBoradZoom` resizes this
     * instance, and `exitFullScreen` ignores events for it.
     */
    private String mCurrentInstanceId;
    private CHClassMovieFragment mMovieFragment;
    private ScreenFragment mScreenFragment;
    private ChPopVideoView mPopVideoView;
    /**
     * Set through `isShow` by the answer popup. While it is true, `dispatchTouchEvent` swallows
     * every touch on the activity.
     */
    private boolean popState;
    private RoomControllerView mRoomControllerView;
    private View mStudents;
    private FullScreenImageView mFullScreenImageView;


    @Override
    public int setLayoutResourceID() {
        return R.layout.activity_many_ch;
    }

    /**
     * Binds the views and sizes the root, pop video and whiteboard containers from the shared
     * `ClassSizeInfo` measurements. Then it registers this activity with the popups and managers,
     * and hands the whiteboard container and draw view to the whiteboard manager along with the
     * skin colors.
     */
    @Override
    public void initUI() {
        mRoomControllerView = (RoomControllerView) findViewById(R.id.rc_room_controller);
        mTopRootView = (RelativeLayout) findViewById(R.id.top_room);
        mRootView = (RelativeLayout) findViewById(R.id.root_view);
        mDrawView = (CHDrawView) findViewById(R.id.ys_draw_view);
        mChatView = (CHChatView) findViewById(R.id.chat_layout);
        mActionbar = (ActionbarCH) findViewById(R.id.action_bar);
        mRelStudents = (RelativeLayout) findViewById(R.id.rel_students);
        mStudents = findViewById(R.id.v_student);
        mWhiteboard = (FrameLayout) findViewById(R.id.whiteboard);
        mVideoContainer = (FrameLayout) findViewById(R.id.video_container);
        mEditVideoContainer = (FrameLayout) findViewById(R.id.edit_video_container);
        mLoadingView = (CHLoading) findViewById(R.id.loading);
        mHandview = (CHHandView) findViewById(R.id.ys_hand_view);
        mMp3 = (ImageView) findViewById(R.id.iv_home_mp3);
        mMp3Controller = (CHMp3Controller) findViewById(R.id.ys_mp3_controller);
        mClassBegin = (ClassBeginView) findViewById(R.id.v_class_begin);
        mPopVideoView = (ChPopVideoView) findViewById(R.id.pop_video);
        mChatView.setOnChatListener(this);
        // The root and the pop video overlay both take the full content area, so the pop view can
        // cover the whole class area when it is shown.
        RelativeLayout.LayoutParams paramRoot_view = (RelativeLayout.LayoutParams) mRootView.getLayoutParams();
        paramRoot_view.height = ClassSizeInfo.getInstance().getContentHeight();
        paramRoot_view.width = ClassSizeInfo.getInstance().getContentWidth();
        mRootView.setLayoutParams(paramRoot_view);
        RelativeLayout.LayoutParams paramPopVideo = (RelativeLayout.LayoutParams) mPopVideoView.getLayoutParams();
        paramPopVideo.height = ClassSizeInfo.getInstance().getContentHeight();
        paramPopVideo.width = ClassSizeInfo.getInstance().getContentWidth();
        mPopVideoView.setLayoutParams(paramPopVideo);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWhiteboard.getLayoutParams();
        layoutParams.height = ClassSizeInfo.getInstance().getWhiteboardHeight();
        layoutParams.width = ClassSizeInfo.getInstance().getWhiteboardWidth();
        mWhiteboard.setLayoutParams(layoutParams);
        bindListener();
        setViewSize();
        MultiWhiteboardManager.getInstance().setWhiteBoard(this, mWhiteboard, this,
                mDrawView);
        BlackboardManager.getInstance().setWhiteBoardView(this, mWhiteboard);
        MultiWhiteboardManager.getInstance().setWhiteBoardColor(SkinCompatResources.getColor(this, R.color.ch_color1));
        MultiWhiteboardManager.getInstance().setWhiteBoardWindowsColor(SkinCompatResources.getColor(this, R.color.ch_color10));
        CHThemeManager.getInstance().setThemeCustomOptionListener(this);
    }

    /**
     * Returns until the views are bound. It shifts the class-begin button and the MP3 icon right,
     * and the MP3 controller left, by the notch size plus a 10dp base margin. For example, with a
     * notch of 40px and dp_10 resolving to 30px, all three margins become 70px.
     */
    @Override
    public void updateViewBecauseNotch() {
        if (mMp3 == null || mMp3Controller == null || mClassBegin == null) {
            return;
        }
        setViewSize();
        int left = (int) getResources().getDimension(R.dimen.dp_10);
        RelativeLayout.LayoutParams paramClassBegin = (RelativeLayout.LayoutParams) mClassBegin.getLayoutParams();
        paramClassBegin.leftMargin = left + mNotchSize;
        mClassBegin.setLayoutParams(paramClassBegin);
        RelativeLayout.LayoutParams paramMP3 = (RelativeLayout.LayoutParams) mMp3.getLayoutParams();
        paramMP3.leftMargin = left + mNotchSize;
        mMp3.setLayoutParams(paramMP3);
        RelativeLayout.LayoutParams paramMp3Controlle = (RelativeLayout.LayoutParams) mMp3Controller.getLayoutParams();
        paramMp3Controlle.rightMargin = left + mNotchSize;
        mMp3Controller.setLayoutParams(paramMp3Controlle);
    }

    /**
     * Sizes the student strip to the full content width and to the tile height plus 16px, so a
     * tile height of 120 gives a 136px strip. `setWhiteBoardSize` uses the same height plus 16 as
     * the whiteboard's top margin in normal mode, so the whiteboard sits just below the strip.
     */
    private void setViewSize() {
        if (mStudents == null) {
            return;
        }
        RelativeLayout.LayoutParams students_param = new RelativeLayout.LayoutParams(0, 0);
        students_param.width = ClassSizeInfo.getInstance().getContentWidth();
        students_param.height = ClassSizeInfo.getInstance().getVideoHeight() + 16;
        students_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mStudents.setLayoutParams(students_param);
    }

    /**
     * While the answer popup reports that it is showing, touch events never reach the activity's
     * views, so taps cannot fall through to the whiteboard or the tiles underneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (popState) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wires the singleton popups, the blackboard upload pop and the whiteboard session to this
     * activity. Those singletons keep the reference, so their init calls must run before any room
     * callback that opens them.
     */
    private void bindListener() {
        CHToolboxPopupWindow.getInstance().init(OneToManyActivity.this);
        CHChangeLayoutPopupWindow.getInstance().init(OneToManyActivity.this, false);
        AnswerPopupWindow.getInstance().init(OneToManyActivity.this, this);
        ResponderPopupWindow.getInstance().init(OneToManyActivity.this);
        CHToolsPopupWindow.getInstance().init(OneToManyActivity.this);
        CHToolsPopupWindow.getInstance().setListener(OneToManyActivity.this);
        CHBlackboardUploadPop.getInstance().setListener(this);
        WBSession.getInstance().setIWBStateCallBack(OneToManyActivity.this);
        mRoomControllerView.setOnRoomControllerListener(this);
    }

    /**
     * On return from the background, tells all users that this user is in the foreground again.
     * Users with role 4 are skipped. The property is only changed when the room is joined and
     * `isBackApp` records an earlier stop.
     */
    @Override
    protected void onStart() {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser != null && roomUser.role != 4) {
            if (RoomSession.isInRoom && isBackApp) {
                roomUser.properties.put("isInBackGround", false);
                CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "isInBackGround", false);
            }
        }
        isBackApp = false;

        // Before the room is joined the loading view covers the screen; `setViewState` hides it
        // once `onJoinChannelSuccess` runs.
        if (!RoomSession.isInRoom) {
            mLoadingView.show();
        }
        super.onStart();
    }

    /**
     * When the activity stops but is not finishing, marks the user as in the background. The
     * property is only broadcast for users with publishstate 1 and a role other than 4, but
     * `isBackApp` is set either way.
     */
    @Override
    protected void onStop() {
        if (!isFinishing()) {
            isBackApp = true;
            RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
            if (roomUser != null && roomUser.role != 4) {
                if (roomUser.publishstate == 1) {
                    roomUser.properties.put("isInBackGround", true);
                    CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), "isInBackGround", true);
                }
            }
        }
        super.onStop();
    }

    /**
     * Releases tiles, fragments and popups, resets the sound player, and unregisters this activity
     * as the room observer so no more room callbacks reach the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        SoundPlayUtils.getInstance().resetInstance();
        CHRoomInterface.getInstance().registerRoomObserver(null);
    }

    /**
     * Reuses a tile when one already exists for this video id and only refreshes its state;
     * otherwise it builds a new tile through `do1vsnPlayVideo`. A null user does nothing.
     */
    private void doPlayVideo(RoomUser user, String videoId) {

        if (user == null) return;
        if (videoItems == null || videoItems.size() <= 0) {
            do1vsnPlayVideo(user, videoId);
            return;
        }

        if (videoItems.containsKey(videoId)) {
            CHVideoView videoView = videoItems.get(videoId);
            changeVideoItemState(videoView);
        } else {
            do1vsnPlayVideo(user, videoId);
        }
    }

    /**
     * While class is running and the room is not in multi-camera mode, pushes each of the user's
     * camera tiles to the pop video view so it can refresh that user's entry. `videoItems.get` can
     * return null for a camera with no tile, and the pop view receives that null.
     */
    private void updatePopVideo(RoomUser roomUser) {
        if (RoomControler.isMulticameras()) return;
        if (!RoomSession.isClassBegin) return;

        for (String s : roomUser.mCameraInfos.keySet()) {
            String videoId = roomUser.peerId + ":" + s;
            CHVideoView changeVideo = videoItems.get(videoId);
            mPopVideoView.changePopVideoState(changeVideo);
        }
    }

    /**
     * Applies a drag from signalling: `top` and `left` are the `percentTop` and `percentLeft`
     * values from the message. A drag raises the tile's surface above other surfaces, marks the
     * tile moved and places it with `LayoutZoomOrIn` relative to the strip height. A release
     * lowers the surface and resets the scale to 1 if the tile was moved. The layout is rebuilt
     * even when no tile matches the id.
     */
    private void moveStudent(float top, float left, double scale, boolean isDrag, String videoId) {
        if (videoItems != null && videoItems.size() > 0 && videoItems.containsKey(videoId)) {
            CHVideoView it = videoItems.get(videoId);

            if (it == null) return;
            if (isDrag) {
                // A tile is a SurfaceView-backed view, so its Z order must be raised for it to
                // draw above the whiteboard while it is dragged off the strip.
                it.setZOrderOnTop(true);
                it.setZOrderMediaOverlay(true);
                it.setMoved(isDrag);
                it.setVideoScaleToLarge(false);
                LayoutZoomOrIn.layoutMouldVideo(it, left, top, mStudents.getHeight(), scale);
            } else {
                it.setZOrderOnTop(false);
                it.setZOrderMediaOverlay(false);
                if (it.isMoved()) {
                    it.setMoved(false);
                    it.setScaleY(1);
                    it.setScaleX(1);
                }
            }
        }
        do1vsnStudentVideoLayout();
    }

    /**
     * Passes camera and album results to `PhotoUtils` together with the image type that
     * `cameraClickListener` or `photoClickListener` stored. Cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        switch (requestCode) {
            // camera
            case PhotoUtils.PHOTO_REQUEST_CAREMA:
                if (resultCode == RESULT_OK) {
                    PhotoUtils.uploadCaremaImage(uri, OneToManyActivity.this, requestCode, data, mSelectImageType);
                }
                break;
            // album
            case PhotoUtils.ALBUM_IMAGE:
                if (resultCode == RESULT_OK) {
                    PhotoUtils.uploadAlbumImage(OneToManyActivity.this, data, mSelectImageType);
                }
                break;
        }
    }

    // Before class begins, play own video
    private void playSelfBeforeClassBegin() {

        // Users with role 4 get no self preview.
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null || mySelf.role == 4) return;

        for (String sourceId : mySelf.mCameraInfos.keySet()) {
            String videoId = mySelf.peerId + ":" + sourceId;
            do1vsnPlayVideo(mySelf, videoId);
            // The lookup succeeds because `do1vsnPlayVideo` has just put the tile under the same
            // id. The loading and placeholder overlays are hidden at once because local video
            // needs no remote first frame.
            CHVideoView videoView = videoItems.get(videoId);
            videoView.hideLoadData();
            videoView.hidePlaceHolder();
            PlayVideoLocalOrRemote(mySelf.mCameraInfos.get(sourceId), videoView);
        }
    }

    /**
     * Creates a tile for one camera of one user. It fills the tile's identity, refreshes its state
     * from the user's properties and registers it in `videoItems` and the pop view. It then
     * attaches click, long-click and touch handlers, adds the tile to the strip and replays any
     * stored drag for it before the layout is rebuilt. `getMySelf()` must not be null here,
     * because its peer id is read directly.
     */
    private void do1vsnPlayVideo(RoomUser user, String videoId) {

        CHVideoView videoView = new CHVideoView(OneToManyActivity.this);
        videoView.setPeerId(user.peerId);
        videoView.setSourceId(Tools.extractSourceId(videoId));
        videoView.setRole(user.role);
        videoView.setName(user.nickName);
        // Only the local user's tile gets a stream id here, built as "peerId:video:sourceId".
        // Remote tiles get theirs later, in `onRemoteVideoStateChanged`.
        if (user.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId)) {
            String streamId = user.peerId + ":" + "video" + ":" + Tools.extractSourceId(videoId);
            videoView.setStreamId(streamId);
        }
        // The state refresh runs before the tile is added to the map; it reads the user's mic,
        // camera and property values and sets the matching overlays.
        changeVideoItemState(videoView);
        videoItems.put(videoId, videoView);
        mPopVideoView.addPopVideo(videoId, user, videoView);
        CHVideoView finalVideoView = videoView;
        // A tap opens a control popup depending on roles: a user whose role is ROLE_TYPE_TEACHER
        // gets the self controls on a teacher tile and the student controls on a student tile. A
        // student gets the transform view only on their own tile. Other combinations do nothing.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
                if (mySelf == null) return;
                if (mySelf.role == RoomUser.ROLE_TYPE_TEACHER) {
                    if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                        CHToolsPopupWindow.getInstance().showTeacherControlSelfView(finalVideoView, false, roomLayoutState);
                    } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {
                        CHToolsPopupWindow.getInstance().showTeacherControlStuView(finalVideoView, false, roomLayoutState);
                    }
                } else if (mySelf.role == RoomUser.ROLE_TYPE_STUDENT) {
                    if (user.peerId.equals(mySelf.peerId)) {
                        CHToolsPopupWindow.getInstance().showStuTransformView(finalVideoView, false);
                    }
                }
            }
        });

        // A long press only sets the tile as movable and returns false, so the touch handler from
        // `VideoTtemTouchEvent` still receives the gesture and performs the drag.
        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                finalVideoView.setCanMove(true);
                return false;
            }
        });

        // The touch handler gets the strip, the strip container, the whiteboard and the tile size
        // so it can tell when a dragged tile leaves the strip for the whiteboard area.
        VideoTtemTouchEvent.eventProcess(videoView, mRelStudents, mStudents, mWhiteboard, ClassSizeInfo.getInstance().getVideoWidth(), ClassSizeInfo.getInstance().getVideoHeight(), this);
        mRelStudents.addView(videoView);

        // Replays a drag that arrived in the history before this tile existed. It must run after
        // `videoItems.put`, because `moveStudent` looks the tile up by id, and the tile is taken
        // out of the unmoved list first so it is not laid out twice.
        if (mMoveInfoMap.containsKey(videoId)) {
            MoveVideoInfo mi = mMoveInfoMap.get(videoId);
            notMoveVideoItems.remove(videoView);
            videoView.setMoved(true);
            moveStudent(mi.top, mi.left, mi.scale, mi.isDrag, mi.videoId);
            mMoveInfoMap.remove(videoId);
        }

        // In group rooms, a tile whose role is 0 starts with the group-discussion marker.
        if (RoomInfo.getInstance().isGroup() && user.role == 0) {
            videoView.setVideoGroupDiscuss();
        }

        do1vsnStudentVideoLayout();
    }

    // After class begins, stop playing own video if not publishing
    private void unPlaySelfAfterClassBegin() {

        // Once class begins, the local previews shown before class are removed, unless this user
        // is publishing (publishstate 1) or has role 4.
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null || mySelf.role == 4 || mySelf.publishstate == 1) return;

        if (videoItems == null || videoItems.size() <= 0) return;
        for (String s : mySelf.mCameraInfos.keySet()) {
            String videoId = mySelf.peerId + ":" + s;
            CHVideoView videoView = videoItems.get(videoId);
            // A camera with no tile ends the whole loop, so later cameras of this user keep their
            // tiles.
            if (videoView == null) return;

            videoView.unPlayVideo(videoView.getPeerId());
            mRelStudents.removeView(videoView);
            videoItems.remove(videoId);
            mPopVideoView.removePopVideo(videoId);
            do1vsnStudentVideoLayout();
        }

    }

    /**
     * Document list changes can arrive off the UI thread, so the controller list is refreshed on
     * the main thread.
     */
    @Override
    public void onRoomDocChange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRoomControllerView.refreshList();
            }
        });
    }

    /**
     * Stores the zoom flag, switches between the enlarged and normal arrangement, and then asks
     * the whiteboard manager to resize the instance that last reported full screen, so the manager
     * recalculates its size after the container has changed.
     */
    public void onWhiteBoradZoom(boolean isZoom) {
        this.isZoom = isZoom;
        if (isZoom) {
            setWhiteBoardEnlarge(isZoom);
        } else {
            setWhiteBoardNarrow(isZoom);
        }
        MultiWhiteboardManager.getInstance().updateWhiteboardSize(mCurrentInstanceId);
    }

    /**
     * Records which whiteboard instance changed, because `onWhiteBoradZoom` and `exitFullScreen`
     * both rely on `mCurrentInstanceId`.
     */
    @Override
    public void onWhiteBoardFullScreen(String instanceId, boolean isFullScreen) {
        mCurrentInstanceId = instanceId;
        onWhiteBoradZoom(isFullScreen);
    }

    @Override
    public void onWindowlarge() {
        if (mRoomControllerView != null) {
            mRoomControllerView.setToolsGone();
        }
    }

    @Override
    public void setWarmVideo(ShareDoc warmDoc) {

    }

    @Override
    public void onDefaultDoc(ShareDoc shareDoc) {

    }

    /**
     * `video_container` is shared by the screen-share, movie and course-video fragments. `replace`
     * swaps out whichever of them is showing, and the commit is skipped when the screen fragment
     * is already attached, so a repeated call only updates its stream id.
     */
    private void readyForScreenFragment(String streamId) {
        if (mScreenFragment == null) {
            mScreenFragment = ScreenFragment.getInstance();
        }
        mScreenFragment.setStreamId(streamId);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!mScreenFragment.isAdded()) {
            mVideoContainer.setVisibility(View.VISIBLE);
            ft.replace(R.id.video_container, mScreenFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Stops the screen stream before detaching the fragment. The reference is cleared, so the next
     * share gets its instance through `ScreenFragment.getInstance()` again. The container is
     * hidden even when no fragment was showing.
     */
    private void removeScreenFragment() {
        if (mScreenFragment != null) {
            mScreenFragment.unPlayVideo();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (mScreenFragment.isAdded()) {
                ft.remove(mScreenFragment);
                ft.commitAllowingStateLoss();
            }
            mScreenFragment = null;
        }
        mVideoContainer.setVisibility(View.GONE);
    }

    /**
     * Same pattern as the screen fragment, for a local movie stream. A second call while the
     * fragment is attached only changes its stream id.
     */
    private void readyForMovieFragment(String streamId) {
        if (mMovieFragment == null) {
            mMovieFragment = CHClassMovieFragment.newInstance();
        }
        mMovieFragment.setStreamId(streamId);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (!mMovieFragment.isAdded()) {
            mVideoContainer.setVisibility(View.VISIBLE);
            ft.replace(R.id.video_container, mMovieFragment);
            ft.commitAllowingStateLoss();
        }
    }

    private void removeMovieFragment() {
        if (mMovieFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            if (mMovieFragment.isAdded()) {
                ft.remove(mMovieFragment);
                ft.commitAllowingStateLoss();
            }
            mMovieFragment = null;
        }
        mVideoContainer.setVisibility(View.GONE);
    }

    /**
     * Hides tile surfaces, shows the pop video view in their place, and hides the strip and action
     * bar before resizing the whiteboard to its big dimensions.
     */
    private void setWhiteBoardEnlarge(boolean isZoom) {
        this.isZoom = isZoom;
        hideVideo();
        showPopVideoView();
        mStudents.setVisibility(View.GONE);
        mRelStudents.setVisibility(View.GONE);
        mActionbar.setVisibility(View.GONE);
        setWhiteBoardSize();
    }

    /**
     * Reverses the enlarged state. It also tells the whiteboard manager to leave full screen and
     * turns tile surfaces back on (`changeVideoState` acts only because `isZoom` is now false)
     * before resizing the whiteboard back to its cached size.
     */
    private void setWhiteBoardNarrow(boolean isZoom) {
        this.isZoom = isZoom;
        hidePopVideoView();
        showVideo();
        mStudents.setVisibility(View.VISIBLE);
        mRelStudents.setVisibility(View.VISIBLE);
        mActionbar.setVisibility(View.VISIBLE);
        MultiWhiteboardManager.getInstance().exitFullScreen();
        changeVideoState();
        setWhiteBoardSize();
    }

    /**
     * With multiple whiteboards, the stream plays inside the document window whose instance id is
     * "docModule_" plus the file id, so fileid "42" maps the stream to "docModule_42". Otherwise
     * the course-video fragment takes `video_container` and the tiles hand over to the pop video
     * view.
     */
    public void readyForPlayVideo(String fileid, String streamId, Map<String, Object> shareMediaAttrs) {
        if (RoomControler.isMultiWhiteboard()) {
            String mInstanceId = "docModule_" + fileid;
            MultiWhiteboardManager.getInstance().addStreamIdMap(streamId, mInstanceId);
            MultiWhiteboardManager.getInstance().setStream(mInstanceId, streamId, shareMediaAttrs);
        } else {
            hideVideo();
            if (mVideoFragment == null) {
                mVideoFragment = CHClassVideoFragment.newInstance();
            }
            mVideoFragment.setStream(streamId, shareMediaAttrs);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            if (!mVideoFragment.isAdded()) {
                mVideoContainer.setVisibility(View.VISIBLE);
                ft.replace(R.id.video_container, mVideoFragment);
                // at once: the caller then puts its new controller into the pause state
                ft.commitNowAllowingStateLoss();
            }
            showPopVideoView();
        }
    }

    /**
     * With multiple whiteboards, closes the media window of the given instance. Otherwise it hides
     * the container and the pop view, stops and detaches the course-video fragment, and brings the
     * tiles back with `showVideo`. `releaseResources` passes an empty id.
     */
    public void removeVideoFragment(String mInstanceId) {
        if (RoomControler.isMultiWhiteboard()) {
            MultiWhiteboardManager.getInstance().closeMediaWindow(mInstanceId);
        } else {
            if (mVideoContainer != null) {
                mVideoContainer.setVisibility(View.GONE);
            }
            hidePopVideoView();
            if (mVideoFragment != null) {
                mVideoFragment.stopVideo();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.remove(mVideoFragment);
                ft.commitAllowingStateLoss();
                mVideoFragment = null;
            }
            showVideo();
        }
    }

    /**
     * Only acts when not zoomed, so surfaces stay hidden while the pop view covers the screen.
     */
    private void changeVideoState() {
        if (!isZoom) {
            if (videoItems == null || videoItems.size() <= 0) return;
            Collection<CHVideoView> videoViews = videoItems.values();
            for (CHVideoView view : videoViews) {
                view.setSurfaceViewVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds every overlay on a tile from the current room user: a notice for older systems, mic
     * state, camera failure or mute, bad network, background tip, pen color, gift count and
     * mirroring. Tiles without a peer id, or whose user is no longer in the room, are left alone.
     */
    private void changeVideoItemState(CHVideoView videoItem) {
        if (videoItem == null || videoItem.getPeerId() == null || videoItem.getPeerId().isEmpty()) {
            return;
        }
        RoomUser roomUser = CHRoomInterface.getInstance().getUser(videoItem.getPeerId());
        if (roomUser == null) return;

        // Below API 23, tiles of other users whose role is not 0 show the low-version state.
        if (Build.VERSION.SDK_INT < 23
                && !roomUser.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId)
                && roomUser.role != 0) {
            videoItem.showLowVersionState();
        }

        // A non-zero `afail` takes precedence over the mic level display.
        if (roomUser.mic.afail == 0) {
            videoItem.onChangeMic(roomUser);
        } else {
            videoItem.setAFailStatus(roomUser.mic.afail);
        }

        // Camera failure wins over mute: a tile with both set shows only the failure status.
        // Either one hides the loading indicator, because no frame will arrive.
        RoomUser.CameraInfo info = roomUser.mCameraInfos.get(videoItem.getSourceId());

        if (info != null) {
            if (info.vfail != 0) {
                videoItem.setVFailStatus(info.vfail);
                videoItem.hideLoadData();
            } else if (info.mute != 0) {
                videoItem.showClassCameraClose();
                videoItem.hideLoadData();
            }
        }

        if (roomUser.properties.containsKey("medialinebad")) {
            boolean isNet = Tools.isTrue(roomUser.properties.get("medialinebad"));
            videoItem.setNetBadVisibility(isNet ? View.VISIBLE : View.GONE);
        }

        if (roomUser.properties.containsKey("isInBackGround")) {
            changerInBackGround(roomUser);
        }

        // The pen color is only shown while the user is allowed to draw; an empty color leaves the
        // tile unchanged.
        String primaryColor = (String) roomUser.properties.get("primaryColor");
        if (!TextUtils.isEmpty(primaryColor)) {
            if (Tools.isTrue(roomUser.properties.get("candraw"))) {
                videoItem.setPenColor(primaryColor);
            }
        }

        // Gift counts are shown for users whose role is not 0, 1 or 5, with a missing "giftnumber"
        // shown as 0. Rooms of type 6 hide the gift counter for every tile.
        if (roomUser.role != 0 && roomUser.role != 1 && roomUser.role != 5) {
            if (roomUser.properties.containsKey("giftnumber")) {
                int giftnumber = Tools.objectToInt(roomUser.properties.get("giftnumber"));
                videoItem.setGift(String.valueOf(giftnumber));
            } else {
                videoItem.setGift(String.valueOf(0));
            }
        } else {
            videoItem.hideGift();
        }

        if (RoomInfo.getInstance().getRoomType() == 6) {
            videoItem.hideGift();
        }

        if (roomUser.properties.containsKey("isVideoMirror")) {
            boolean isVideoMirror = Tools.isTrue(roomUser.properties.get("isVideoMirror"));
            videoItem.mSurfaceView.setMirror(isVideoMirror);
        }

        // Any open control popup is closed because it may point at a tile whose state just
        // changed.
        CHToolsPopupWindow.getInstance().dismiss();
    }

    /**
     * Writes the chosen size back into `ClassSizeInfo`, so other code that reads the whiteboard
     * size sees the current mode. When zoomed, the big size is centred vertically: a content
     * height of 720 and a big height of 600 give a top margin of 60. Otherwise the cached size is
     * used, placed just below the student strip and centred horizontally.
     */
    public void setWhiteBoardSize() {
        RelativeLayout.LayoutParams mContainer = (RelativeLayout.LayoutParams) mWhiteboard.getLayoutParams();
        if (isZoom) {
            ClassSizeInfo.getInstance().setWhiteboardWidth(ClassSizeInfo.getInstance().getBigwhiteboardWidth());
            ClassSizeInfo.getInstance().setWhiteboardHeight(ClassSizeInfo.getInstance().getBigwhiteboardHeight());
            mContainer.topMargin = (ClassSizeInfo.getInstance().getContentHeight() - ClassSizeInfo.getInstance().getBigwhiteboardHeight()) / 2;
            mContainer.width = ClassSizeInfo.getInstance().getWhiteboardWidth();
            mContainer.height = ClassSizeInfo.getInstance().getWhiteboardHeight();
            mContainer.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            mContainer.addRule(RelativeLayout.CENTER_IN_PARENT);

        } else {
            ClassSizeInfo.getInstance().setWhiteboardWidth(ClassSizeInfo.getInstance().getCacheWhiteboardWidth());
            ClassSizeInfo.getInstance().setWhiteboardHeight(ClassSizeInfo.getInstance().getCacheWhiteboardHeight());
            mStudents.setVisibility(View.VISIBLE);
            mContainer.topMargin = ClassSizeInfo.getInstance().getVideoHeight() + 16;
            mContainer.width = ClassSizeInfo.getInstance().getWhiteboardWidth();
            mContainer.height = ClassSizeInfo.getInstance().getWhiteboardHeight();
            mContainer.removeRule(RelativeLayout.CENTER_IN_PARENT);
            mContainer.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        mWhiteboard.setLayoutParams(mContainer);
        if (mWhiteboard.getVisibility() != View.VISIBLE) {
            mWhiteboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Split-screen tiles are arranged over the whiteboard only when at least one moved tile is
     * split-screen and the moved list holds one or two tiles. For three or more moved tiles this
     * method changes nothing.
     */
    public void setMoveVideoItems() {
        ArrayList<CHVideoView> splitScreen = new ArrayList<CHVideoView>();
        splitScreen.clear();
        boolean isScreen = false;
        for (int x = 0; x < movedVideoItems.size(); x++) {
            if (movedVideoItems.get(x).isSplitScreen()) {
                isScreen = true;
                splitScreen.add(movedVideoItems.get(x));
            }
        }
        if (isScreen) {
            int size = movedVideoItems.size();
            if (size > 0 && size <= 2) {
                VideoTtemLayoutUtils.screenLessThree(splitScreen, mWhiteboard);

            }
        }
    }

    /**
     * Rebuilds the moved and unmoved lists from `videoItems` and lays out the unmoved tiles for
     * the current layout. Only layout 0 keeps moved or split-screen tiles out of the helper's
     * list; layouts 1 and 3 pass every tile.
     */
    public void do1vsnStudentVideoLayout() {
        CHToolsPopupWindow.getInstance().dismiss();
        notMoveVideoItems.clear();
        movedVideoItems.clear();

        if (videoItems.size() == 0) return;

        Collection<CHVideoView> videoViews = videoItems.values();

        for (CHVideoView videoView : videoViews) {
            if (roomLayoutState == 0 && (videoView.isSplitScreen() || videoView.isMoved())) {
                movedVideoItems.add(videoView);
            } else {
                notMoveVideoItems.add(videoView);
            }
        }

        // The free and focus layouts get the content height minus the action bar height, and the
        // focus layout gives up 4 more pixels. With a content height of 700 and an action bar of
        // 60, the helpers get 640 and 636.
        if (roomLayoutState == 3) {
            OneToManyFreeLayoutUtil.getInstance().freeVideoDoLayout(notMoveVideoItems,
                    ClassSizeInfo.getInstance().getContentWidth(),
                    ClassSizeInfo.getInstance().getContentHeight() - mActionbar.getLayoutParams().height,
                    mNotchSize, mWidRatio, wHidRatio, this);
        } else if (roomLayoutState == 1) {
            OnetoManyFocusUtil.getInstance().speakVideoDoLayout(notMoveVideoItems,
                    ClassSizeInfo.getInstance().getContentWidth(),
                    ClassSizeInfo.getInstance().getContentHeight() - mActionbar.getLayoutParams().height - 4, mWidRatio, wHidRatio, RoomSession.Pid);
        } else {
            // In the routine layout the whiteboard is resized first, then split-screen tiles are
            // placed over it, and only then is the strip laid out.
            setWhiteBoardSize();
            setMoveVideoItems();
            OnetoManyLayoutUtil.getInstance().routineDoLayout(notMoveVideoItems, ClassSizeInfo.getInstance().getContentWidth(), mWidRatio, wHidRatio);

        }
    }

    /**
     * The back key never closes the screen directly; it opens the sign-out dialog and consumes the
     * event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogTool.signOutClassDialog(OneToManyActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Stop and remove a video item
    private void UnPlayVideo(RoomUser user, String videoId) {
        if (user == null) return;

        if (videoItems != null && videoItems.size() > 0) {
            if (videoItems.containsKey(videoId)) {
                CHVideoView videoView = videoItems.get(videoId);
                if (videoView == null) return;
                resetVideoItemMoved(videoView);
                mRelStudents.removeView(videoView);
                videoItems.remove(videoId);
                mPopVideoView.removePopVideo(videoId);
                // For the local user's tile, tells the tile whether the edit-local-video fragment
                // is open before its video is stopped.
                if (videoView.isLocalVideo(videoView.getPeerId())) {
                    videoView.isEditLocalVideo(mEditLocalVideoFragment != null);
                }
                videoView.unPlayVideo(videoView.getPeerId());
                do1vsnStudentVideoLayout();
                mRoomControllerView.refreshList();
            }
        }
    }

    /**
     * Broadcasts the reset so other clients also return the tile to its slot. The move reset uses
     * the stream-style id "peerId:video:sourceId", while the split reset uses only the peer id.
     */
    private void resetVideoItemMoved(CHVideoView videoView) {
        if (videoView.isMoved()) {
            SendingSignalling.getInstance().sendStudentNoMove(videoView.getPeerId() + ":video:" + videoView.getSourceId());
            videoView.setMoved(false);
        }
        if (videoView.isSplitScreen()) {
            SendingSignalling.getInstance().sendDoubleClickVideoRecovery(videoView.getPeerId());
            videoView.setSplitScreen(false);
        }
    }


    /**
     * Media type 3 is a camera: the tile's loading and placeholder overlays are removed when its
     * first frame arrives. For media types 4 and 5 the loading indicator of the whiteboard media
     * window is hidden; for type 4 without multiple whiteboards, the one in the course-video
     * fragment.
     */
    @Override
    public void onFirstRemoteVideoFrame(String uid, int mediaType, String sourceId, String streamId, int width, int height) {
        if (mediaType == 3) {
            String videoId = uid + ":" + sourceId;
            if (videoItems.size() <= 0 || !videoItems.containsKey(videoId)) return;
            CHVideoView videoItem = videoItems.get(videoId);
            if (videoItem == null) return;
            videoItem.hideLoadData();
            videoItem.hidePlaceHolder();
        } else if (mediaType == 4) {
            if (RoomControler.isMultiWhiteboard()) {
                MultiWhiteboardManager.getInstance().hideLoading();
            } else {
                if (mVideoFragment != null) {
                    mVideoFragment.hideLoading();
                }
            }
        } else if (mediaType == 5) {
            if (RoomControler.isMultiWhiteboard()) {
                MultiWhiteboardManager.getInstance().hideLoading();
            }
        }
    }

    /**
     * Like the remote case, for the local camera: the tile is found by the local peer id and the
     * source id the engine reports.
     */
    @Override
    public void onFirstLocalVideoFrame(String sourceId, int width, int height) {
        RoomUser user = CHRoomInterface.getInstance().getMySelf();
        if (user == null) return;
        String videoId = user.peerId + ":" + sourceId;
        if (videoItems.containsKey(videoId)) {
            CHVideoView videoView = videoItems.get(videoId);
            if (videoView != null) {
                videoView.hideLoadData();
                videoView.hidePlaceHolder();
            }
        }
    }

    /**
     * Shows the loading view again and tears down all tiles and media, so the room can be rebuilt
     * from scratch when the connection returns.
     */
    @Override
    public void onConnectionLost() {
        mLoadingView.show();
        releaseResources();
    }

    /**
     * Returns the activity to its pre-join state: media fragments removed, flags and layout reset
     * to 0, move records and tiles dropped with their videos stopped, the action bar released and
     * the popups closed. It can run several times, through disconnect and then destroy, so each
     * step must tolerate having been run before.
     */
    private void releaseResources() {
        removeVideoFragment("");
        removeScreenFragment();
        isZoom = false;
        isBackApp = false;
        roomLayoutState = 0;
        mStudentNums = 0;
        notMoveVideoItems.clear();
        movedVideoItems.clear();
        mMoveInfoMap.clear();
        mRelStudents.removeAllViews();
        mHandMsgId = "";
        // The views are already detached from the strip at this point; each tile's video is still
        // stopped through its own `unPlayVideo`, and tiles with no peer id are skipped.
        if (videoItems != null && videoItems.size() > 0) {
            for (Map.Entry<String, CHVideoView> entry : videoItems.entrySet()) {
                CHVideoView videoItem = entry.getValue();
                if (videoItem.getPeerId() != null && !videoItem.getPeerId().equals("")) {
                    videoItem.unPlayVideo(videoItem.getPeerId());
                }
            }
        }
        videoItems.clear();
        mVideoContainer.setVisibility(View.GONE);
        if (mActionbar != null) {
            mActionbar.release();
        }
        AnswerPopupWindow.getInstance().dismiss();
        ResponderPopupWindow.getInstance().dismiss();
        BlackboardManager.getInstance().release();
    }

    /**
     * Turns a volume report into a three-level mic indicator: 0 to 50 gives level 1, 51 to 100
     * gives 2 and 101 to 255 gives 3, so a volume of 80 shows level 2. Values above 255 leave the
     * indicator unchanged. Muted or failed mics are ignored.
     */
    @Override
    public void onAudioVolumeIndication(String volumePeerId, int volume) {
        RoomUser roomUser = CHRoomInterface.getInstance().getUser(volumePeerId);
        if (roomUser == null) return;
        if (roomUser.mic == null) return;
        if (roomUser.mic.mute != 0
                || roomUser.mic.afail != 0) return;
        if (videoItems != null && videoItems.size() > 0) {
            for (String s : roomUser.mCameraInfos.keySet()) {
                String videoId = volumePeerId + ":" + s;
                if (videoItems.containsKey(videoId)) {
                    CHVideoView videoView = videoItems.get(videoId);
                    // A camera entry with no tile value ends the whole method, so the pop view is
                    // not updated either.
                    if (videoView == null) return;
                    if (volume <= 50) {
                        videoView.setMicVolume(1);
                    } else if (volume <= 100) {
                        videoView.setMicVolume(2);
                    } else if (volume <= 255) {
                        videoView.setMicVolume(3);
                    }
                }
            }

            // The pop view only shows volume for users with role 0 or 5, and only while it is
            // visible.
            if (roomUser.role == 0 || roomUser.role == 5) {
                if (mPopVideoView.isVisibility()) {
                    for (String s : roomUser.mCameraInfos.keySet()) {
                        String videoId = roomUser.peerId + ":" + s;
                        mPopVideoView.updateVolume(videoItems.get(videoId), volume);
                    }
                }
            }

        }
    }

    /**
     * On reconnecting, the reconnect notice is shown and all room state is cleared so the rejoin
     * starts clean. A failed connection closes the screen.
     */
    @Override
    public void onConnectionStateChanged(int state) {
        if (state == RtcEnginePlus.CONNECTION_STATE_RECONNECTING) {
            ShowOrHideReconnect(true);
            releaseResources();
        } else if (state == RtcEnginePlus.CONNECTION_STATE_FAILED) {
            finish();
        }
    }

    /**
     * Runs after joining. It loads the trophy sound, adds the toolbox widget and binds the hand
     * view to the strip, and shows the self preview when class has not started. It then hides the
     * loading view and picks the initial layout. Rooms of type 6 always use the free layout (3),
     * and a user with role 0 starts class there if it is not running. When the room restricts
     * messages, chat stays disabled before class for anyone whose role is not ROLE_TYPE_TEACHER.
     */
    @Override
    public void onJoinChannelSuccess() {
        SoundPlayUtils.getInstance().initTroPhySound(this);
        CHToolboxPopupWindow.getInstance().addwidget();
        if (mHandview != null) {
            mHandview.bindClick(mStudents);
        }
        if (!RoomSession
                .isClassBegin) {
            playSelfBeforeClassBegin();
        }
        setViewState();
        if (RoomInfo.getInstance().getRoomType() == 6) {
            toSwitch(3);
            if (RoomInfo.getInstance().getMySelfRole() == 0 &&
                    !WBSession.isClassBegin) {
                SendingSignalling.getInstance().startClass();
            }
        } else {
            setDefaultLayout();
        }
        if (RoomControler.isMessages()) {
            if (!RoomSession.isClassBegin) {
                RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
                if (roomUser != null && roomUser.role != RoomUser.ROLE_TYPE_TEACHER) {
                    mChatView.disableChat(true);
                }
            }
        }
    }

    /**
     * Maps the room's configured layout to this activity's state, with the numbers swapped: room
     * layout 1 selects state 3 (free) and room layout 3 selects state 1 (focus). Every other value
     * selects the routine layout 0. `toSwitch` applies the reverse mapping when it records the
     * current layout.
     */
    private void setDefaultLayout() {

        int layout = RoomInfo.getInstance().getmRoomLayout();
        switch (layout) {
            case 1:
                toSwitch(3);
                break;
            case 3:
                toSwitch(1);
                break;
            default:
                toSwitch(0);
        }

    }


    /**
     * Resets the controller and class-begin button to the pre-class state. The first `true` is the
     * only flag enabled before class.
     */
    private void setViewState() {
        mLoadingView.hide();
        mRoomControllerView.updateActionbarState(true, false, false, false, false);
        mClassBegin.updateBtClassState(false);
    }

    /**
     * The observer is unregistered and local capture is stopped before `destroy`, so no room
     * callback reaches this activity while the engine shuts down.
     */
    @Override
    public void onLeaveChannel() {

        // release resource
        releaseResources();
        CHRoomInterface.getInstance().registerRoomObserver(null);
        CHRoomInterface.getInstance().enableLocalVideo("", false);
        CHRoomInterface.getInstance().enableLocalAudio(false);
        CHRoomInterface.getInstance().destroy();

        finish();
    }

    /**
     * Posts a join notice into the chat. The unread badge is set only for live joins (`inList`
     * false) and only while the chat panel is hidden.
     */
    @Override
    public void onUserJoined(RoomUser roomUser, boolean inList) {
        mChatView.infoOfInandOut(roomUser, inList, false);
        if (mChatView.getVisibility() != View.VISIBLE) {
            if (!inList) {
                mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
            }
        }

        mRoomControllerView.AddRoomuser(roomUser);
        refreshList();
    }

    /**
     * Cleans up after a departing user. It ends a private-voice session if this user was in the
     * pair and had role ROLE_TYPE_TEACHER, drops pending drag records for the user's cameras, and
     * posts a leave notice. It also reverts a focus layout centred on this user and removes the
     * user's tiles.
     */
    @Override
    public void onUserLeft(RoomUser roomUser) {

        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null || roomUser == null) return;

        if (mPrivateVoiceUsers.contains(roomUser.peerId)) {
            if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
                acceptDelRoomPrivate();
                mPrivateVoiceUsers.clear();
            }
        }
        mRoomControllerView.removeRoomuser(roomUser);
        for (String s : roomUser.mCameraInfos.keySet()) {
            mMoveInfoMap.remove(roomUser.peerId + ":" + s);
        }
        mChatView.infoOfInandOut(roomUser, false, true);
        if (mChatView.getVisibility() != View.VISIBLE) {
            mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
        }
        refreshList();

        // If this user is publishing and the focus layout centres on the departing user (the part
        // of `RoomSession.Pid` before its first separator), it broadcasts a layout change to
        // "videoLayout", so every client falls back to the free layout.
        if (mySelf.publishstate == 1 && roomLayoutState == 1
                && RoomSession.Pid != null
                && roomUser.peerId.equals(ToolFun.splitKey(RoomSession.Pid)[0])) {
            JSONObject data = new JSONObject();
            try {
                data.put("roomLayout", "videoLayout");
                CHRoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), data.toString(), true, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // In group rooms, when a user with role 0 leaves, the group marker on the tile with role 5
        // is cleared.
        if (RoomInfo.getInstance().isGroup() && roomUser.role == 0) {
            CHVideoView mVideoItemTeacherAdmin = getGroupTeacherAdmin();
            if (mVideoItemTeacherAdmin != null) {
                mVideoItemTeacherAdmin.hideVideoGroup();
            }
        }
        downVideoItem(roomUser);
        do1vsnStudentVideoLayout();
    }

    /**
     * Stops and detaches every tile of the given user and resets its move or split state. It does
     * not rebuild the layout; callers do that afterwards.
     */
    public void downVideoItem(RoomUser roomUser) {
        if (videoItems == null || videoItems.size() <= 0) return;

        for (String s : roomUser.mCameraInfos.keySet()) {
            String videoId = roomUser.peerId + ":" + s;
            if (videoItems.containsKey(videoId)) {
                //clear student item
                CHVideoView videoView = videoItems.get(videoId);
                if (videoView != null) {
                    videoView.unPlayVideo(videoView.getPeerId());
                    resetVideoItemMoved(videoView);
                    mRelStudents.removeView(videoView);
                }
                videoItems.remove(videoId);
                mPopVideoView.removePopVideo(videoId);
            }
        }
    }

    /**
     * Only a user whose own role is 0 sees the controller's user list, so only that user refreshes
     * it.
     */
    private void refreshList() {
        if (RoomInfo.getInstance().getMySelfRole() == 0) {
            mRoomControllerView.refreshList();
        }
    }

    /**
     * Dispatches each changed property key to its handler. For camera, mic, mirror, color and
     * network keys, the pop video view is refreshed first while screen share or zoom hides the
     * tiles, so the pop entry and the tile stay in step. Keys without a case are ignored; an empty
     * map or a null user does nothing.
     */
    @Override
    public void onSetProperty(RoomUser roomUser, Map<String, Object> map, String fromId) {

        if (map == null || map.size() <= 0 || roomUser == null) return;

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String attName = entry.getKey();
            switch (attName) {
                case "publishstate":
                    changerPublihState(roomUser);
                    break;
                case "disablechat":
                    changerUserChatState(roomUser, entry.getValue(), fromId);
                    break;
                case "giftnumber":
                    changerUserGitNumber(roomUser, fromId);
                    break;
                case "candraw":
                    changerDrawpermissions(roomUser, entry.getValue());
                    break;
                case "isVideoMirror":
                    if (RoomSession.isShareScreen || isZoom) {
                        updatePopVideo(roomUser);
                    }
                    changerVideoMirror(roomUser, entry.getValue());
                    break;
                case "isInBackGround":
                    changerInBackGround(roomUser);
                    break;
                case "primaryColor":
                    if (RoomSession.isShareScreen || isZoom) {
                        if (!RoomControler.isMulticameras()) {
                            updatePopVideo(roomUser);
                        }
                    }
                    setPaintColor(roomUser);
                    break;
                case "raisehand":
                    changerHandState(roomUser, entry.getValue());
                    break;
                case "medialinebad":
                    if (RoomSession.isShareScreen || isZoom) {
                        if (!RoomControler.isMulticameras()) {
                            updatePopVideo(roomUser);
                        }
                    }
                    changeUserNetWork(roomUser, entry.getValue());
                    break;
                case "cameras":
                    if (RoomSession.isShareScreen || isZoom) {
                        if (!RoomControler.isMulticameras()) {
                            updatePopVideo(roomUser);
                        }
                    }
                    changeUserVideo(roomUser, entry.getValue());
                    break;
                case "mic":
                    if (RoomSession.isShareScreen || isZoom) {
                        if (!RoomControler.isMulticameras()) {
                            updatePopVideo(roomUser);
                        }
                    }
                    changeUserAudio(roomUser, entry.getValue());
                    break;
            }
        }
    }

    /**
     * The local user's own mirroring is skipped here, so only remote tiles follow the broadcast
     * mirror property.
     */
    private void changerVideoMirror(RoomUser roomUser, Object object) {
        boolean isVideoMirror = Tools.isTrue(object);
        if (roomUser == null) return;
        if (videoItems == null || videoItems.size() <= 0) return;
        if (roomUser.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId)) return;
        for (String sourceId : roomUser.mCameraInfos.keySet()) {
            String videoId = roomUser.peerId + ":" + sourceId;
            if (videoItems.containsKey(videoId)) {
                CHVideoView videoView = videoItems.get(videoId);
                videoView.mSurfaceView.setMirror(isVideoMirror);
            }
        }
    }

    /**
     * Updates the mic overlay of every tile the user has: a failure code replaces the volume
     * display, otherwise the tile redraws from the user's mic state.
     */
    private void changeUserAudio(RoomUser roomUser, Object value) {
        if (roomUser == null || videoItems == null || videoItems.size() <= 0) return;
        for (String s : roomUser.mCameraInfos.keySet()) {
            String videoId = roomUser.peerId + ":" + s;
            if (videoItems.containsKey(videoId)) {
                CHVideoView videoView = videoItems.get(videoId);
                if (videoView == null) continue;
                if (roomUser.mic.afail != 0) {
                    videoView.setAFailStatus(roomUser.mic.afail);
                } else {
                    videoView.onChangeMic(roomUser);
                }
            }
        }
    }

    /**
     * `value` maps each source id to that camera's state. For a publishing user, existing tiles
     * follow the camera's mute and failure flags, and new camera ids get a tile through
     * `doPlayVideo`. Afterwards, tiles of this user whose source id is no longer in `mCameraIds`
     * are removed. For example, with tiles "u1:a" and "u1:b" and camera ids [a], "u1:b" is
     * removed.
     */
    private synchronized void changeUserVideo(RoomUser roomUser, Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = (HashMap<String, Object>) value;
            if (map.size() > 0 && roomUser != null && roomUser.publishstate == 1) {

                for (String key : map.keySet()) {

                    JSONObject jsonObject = Tools.objectToJsonObject(map.get(key));
                    int vfail = jsonObject.optInt("vfail");
                    int mute = jsonObject.optInt("mute");

                    String videoId = roomUser.peerId + ":" + key;
                    // New tiles are only created when at least one tile already exists. With an
                    // empty map the loop adds nothing and `do1vsnPlayVideo` is not reached from
                    // here.
                    if (videoItems != null && videoItems.size() > 0) {
                        if (videoItems.containsKey(videoId)) {
                            CHVideoView videoView = videoItems.get(videoId);
                            if (videoView == null) return;
                            if (mute == 0) {
                                videoView.hidePlaceHolder();
                            } else {
                                videoView.showClassCameraClose();
                            }
                            if (vfail == 0) {
                                videoView.hideVideoStatus();
                            } else {
                                videoView.setVFailStatus(vfail);
                            }
                        } else {
                            if (roomUser.publishstate == 1) {
                                doPlayVideo(roomUser, videoId);
                            }
                        }
                    }
                }

            }
        }
        ArrayList<String> videoIds = new ArrayList<>();
        if (videoItems != null && videoItems.size() > 0) {
            if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
                for (String videoId : videoItems.keySet()) {
                    // Splitting relies on map keys being "peerId:sourceId" with no further
                    // separator, so index 0 is the peer and index 1 is the source.
                    String[] id = videoId.split(":");
                    String peerId = id[0];
                    String sourceId = id[1];
                    if (peerId == null) continue;
                    if (peerId.equals(roomUser.peerId)) {
                        if (!roomUser.mCameraIds.contains(sourceId)) {
                            videoIds.add(videoId);
                        }
                    }
                }
            }
        }

        if (videoIds.size() > 0) {
            for (int x = 0; x < videoIds.size(); x++) {
                UnPlayVideo(roomUser, videoIds.get(x));
            }
        }

        videoIds.clear();

    }

    /**
     * Shows or hides the bad-network icon on each of the user's tiles from the new "medialinebad"
     * value.
     */
    private void changeUserNetWork(RoomUser roomUser, Object value) {

        if (videoItems == null || videoItems.size() <= 0) return;

        boolean isNet = Tools.isTrue(value);
        for (String s : roomUser.mCameraInfos.keySet()) {
            String videoId = roomUser.peerId + ":" + s;
            if (videoItems.containsKey(videoId)) {
                CHVideoView videoView = videoItems.get(videoId);
                if (videoView == null) continue;
                videoView.setNetBadVisibility(isNet ? View.VISIBLE : View.GONE);

            }
        }
    }

    /**
     * Shows or hides the raised-hand icon on each of the user's tiles.
     */
    private void changerHandState(RoomUser roomUser, Object object) {

        boolean raisehand = Tools.isTrue(object);

        if (videoItems == null || videoItems.size() <= 0) return;

        for (String s : roomUser.mCameraInfos.keySet()) {
            String videoId = roomUser.peerId + ":" + s;
            if (videoItems.containsKey(videoId)) {
                CHVideoView videoView = videoItems.get(videoId);
                if (videoView == null) continue;
                videoView.setHandVisibility(raisehand ? View.VISIBLE : View.GONE);

            }
        }
    }

    /**
     * The flag is read from the user's stored properties, not from `object`. A chat tip is posted
     * and the input is locked or unlocked only when the changed user is this user and the sender
     * is known. The controller list is refreshed in every case.
     */
    private void changerUserChatState(RoomUser roomUser, Object object, String fromId) {
        boolean disablechat = Tools.isTrue(roomUser.properties.get("disablechat"));
        final RoomUser user = CHRoomInterface.getInstance().getUser(fromId);
        if (user != null) {
            if (CHRoomInterface.getInstance().getMySelf().peerId.equals(roomUser.peerId)) {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                String str = formatter.format(curDate);
                if (disablechat) {
                    RoomSession.messages.add(new MessageBean.MessageItemForTips(str, true, TextResourceUtil.getStrings(this, R.string.disable_chat_hint)));
                } else {
                    RoomSession.messages.add(new MessageBean.MessageItemForTips(str, true, TextResourceUtil.getStrings(this, R.string.able_chat_hint)));
                }
                if (mChatView.getVisibility() != View.VISIBLE) {
                    mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
                }
                mChatView.NotifyMessages();
                mChatView.disableChat(disablechat);
            }
        }
        mRoomControllerView.refreshList();
    }

    /**
     * Recolors the pen icon on the user's tiles, and the local draw tool when it is the local
     * user. Nothing changes unless the user may draw and has a non-empty "primaryColor".
     */
    private void setPaintColor(RoomUser roomUser) {

        boolean canDraw = Tools.isTrue(roomUser.properties.get("candraw"));
        if (!canDraw) {
            return;
        }
        Iterator<String> iterator = roomUser.mCameraInfos.keySet().iterator();

        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null || videoItems == null || videoItems.size() <= 0) {
            return;
        }

        String primaryColor = (String) roomUser.properties.get("primaryColor");
        if (TextUtils.isEmpty(primaryColor)) return;

        while (iterator.hasNext()) {
            String videoId = roomUser.peerId + ":" + iterator.next();
            if (!videoItems.containsKey(videoId)) continue;
            CHVideoView videoView = videoItems.get(videoId);
            if (videoView == null) continue;
            videoView.setPenColor(primaryColor);
            if (roomUser.peerId.equals(mySelf.peerId)) {
                mDrawView.setToolPenColor();
            }
        }
    }

    /**
     * A user with role 2 who is in the background gets the home-key tip on their tiles. A user
     * back in the foreground loses the tip whatever their role.
     */
    private void changerInBackGround(RoomUser roomUser) {
        boolean isinback = Tools.isTrue(roomUser.properties.get("isInBackGround"));
        if (videoItems == null || videoItems.size() <= 0) return;
        for (String s : roomUser.mCameraInfos.keySet()) {
            String videoId = roomUser.peerId + ":" + s;
            if (videoItems.containsKey(videoId)) {
                CHVideoView videoView = videoItems.get(videoId);
                if (videoView == null) continue;
                if (isinback) {
                    if (roomUser.role == 2) {
                        videoView.setHome(getStrings(R.string.home_key_tips));
                    }
                } else {
                    videoView.hideHome();
                }
            }
        }
    }

    /**
     * For the local user, this sets whiteboard drawing rights and, in layout 0, shows the tools or
     * removes them. Tools are only removed when no small blackboard is active. Every user's tiles
     * then show or hide the pen icon.
     */
    private void changerDrawpermissions(RoomUser roomUser, Object object) {
        boolean candraw = Tools.isTrue(object);
        String myslefPeerId = CHRoomInterface.getInstance().getMySelf().peerId;
        if (roomUser.peerId.equals(myslefPeerId)) {
            MultiWhiteboardManager.getInstance().canDraw(candraw);
            if (roomLayoutState == 0) {
                if (candraw) {
                    SetRoomInfo.getInstance().setUserPenColor(roomUser);
                    mDrawView.showTools();
                } else {
                    BlackboardState blackboardState = BlackboardManager.getInstance().getBlackboardState();
                    if (blackboardState == BlackboardState.NONE) {
                        mDrawView.removeTools();
                    }
                }
                mRoomControllerView.updateUnloadPhotoState();
            }
        }
        if (videoItems != null && videoItems.size() > 0) {
            for (String s : roomUser.mCameraInfos.keySet()) {
                String videoId = roomUser.peerId + ":" + s;
                if (videoItems.containsKey(videoId)) {
                    CHVideoView videoView = videoItems.get(videoId);
                    if (videoView == null) return;
                    if (candraw) {
                        videoView.setPenVisibility(View.VISIBLE);
                    } else {
                        videoView.setPenVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the gift count on the user's tiles. When the sender is known and its role is not
     * 2, it plays the trophy sound, then either refreshes the pop view (if visible) or animates
     * the gift flying to the tile's counter.
     */
    private void changerUserGitNumber(RoomUser roomUser, String fromId) {
        if (videoItems == null || videoItems.size() <= 0) return;
        for (String s : roomUser.mCameraInfos.keySet()) {
            String videoId = roomUser.peerId + ":" + s;
            if (videoItems.containsKey(videoId)) {
                CHVideoView videoView = videoItems.get(videoId);
                if (videoView == null) return;
                int giftnumber = Tools.objectToInt(roomUser.properties.get("giftnumber"));
                videoView.setGift(String.valueOf(giftnumber));
                final RoomUser fromUser = CHRoomInterface.getInstance().getUser(fromId);
                if (fromUser != null) {
                    if (fromUser.role != 2) {
                        SoundPlayUtils.getInstance().playTrophyAudio(OneToManyActivity.this);
                        if (mPopVideoView.isVisibility()) {
                            mPopVideoView.changePopVideoState(videoView);
                        } else {
                            AnimationUtil.getInstance(this).sendGiftAnim(mRootView, videoView.getTvGift(), ClassSizeInfo.getInstance().getVideoWidth(), ClassSizeInfo.getInstance().getVideoHeight());
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to a publish state change. The controller and hand view are refreshed first; then
     * publishstate 0 removes all of the user's tiles and 1 creates or refreshes one per camera.
     * Other values only refresh the controllers.
     */
    private void changerPublihState(RoomUser roomUser) {
        mRoomControllerView.updateCameraState();
        mRoomControllerView.refreshList();
        mRoomControllerView.TeacherAddRoomuser(roomUser);
        if (mHandview != null) {
            mHandview.upDate(roomUser);
        }

        if (RoomSession.isPublishMp4 || RoomSession.isShareScreen || isZoom) {
            updatePopVideo(roomUser);
        }
        if (roomUser.publishstate == 0) {
            if (roomUser.mCameraInfos.size() > 0) {
                for (String s : roomUser.mCameraInfos.keySet()) {
                    String videoId = roomUser.peerId + ":" + s;
                    UnPlayVideo(roomUser, videoId);
                }
            }
        } else if (roomUser.publishstate == 1) {
            if (roomUser.mCameraInfos.size() > 0) {
                Iterator<String> iterator = roomUser.mCameraInfos.keySet().iterator();
                RoomUser selfUser = CHRoomInterface.getInstance().getMySelf();
                while (iterator.hasNext()) {
                    String sourceId = iterator.next();
                    String videoId = roomUser.peerId + ":" + sourceId;
                    doPlayVideo(roomUser, videoId);

                    // Only the local user's video starts here; remote tiles start when
                    // `onRemoteVideoStateChanged` reports their stream. Playback waits while
                    // screen share or zoom hide the tiles, or while an MP4 is published without
                    // multiple whiteboards.
                    if (selfUser.peerId.equals(roomUser.peerId)) {
                        CHVideoView videoView = videoItems.get(videoId);
                        if (videoView != null) {
                            if (!RoomSession.isShareScreen & !isZoom) {
                                if (RoomControler.isMultiWhiteboard() || !RoomSession.isPublishMp4) {
                                    PlayVideoLocalOrRemote(roomUser.mCameraInfos.get(sourceId), videoView);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a tile's video only when the camera works and is unmuted, nothing covers the tiles
     * (zoom, screen share, or an MP4 without multiple whiteboards), and then clears the group
     * marker for role 0 in group rooms. In every other case the call does nothing.
     */
    public void PlayVideoLocalOrRemote(RoomUser.CameraInfo cameraInfo, CHVideoView videoView) {
        if (cameraInfo.vfail == 0
                && cameraInfo.mute == 0
                && !isZoom
                && (RoomControler.isMultiWhiteboard() || !RoomSession.isPublishMp4)
                && !RoomSession.isShareScreen) {

            if (RoomInfo.getInstance().isGroup()
                    && videoView.getRole() == 0) {
                videoView.hideVideoGroup();
            }

            if (videoView.isLocalVideo(videoView.getPeerId())) {
                videoView.isEditLocalVideo(mEditLocalVideoFragment != null);
            }
            videoView.playVideo(videoView.getPeerId());
        }
    }

    /**
     * Adds the message to the chat and flags unread messages while the panel is hidden.
     */
    @Override
    public void onChatMessageArrival(RoomUser roomUser, String textMsg, String extraData) {
        mChatView.setChatData(roomUser, textMsg, extraData);
        if (mChatView.getVisibility() != View.VISIBLE) {
            mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
        }
    }

    /**
     * Handles the deletion of a published message, which undoes its effect: class over, chat
     * unbanned, drag and split reset, default layout restored, popups closed, private voice ended,
     * local movie cleared, small blackboard closed. Names without a case are ignored.
     */
    @Override
    public void onDelMsg(String id, String nameDel, long delMsgTS) {
        switch (nameDel) {
            case "ClassBegin":
                acceptSignalingClassOver();
                break;
            // cancel everyoneBanChat
            case "LiveAllNoChatSpeaking":
                acceptSignalingCancelEveryoneBanChat(delMsgTS);
                break;
            case "VideoAttribute":
                delSignalingVideoDraghandle(id);
                break;
            case "SetRoomLayout":
                delSwitchToVideoLayout();
                break;
            case "doubleClickVideo":
                delSignalingDoubleClickVideo();
                break;
            case "Answer":
            case "AnswerPublicResult":
                disableAnswerClick = false;
                AnswerPopupWindow.getInstance().dismiss();
                break;
            case "timer":
                TimerRoomPopupWindow.getInstance().dismiss();
                break;
            case "LiveAllNoAudio":
                isAllNoAudio(false);
                break;
            case "ShowContest_v1":
                ResponderPopupWindow.getInstance().dismiss();
                break;
            case "VideoPolling":
                if (mRoomControllerView != null) {
                    mRoomControllerView.acceptSignalingPollingStatuClose();
                }
                break;
            case "__AllAll":
                cleanAll();
                break;
            // The deletion of the lecture notice restores the group-discussion marker, the reverse
            // of the publish case in `onPubMsg`.
            case "ClientNotice_ParentRoomLecture":
                showVideoStatus(true);
                break;
            case "ParentRoomChating":
                showVideoChatStatus(null, false);
                break;
            case "RoomPrivate":
                acceptDelRoomPrivate();
                break;
            case "Dice":
                DicePopupWindow.getInstance().onDiss();
                break;
            case "LocalMovieStateChanged":
                acceptDelLocalMovieStateChanged(id);
                break;
            case "smallBlackBoardState":
                BlackboardManager.getInstance().acceptDelCreateSmallBlackBoard();
                closeBlackboard();
                break;
        }
    }

    /**
     * Marks every tile with role 0 as in group discussion (`true`) or clears the marker (`false`),
     * and mirrors the state into the pop view as 1 or 0 while it is visible.
     */
    private void showVideoStatus(boolean videoState) {
        if (videoItems.size() > 0) {
            for (Map.Entry<String, CHVideoView> entry : videoItems.entrySet()) {
                CHVideoView videoItem = entry.getValue();
                if (videoItem.getRole() == 0) {
                    if (videoState) {
                        videoItem.setVideoGroupDiscuss();
                    } else {
                        videoItem.hideVideoGroup();
                    }
                    if (mPopVideoView.isVisibility()) {
                        mPopVideoView.updateIvGroupStatus(videoItem.getVideoId(), videoState ? 1 : 0);
                    }
                }
            }
        }
    }

    private void cleanAll() {
        MultiWhiteboardManager.getInstance().clearAllStatus();
    }

    /**
     * Dispatches published signalling messages by name. `dataPub` and `extraDataMsg` are parsed
     * into JSON up front; handlers for cases that do not use them ignore the result. `inListPub`
     * marks messages delivered from the room's history, and several handlers skip animations or
     * badges for them. Names without a case are ignored.
     */
    @Override
    public void onPubMsg(String id, String namePub, long pubMsgTS, String dataPub, boolean inListPub, String fromId, String extraDataMsg) {
        JSONObject dataPubJSON = Tools.objectToJsonObject(dataPub);
        JSONObject extraDataJSON = Tools.objectToJsonObject(extraDataMsg);
        switch (namePub) {
            // start class
            case "ClassBegin":
            case "GroupRoomBegin":
                acceptSignalingClassBegin();
                break;
            case "BigRoom":
                acceptSignalingBigRoom();
                break;
            case "Notice_BigRoom_Usernum":
                acceptSignalingBigRoomNum(dataPubJSON);
                break;
            case "UpdateTime":
                acceptSignalingUpdateTime();
                break;
            case "VideoAttribute":
                acceptSignalingVideoDragAndSize(dataPubJSON, inListPub);
                break;
            // ban talk
            case "LiveAllNoChatSpeaking":
                acceptSignalingEveryoneBanChat(pubMsgTS, inListPub);
                break;
            case "doubleClickVideo":
                acceptSignalingDoubleClickVideo(dataPub, inListPub);
                break;
            case "SetRoomLayout":
                acceptSwitchToVideoLayout(dataPub, inListPub);
                break;
            case "Answer":
                acceptAnswer(id, dataPubJSON, pubMsgTS, fromId);
                break;
            case "AnswerGetResult":
                CHToolsPopupWindow.getInstance().dismiss();
                // The result counts come from the extra data, not the payload.
                int answerCount = extraDataJSON.optInt("answerCount");
                JSONObject values = extraDataJSON.optJSONObject("values");
                AnswerPopupWindow.getInstance().updateStatis(answerCount, values);
                break;
            case "AnswerPublicResult":
                CHToolsPopupWindow.getInstance().dismiss();
                if (!inListPub) {
                    AnswerPopupWindow.getInstance().acceptAnswerResult(dataPubJSON);
                }
                break;
            case "ShowContest_v1":
                // The contest popup receives the current tile keys, which are "peerId:sourceId"
                // video ids despite the variable name.
                List<String> peerIds = new ArrayList<>(videoItems.keySet());
                ResponderPopupWindow.getInstance().pubContestSubsort(fromId,peerIds);
                break;
            case "Contest_v1":
                ResponderPopupWindow.getInstance().showStudentView();
                break;
            case "ContestResult_v1":
                ResponderPopupWindow.getInstance().updateStuResult(fromId, dataPubJSON);
                break;
            case "LiveAllNoAudio":
                isAllNoAudio(true);
                break;
            case "timer":
                TimerRoomPopupWindow.getInstance().showPop(this, dataPubJSON, pubMsgTS, inListPub, mRootView);
                break;
            case "RaiseHandStart":
                acceptRaiseHandStart(id);
                break;
            case "Server_Sort_Result":
                // Sort results share one message name: the "Server_Contest" id belongs to the
                // contest popup, and "Server_" plus the stored hand message id belongs to the hand
                // view.
                if (id.equals("Server_Contest")) {
                    ResponderPopupWindow.getInstance().updateContest(extraDataJSON);
                } else {
                    if (mHandMsgId == null) break;
                    if (id.equals("Server_" + mHandMsgId)) {
                        if (mHandview != null) {
                            mHandview.acceptSortResult(extraDataJSON, mStudentNums);
                        }
                    }
                }

                break;
            case "Notice_ChangeMediaLine":
                showNetWork();
                break;
            case "VideoPolling":
                if (mRoomControllerView != null) {
                    mRoomControllerView.acceptSignalingPollingStatu(fromId, inListPub);
                }
                break;
            case "ClientNotice_ParentRoomLecture":
                showVideoStatus(false);
                break;
            case "ParentRoomChating":
                showVideoChatStatus(dataPubJSON, true);
                break;
            case "RoomPrivate":
                acceptPubRoomPrivate(dataPubJSON);
                break;
            case "Dice":
                DicePopupWindow.getInstance().setData(dataPubJSON, this);
                break;
            case "LocalMovieStateChanged":
                acceptLocalMovieStateChanged(dataPubJSON);
                break;
            case "smallBlackBoardState":
                BlackboardManager.getInstance().acceptSmallBlackBoardState(dataPubJSON, fromId, inListPub);
                // After the blackboard manager has processed the state, state 3 hides the draw
                // tools and state 2 shows them; other states leave the tools alone.
                int state = dataPubJSON.optInt("state");
                if (state == 3) {
                    recycleBlackboard();
                } else if (state == 2) {
                    mDrawView.showTools();
                }
                break;
            case "setSmallBlackBoardImage":
                BlackboardManager.getInstance().acceptSetSmallBlackBoardImage(dataPubJSON);
                break;
            case "showUserSmallBlackBoard":
                BlackboardManager.getInstance().acceptShowUserSmallBlackBoard(dataPubJSON);
                break;
        }
    }

    /**
     * Students see an animated GIF icon while an MP3 plays; hiding it only changes visibility and
     * leaves the GIF loaded.
     */
    private void stuPlayMp3(boolean isPlay) {
        if (isPlay) {
            mMp3.setVisibility(View.VISIBLE);
            Glide.with(OneToManyActivity.this)
                    .asGif()
                    .load(R.drawable.icon_mp3)
                    .into(mMp3);
        } else {
            mMp3.setVisibility(View.GONE);
        }
    }

    /**
     * A local movie needs both this message and its stream. Whichever arrives first is recorded in
     * `mLocalMovieMap`, and the second one plays it. If the stream came first, the key exists
     * (with a null value) and the movie plays now. If this message comes first with "isVideo"
     * true, its attributes are stored and `onRemoteVideoStateChanged` plays the movie once the
     * stream appears. Audio plays at once.
     */
    private void acceptLocalMovieStateChanged(JSONObject data) {
        String streamId = Tools.optString(data, "streamId");
        String attributes = Tools.optString(data, "attributes");
        HashMap<String, Object> map = Tools.stringToHashMap(attributes);
        boolean isVideo = Tools.isTrue(map.get("isVideo"));
        if (!mLocalMovieMap.containsKey(streamId) && isVideo) {
            mLocalMovieMap.put(streamId, attributes);
        } else {
            playMovie(streamId, map);
        }
    }

    /**
     * The id must have three parts around "::"; the middle one is the whiteboard id whose movie
     * data is cleared. Any other shape is ignored.
     */
    private void acceptDelLocalMovieStateChanged(String id) {
        String[] split = id.split("::");
        if (split.length != 3) return;
        String wbId = split[1];
        clearLocalMovieDataFromWBID(wbId);
    }

    /**
     * With multiple whiteboards the movie plays in the "docModule_" window of its file id.
     * Otherwise video takes the movie fragment and hides the tiles, and audio only shows the MP3
     * icon.
     */
    private void playMovie(String streamId, HashMap<String, Object> map) {
        if (RoomControler.isMultiWhiteboard()) {
            String fileid = String.valueOf(map.get("fileid"));
            String mInstanceId = "docModule_" + fileid;
            MultiWhiteboardManager.getInstance().addStreamIdMap(streamId, mInstanceId);
            MultiWhiteboardManager.getInstance().setStream(mInstanceId, streamId, map);
        } else {
            boolean isVideo = Tools.isTrue(map.get("isVideo"));
            if (isVideo) {
                hideVideo();
                readyForMovieFragment(streamId);
            } else {
                stuPlayMp3(true);
            }
        }
    }

    /**
     * Closes the media window for the whiteboard's file, or hides the MP3 icon, then drops every
     * stored movie whose "whiteboardId" equals `wbId`. Entries whose stored value yields no map
     * are dropped too. Removal goes through the iterator so the map is not changed under the loop.
     */
    private synchronized void clearLocalMovieDataFromWBID(String wbId) {
        String fileId = Tools.getFileIdFromInstanceId(wbId);
        String mInstanceId = "docModule_" + fileId;
        if (RoomControler.isMultiWhiteboard()) {
            MultiWhiteboardManager.getInstance().closeMediaWindow(mInstanceId);
        } else {
            stuPlayMp3(false);
        }
        Iterator<String> iterator = mLocalMovieMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = mLocalMovieMap.get(key);
            HashMap<String, Object> map = Tools.stringToHashMap(value);
            if (map == null) {
                iterator.remove();
                continue;
            }
            if (map.containsKey("whiteboardId")) {
                if (Tools.objectToString(map.get("whiteboardId")).equals(wbId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Marks the group teacher tile, and the role 5 tile when it is the chatting child user, as in
     * private chat when the payload says a chat is running. A deletion clears both markers, and
     * the pop view gets state 2 or 0 while visible.
     */
    private void showVideoChatStatus(JSONObject object, boolean isPub) {
        CHVideoView mVideoItemTeacher = getGroupTeacher();
        CHVideoView mVideoItemTeacherAdmin = getGroupTeacherAdmin();
        if (object != null) {
            boolean isChating = object.optBoolean("isChating");
            String childUserId = Tools.optString(object, "childUserId");
            if (isChating && !TextUtils.isEmpty(childUserId)) {
                if (mVideoItemTeacher != null) {
                    mVideoItemTeacher.setVideoGroupPrivateChat();
                }
                if (mVideoItemTeacherAdmin != null && childUserId.equals(mVideoItemTeacherAdmin.getPeerId())) { // 判断老师的TA和是不是同一个人
                    mVideoItemTeacherAdmin.setVideoGroupPrivateChat();
                }
            }
        }

        if (!isPub) {
            if (mVideoItemTeacher != null) {
                mVideoItemTeacher.hideVideoGroup();
            }
            if (mVideoItemTeacherAdmin != null) {
                mVideoItemTeacherAdmin.hideVideoGroup();
            }
        }
        if (mPopVideoView.isVisibility() && mVideoItemTeacher != null) {
            mPopVideoView.updateIvGroupStatus(mVideoItemTeacher.getVideoId(), isPub ? 2 : 0);
        }
    }

    /**
     * Returns the first tile found with role 0, or null. The map order is unspecified, so with
     * several such tiles any one may be returned.
     */
    public CHVideoView getGroupTeacher() {
        CHVideoView mVideoItem = null;
        if (videoItems.size() > 0) {
            for (Map.Entry<String, CHVideoView> entry : videoItems.entrySet()) {
                CHVideoView videoItem = entry.getValue();
                if (videoItem.getRole() == 0) {
                    mVideoItem = videoItem;
                    break;
                }
            }
        }
        return mVideoItem;
    }

    /**
     * Same lookup for role 5.
     */
    public CHVideoView getGroupTeacherAdmin() {
        CHVideoView mVideoItem = null;
        if (videoItems.size() > 0) {
            for (Map.Entry<String, CHVideoView> entry : videoItems.entrySet()) {
                CHVideoView videoItem = entry.getValue();
                if (videoItem.getRole() == 5) {
                    mVideoItem = videoItem;
                    break;
                }
            }
        }
        return mVideoItem;
    }


    /**
     * Starts private voice between exactly two peer ids; any other count is ignored. The ids are
     * appended to `mPrivateVoiceUsers`. An outsider sees the private-voice marker on the pair's
     * tiles and mutes every remote tile's audio. A member publishes its own camera only to the
     * other member, through a one-element JSON array such as ["u2"], and mutes everyone outside
     * the pair.
     */
    private void acceptPubRoomPrivate(JSONObject object) {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null) return;

        JSONArray array = object.optJSONArray("roomPrivateId");
        if (array.length() != 2) return;

        for (int i = 0; i < array.length(); i++) {
            String id = array.optString(i);
            mPrivateVoiceUsers.add(id);
        }

        Collection<CHVideoView> videoViews = videoItems.values();

        if (!mPrivateVoiceUsers.contains(mySelf.peerId)) {
            for (CHVideoView videoView : videoViews) {
                if (videoView == null) continue;
                String peerId = videoView.getPeerId();
                if (mPrivateVoiceUsers.contains(peerId)) {
                    videoView.showPrivateVoiceVisibility(View.VISIBLE);
                }

                // The local user's own tile is skipped, since muting a remote stream does not
                // apply to the user's own audio.
                if (peerId.equals(mySelf.peerId)) continue;
                CHRoomInterface.getInstance().muteRemoteAudioStream(peerId, true);
            }
        } else {
            for (CHVideoView videoView : videoViews) {
                if (videoView == null) continue;

                String peerId = videoView.getPeerId();
                if (peerId.equals(mySelf.peerId)) {
                    String mySelfCameraId = videoView.getSourceId();
                    for (String user : mPrivateVoiceUsers) {
                        if (user.equals(peerId)) continue;
                        JSONArray toUser = new JSONArray();
                        toUser.put(user);
                        CHRoomInterface.getInstance().setPublishedStreamTo(mySelfCameraId, toUser.toString());
                    }
                }
                if (mPrivateVoiceUsers.contains(peerId)) continue;
                CHRoomInterface.getInstance().muteRemoteAudioStream(peerId, true);
            }
            // The blackboard manager is told only on the member side.
            BlackboardManager.getInstance().setPrivateVoiceState(true);
        }
    }

    /**
     * Undoes `acceptPubRoomPrivate` along the same two paths: outsiders clear the markers and
     * unmute remote tiles, and a member publishes its camera to "__all" again and unmutes everyone
     * outside the pair. The list is then emptied, which ends the muting in
     * `onRemoteAudioStateChanged`.
     */
    private void acceptDelRoomPrivate() {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null || mPrivateVoiceUsers == null) return;

        Collection<CHVideoView> videoViews = videoItems.values();
        if (!mPrivateVoiceUsers.contains(mySelf.peerId)) {
            for (CHVideoView videoView : videoViews) {
                if (videoView == null) continue;
                String peerId = videoView.getPeerId();

                if (mPrivateVoiceUsers.contains(peerId)) {
                    videoView.showPrivateVoiceVisibility(View.GONE);
                }

                if (peerId.equals(mySelf.peerId)) continue;
                CHRoomInterface.getInstance().muteRemoteAudioStream(videoView.getPeerId(), false);
            }
        } else {
            for (CHVideoView videoView : videoViews) {
                if (videoView == null) continue;
                String peerId = videoView.getPeerId();

                if (peerId.equals(mySelf.peerId)) {
                    String mySelfCameraId = videoView.getSourceId();
                    JSONArray toUser = new JSONArray();
                    toUser.put(MsgType.__all.name());
                    CHRoomInterface.getInstance().setPublishedStreamTo(mySelfCameraId, toUser.toString());
                }
                if (mPrivateVoiceUsers.contains(peerId)) continue;
                CHRoomInterface.getInstance().muteRemoteAudioStream(videoView.getPeerId(), false);
            }
            BlackboardManager.getInstance().setPrivateVoiceState(false);
        }
        mPrivateVoiceUsers.clear();
    }

    /**
     * Remembers the message id so the later sort result can be matched, reports to the server that
     * this client is ready, and shows the hand view.
     */
    private void acceptRaiseHandStart(String id) {
        mHandMsgId = id;
        SendingSignalling.getInstance().saveMessageId(id);
        SendingSignalling.getInstance().sendRaiseHandResult(true);
        if (mHandview != null) {
            mHandview.setHandView();
        }
    }

    /**
     * A user with role 0 only updates the silence button. A user with role 2 publishes a new mic
     * property with mute 1 or 0, keeping the current `afail`. The value comes from
     * `RoomSession.isAllNoAudio` rather than from the parameter. Other roles do nothing.
     */
    private void isAllNoAudio(boolean isAllNoAudio) {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) return;

        if (roomUser.role == 0) {
            mRoomControllerView.updateSilenceView(isAllNoAudio);
        } else if (roomUser.role == 2) {
            if (RoomSession.isAllNoAudio) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mute", 1);
                    jsonObject.put("afail", roomUser.mic.afail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CHRoomInterface.getInstance().changeUserProperty(CHRoomInterface.getInstance().getMySelf().peerId, MsgType.__all.name(), "mic", jsonObject);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mute", 0);
                    jsonObject.put("afail", roomUser.mic.afail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CHRoomInterface.getInstance().changeUserProperty(CHRoomInterface.getInstance().getMySelf().peerId, MsgType.__all.name(), "mic", jsonObject);
            }
        }
    }

    /**
     * Answer clicks are disabled for everyone except the publisher. A message with "status" only
     * reopens the select view for the publisher; otherwise the options go to the answer popup. Any
     * exception is printed and swallowed.
     */
    private void acceptAnswer(String id, JSONObject jsonObject, long pubMsgTS, String fromId) {
        try {
            mAnswerFromID = fromId;
            RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
            disableAnswerClick = !mAnswerFromID.equals(mySelf.peerId);
            if (jsonObject.has("status")) {
                if (mAnswerFromID.equals(mySelf.peerId)) {
                    AnswerPopupWindow.getInstance().showSelectView(disableAnswerClick);
                }
            } else {
                CHToolsPopupWindow.getInstance().dismiss();
                JSONArray options = jsonObject.optJSONArray("options");
                AnswerPopupWindow.getInstance().acceptAnswer(id, pubMsgTS, options, disableAnswerClick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a broadcast layout: it leaves zoom, clears the focus target and every tile's split
     * and moved flags, then switches. For "focusLayout", the stream id "uid:video:sourceId" is
     * turned into `RoomSession.Pid` "uid:sourceId" before switching, so "u1:video:cam0" gives
     * "u1:cam0". An unknown layout name leaves the layout as it was.
     */
    private void acceptSwitchToVideoLayout(Object data, boolean inList) {
        if (isZoom) {
            onWhiteBoradZoom(false);
        }
        JSONObject mapdata = Tools.objectToJsonObject(data);
        String nowLayout = Tools.optString(mapdata, "roomLayout");
        RoomSession.Pid = null;
        if (videoItems != null && videoItems.size() > 0) {
            Collection<CHVideoView> videoViews = videoItems.values();
            for (CHVideoView videoView : videoViews) {
                if (videoView.isSplitScreen()) videoView.setSplitScreen(false);
                if (videoView.isMoved()) videoView.setMoved(false);
            }
        }
        if ("videoLayout".equals(nowLayout)) {
            toSwitch(3);
            mRoomControllerView.updateFileState(false);
        } else if ("focusLayout".equals(nowLayout)) {
            String streamId = Tools.optString(mapdata, "streamId");
            String[] strs = ToolFun.splitStreamId(streamId);
            if (strs == null) return;
            String uId = strs[0];
            String sourceId = strs[2];
            RoomSession.Pid = uId + ":" + sourceId;
            toSwitch(1);
            mRoomControllerView.updateFileState(false);
        } else if ("aroundLayout".equals(nowLayout)) {
            toSwitch(0);
            mRoomControllerView.updateFileState(true);
        }
    }

    /**
     * When the layout message is deleted, rooms of type 6 go back to the free layout and all
     * others to their configured default.
     */
    private void delSwitchToVideoLayout() {
        if (RoomInfo.getInstance().getRoomType() == 6) {
            toSwitch(3);
            mRoomControllerView.updateFileState(false);
        } else {
            setDefaultLayout();
            mRoomControllerView.updateFileState(true);
        }
    }

    /**
     * Switching to the current layout is a no-op, except for the focus layout (1), which is
     * reapplied so a new focus target takes effect. The new state is copied to
     * `VideoTtemTouchEvent` so drags follow the current layout.
     */
    public void toSwitch(int layoutState) {
        if (layoutState != 1 && roomLayoutState == layoutState) {
            return;
        }
        roomLayoutState = layoutState;
        VideoTtemTouchEvent.mLayoutState = roomLayoutState;

        // The routine layout shows the strip and the whiteboard and restores the draw tools when
        // this user may draw. The free and focus layouts hide both and record the room layout with
        // the swapped numbers used by `setDefaultLayout`.
        if (roomLayoutState == 0) {
            RoomInfo.getInstance().setCurrentRoomLayout(0);
            mStudents.setVisibility(View.VISIBLE);
            mWhiteboard.setVisibility(View.VISIBLE);
            mActionbar.setVisibility(View.VISIBLE);
            MultiWhiteboardManager.getInstance().refreshWhiteboardSize();
            RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
            if (roomUser != null && roomUser.properties.containsKey("candraw")) {
                if (Tools.isTrue(roomUser.properties.get("candraw"))) {
                    mDrawView.showTools();
                }
            }
        } else if (roomLayoutState == 3 || roomLayoutState == 1) {
            mStudents.setVisibility(View.GONE);
            mWhiteboard.setVisibility(View.GONE);
            mDrawView.hideTools();
            if (roomLayoutState == 1) {
                RoomInfo.getInstance().setCurrentRoomLayout(3);
            } else if (roomLayoutState == 3) {
                RoomInfo.getInstance().setCurrentRoomLayout(1);
            }
        }
        do1vsnStudentVideoLayout();
        hidePopVideoView();
    }

    /**
     * Split-screens exactly one tile: the one whose "uid:sourceId" matches the message's stream
     * id; every other tile loses its split flag. Stored drags are discarded first, and zoom is
     * left so the tiles are visible.
     */
    private void acceptSignalingDoubleClickVideo(Object data, boolean inList) {
        mMoveInfoMap.clear();
        if (isZoom) {
            onWhiteBoradZoom(false);
        }
        JSONObject splitScreen = Tools.objectToJsonObject(data);
        Tools.optString(splitScreen, "doubleId");
        String streamId = Tools.optString(splitScreen, "streamId");
        String[] strs = ToolFun.splitStreamId(streamId);
        if (strs == null) return;
        String uid = strs[0];
        String sourceId = strs[2];
        String videoId = uid + ":" + sourceId;
        if (videoItems != null && videoItems.size() > 0) {
            for (String id : videoItems.keySet()) {
                CHVideoView videoView = videoItems.get(id);
                if (videoView == null) continue;
                videoView.setSplitScreen(id.equals(videoId));
            }
            do1vsnStudentVideoLayout();
        }
    }

    /**
     * The tip's time is the current time when `RoomVariable.path` is empty, and the message
     * timestamp otherwise. For example, a timestamp of 09:30 local time shows as "09:30".
     */
    private void acceptSignalingEveryoneBanChat(long pubMsgTS, boolean inList) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(TextUtils.isEmpty(RoomVariable.path) ? System.currentTimeMillis() : pubMsgTS);
        String str = formatter.format(curDate);
        RoomSession.messages.add(new MessageBean.MessageItemForTips(str, true, getStrings(R.string.chat_prompt_yes)));
        if (mChatView.getVisibility() != View.VISIBLE) {
            if (!inList) {
                mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
            }
        }
        mChatView.NotifyMessages();
        mChatView.disableChat(true);
    }

    /**
     * Drags only apply in the routine layout outside full screen. The stream id gives the source
     * id (index 2), combined with `userId` into the tile key. History messages are also kept in
     * `mMoveInfoMap`, so a tile created later can replay its position.
     */
    private void acceptSignalingVideoDragAndSize(JSONObject mapdata, boolean inList) {
        CHToolsPopupWindow.getInstance().dismiss();
        if (RoomSession.fullScreen || roomLayoutState != 0) {
            return;
        }
        String userId = Tools.optString(mapdata, "userId");
        mRoomControllerView.setDragPidAdd(userId);
        float percentTop = (float) mapdata.optDouble("percentTop");
        float percentLeft = (float) mapdata.optDouble("percentLeft");
        double scale = mapdata.optDouble("scale");
        boolean isDrag = Tools.isTrue(mapdata.opt("isDrag"));
        String streamId = Tools.optString(mapdata, "streamId");
        String[] str = ToolFun.splitStreamId(streamId);
        if (str == null) return;
        String sourceId = str[2];
        String videoId = userId + ":" + sourceId;
        moveStudent(percentTop, percentLeft, scale, isDrag, videoId);

        if (inList) {
            MoveVideoInfo mi = new MoveVideoInfo();
            mi.top = percentTop;
            mi.left = percentLeft;
            mi.userId = userId;
            mi.scale = scale;
            mi.isDrag = isDrag;
            mi.sourceId = sourceId;
            mi.videoId = videoId;
            mi.streamId = streamId;
            mMoveInfoMap.put(videoId, mi);
        }
    }

    /**
     * The id is split at its first "_" only, so "X_u1:video:cam0" yields the stream id
     * "u1:video:cam0". The tile is then released back to the strip; the scale of 2 is unused in
     * the release branch of `moveStudent`.
     */
    private void delSignalingVideoDraghandle(String id) {
        if (TextUtils.isEmpty(id)) return;
        String[] strings = id.split("_", 2);
        if (strings.length < 2) return;
        String streamId = strings[1];
        String[] str = ToolFun.splitStreamId(streamId);
        if (str == null) return;
        String uid = str[0];
        String sourceId = str[2];
        String videoId = uid + ":" + sourceId;
        mRoomControllerView.setDragRoomuserRemove(uid);
        moveStudent(0, 0, 2, false, videoId);
    }

    /**
     * The class timer only starts when class is running.
     */
    private void acceptSignalingUpdateTime() {
        if (RoomSession.isClassBegin) {
            mActionbar.starTimer();
        }
    }

    /**
     * Refreshes the roster numbers only while the roster popup is visible.
     */
    private void acceptSignalingBigRoom() {
        if (RosterPopupWindow.getInstance().isShow()) {
            RoomOperation.getInstance().getBigRoomUnmberAndUsers(this);
        }
        mRoomControllerView.setBigRoom();
    }

    /**
     * Reads the per-role counts under the string keys "2" and "1", missing keys counting as 0, and
     * passes them to the roster and contest popups.
     */
    private void acceptSignalingBigRoomNum(JSONObject mapdata) {
        JSONObject rolenums = mapdata.optJSONObject("rolenums");
        if (rolenums == null) return;
        mStudentNums = rolenums.optInt("2");
        int assistantNums = rolenums.optInt("1");
        RosterPopupWindow.getInstance().refreshRosterNum(mStudentNums, assistantNums);
        ResponderPopupWindow.getInstance().updateBigRoomNum(mStudentNums);
    }

    /**
     * Switches the screen to class mode. It drops local previews that are not published, leaves
     * zoom, enables the controllers and lets the shared room setup publish video. It gives drawing
     * rights when this user has role 0 or the room type is 6, and re-enables chat. It then starts
     * the hand-raise round and opens the focus layout for a teacher when the room is configured
     * with layout 3.
     */
    private void acceptSignalingClassBegin() {
        unPlaySelfAfterClassBegin();
        if (isZoom) {
            onWhiteBoradZoom(false);
            MultiWhiteboardManager.getInstance().exitFullScreen();
        }
        mRoomControllerView.updateActionbarState(true, true, true, true, true);
        mClassBegin.updateBtClassState(true);
        mRoomControllerView.upDatePollImageResource();
        SetRoomInfo.getInstance().publishVideoAfterClass();
        RoomUser user = CHRoomInterface.getInstance().getMySelf();
        if (user.role == 0 || RoomInfo.getInstance().getRoomType() == 6) {
            CHRoomInterface.getInstance().changeUserProperty(user.peerId, MsgType.__all.name(), "candraw", true);
            if (roomLayoutState == 0) {
                mDrawView.setVisibility(View.VISIBLE);
            }
        }

        if (RoomControler.isMessages()) {
            RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
            if (roomUser != null && roomUser.role != RoomUser.ROLE_TYPE_TEACHER) {
                mChatView.disableChat(false);
            }
        }

        SendingSignalling.getInstance().sendRaiseHandStart();

        if (RoomInfo.getInstance().getmRoomLayout() == 3
                && user.role == RoomUser.ROLE_TYPE_TEACHER) {
            mRoomControllerView.focusLayout();
        }
    }

    /**
     * On deletion of the split-screen message, every tile is returned to the strip and the layout
     * is rebuilt.
     */
    private void delSignalingDoubleClickVideo() {
        if (videoItems != null && videoItems.size() > 0) {
            Collection<CHVideoView> videoViews = videoItems.values();
            for (CHVideoView videoView : videoViews) {
                videoView.setSplitScreen(false);
                videoView.setMoved(false);
            }
            do1vsnStudentVideoLayout();
        }
    }

    /**
     * Mirrors `acceptSignalingEveryoneBanChat`, unlocking chat. The unread badge here does not
     * check whether the message came from the history.
     */
    private void acceptSignalingCancelEveryoneBanChat(long delMsgTS) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(TextUtils.isEmpty(RoomVariable.path) ? System.currentTimeMillis() : delMsgTS);
        String str = formatter.format(curDate);
        RoomSession.messages.add(new MessageBean.MessageItemForTips(str, true, getStrings(R.string.chat_prompt_no)));

        mChatView.NotifyMessages();
        mChatView.disableChat(false);
        if (mChatView.getVisibility() != View.VISIBLE) {
            mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
        }
    }

    /**
     * Resets the class controls, withdraws the hand-raise round, and leaves the room.
     */
    private void acceptSignalingClassOver() {//Class over signalling
        mActionbar.stopTimer();
        mRoomControllerView.updateActionbarState(true, false, false, false, false);
        mClassBegin.updateBtClassState(false);
        mDrawView.removeTools();
        SendingSignalling.getInstance().sendRaiseHandResult(false);
        CHRoomInterface.getInstance().leaveRoom();
    }

    /**
     * While a private-voice session is active, any remote audio that starts (state 1, reason 0) is
     * muted again. A member only mutes users outside the pair, and an outsider mutes everyone.
     */
    @Override
    public void onRemoteAudioStateChanged(String userId, int state, int reason) {
        super.onRemoteAudioStateChanged(userId, state, reason);

        RoomUser user = CHRoomInterface.getInstance().getUser(userId);
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null || user == null) return;

        if (mPrivateVoiceUsers.size() == 0) return;

        if (mPrivateVoiceUsers.contains(mySelf.peerId)) {
            if (!mPrivateVoiceUsers.contains(userId)) {
                if (state == 1 && reason == 0) {
                    CHRoomInterface.getInstance().muteRemoteAudioStream(userId, true);

                }
            }
        } else {
            if (state == 1 && reason == 0) {
                CHRoomInterface.getInstance().muteRemoteAudioStream(userId, true);
            }
        }
    }

    @Override
    public void onRemoteVideoStateChanged(String userId, int mediaType, String sourceId, String streamId, int state, int reason) {
        // 6: screen share, 3: camera, 5: local movie
        if (mediaType == 6) {
            if (state == 0) {
                hidePopVideoView();
                removeScreenFragment();
                CHRoomInterface.getInstance().stopPlayRemoteVideo(streamId);
                showVideo();
            } else if (state == 1) {
                hideVideo();
                readyForScreenFragment(streamId);
                showPopVideoView();
            }
        } else if (mediaType == 3) {
            RoomUser roomUser = CHRoomInterface.getInstance().getUser(userId);
            if (roomUser == null) return;
            if (RoomSession.isPublishMp4 || RoomSession.isShareScreen || isZoom) {
                updatePopVideo(roomUser);
            }
            String videoId = userId + ":" + sourceId;
            // When a camera stream comes up, the tile learns its stream and source ids and starts
            // playback, unless screen share, zoom or an MP4 on a single whiteboard keeps the tiles
            // hidden. Streams without a tile or camera entry are ignored.
            if (state == 1) {
                if (videoItems.containsKey(videoId)) {
                    CHVideoView videoView = videoItems.get(videoId);
                    if (videoView == null) return;
                    videoView.setStreamId(streamId);
                    videoView.setSourceId(sourceId);
                    RoomUser.CameraInfo cameraInfo = roomUser.mCameraInfos.get(sourceId);
                    if (cameraInfo == null) return;
                    if (RoomSession.isShareScreen) {
                        return;
                    }
                    if (!isZoom) {
                        if (RoomControler.isMultiWhiteboard() || !RoomSession.isPublishMp4) {
                            PlayVideoLocalOrRemote(cameraInfo, videoView);
                        }
                    }
                }
            } else if (state == 0) {
                // When a stream goes down, the tile is only removed if the camera is gone from the
                // user's camera map; a camera still listed keeps its tile.
                if (roomUser.mCameraInfos.size() > 0) {
                    if (roomUser.mCameraInfos.containsKey(sourceId)) return;
                    if (videoItems.containsKey(videoId)) {
                        UnPlayVideo(roomUser, videoId);
                    }
                }
            }
        } else if (mediaType == 5) {
            // A local movie stream going down only tears down the movie fragment on a single
            // whiteboard; with multiple whiteboards the media window is closed elsewhere.
            if (state == 0) {
                if (!RoomControler.isMultiWhiteboard()) {
                    removeMovieFragment();
                    CHRoomInterface.getInstance().stopPlayRemoteVideo(streamId);
                    showVideo();
                }
            } else if (state == 1) {
                if (mLocalMovieMap.containsKey(streamId)) {
                    HashMap<String, Object> map = Tools.stringToHashMap(mLocalMovieMap.get(streamId));
                    playMovie(streamId, map);
                } else {
                    mLocalMovieMap.put(streamId, null);
                }
            }
        }
    }

    /**
     * Applies the injected media state to the matching player, chosen by video or audio and by
     * whiteboard mode. The audio controller is for users with role 0 or 5; other users only see
     * the MP3 icon. With multiple whiteboards, the manager finds the window from the stream id
     * through its stream map.
     */
    @Override
    public void onInjectStreamStatus(String uid, int mediaType, String sourceId, String streamId, int status, String attributes) {

        HashMap<String, Object> attrMap = Tools.stringToHashMap(attributes);

        boolean video = Tools.isTrue(attrMap.get("isVideo"));

        String fileid = String.valueOf(attrMap.get("fileid"));
        String mInstanceId = "docModule_" + fileid;

        // 4: stop, 0: start, 9: pause, 10: resume
        if (status == 4) {
            if (video) {
                if (RoomControler.isMultiWhiteboard()) {
                    MultiWhiteboardManager.getInstance().removeStreamIdMap(streamId);
                    removeVideoFragment(mInstanceId);
                } else {
                    showVideo();
                    removeVideoFragment("");
                }
            } else {
                if (RoomControler.isMultiWhiteboard()) {
                    MultiWhiteboardManager.getInstance().removeStreamIdMap(streamId);
                    MultiWhiteboardManager.getInstance().closeMediaWindow(mInstanceId);
                } else {
                    RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
                    if (mySelf != null && (mySelf.role == 0 || mySelf.role == 5)) {
                        mMp3Controller.setVisibility(View.GONE);
                    } else {
                        stuPlayMp3(false);
                    }
                }
            }
        } else if (status == 0) {
            // An MP4 start clears the draw popup, leaves zoom, and on a single whiteboard hides
            // the tiles and brings the class-begin and hand views in front of the video. A paused
            // stream is then put in the pause state right after the player is ready.
            if (RoomSession.isPublishMp4) {
                mDrawView.dismissPop();
                if (isZoom) {
                    onWhiteBoradZoom(false);
                }
                if (!RoomControler.isMultiWhiteboard()) {
                    hideVideo();
                    mClassBegin.bringToFront();
                    mHandview.bringToFront();
                }
                readyForPlayVideo(fileid, streamId, attrMap);
                boolean pause = Tools.isTrue(attrMap.get("pause"));
                if (pause) {
                    if (RoomControler.isMultiWhiteboard()) {
                        MultiWhiteboardManager.getInstance().setPauseState();
                    } else {
                        if (mVideoFragment != null) {
                            mVideoFragment.setPauseState();
                        }
                    }
                }
            } else if (RoomSession.isPublishMp3) {
                if (RoomControler.isMultiWhiteboard()) {
                    MultiWhiteboardManager.getInstance().addStreamIdMap(streamId, mInstanceId);
                    MultiWhiteboardManager.getInstance().setStream(mInstanceId, streamId, attrMap);
                } else {
                    if (RoomInfo.getInstance().getMySelfRole() == 0 || RoomInfo.getInstance().getMySelfRole() == 5) {
                        mMp3Controller.setVisibility(View.VISIBLE);
                        mMp3Controller.setStream(streamId, attrMap);
                        mMp3Controller.setMp3Namelength();
                    } else {
                        stuPlayMp3(true);
                    }
                }
            }
        } else if (status == 9) {
            // Pause and resume create the course-video fragment when none exists, so the call has
            // a target. With audio on a single whiteboard, a user whose role is 0 controls the MP3
            // controller, and others freeze or restart the GIF icon.
            if (RoomSession.isPublishMp4) {
                if (RoomControler.isMultiWhiteboard()) {
                    ConcurrentHashMap<String, String> map = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                    MultiWhiteboardManager.getInstance().pauseMedia(map.get(streamId), true);
                } else {
                    if (mVideoFragment == null) {
                        mVideoFragment = CHClassVideoFragment.newInstance();
                    }
                    mVideoFragment.pauseMedia(true);
                }
            } else {
                if (RoomControler.isMultiWhiteboard()) {
                    ConcurrentHashMap<String, String> map = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                    MultiWhiteboardManager.getInstance().pauseMp3(map.get(streamId), true);
                } else {
                    if (RoomInfo.getInstance().getMySelfRole() == 0) {
                        mMp3Controller.pauseMp3(true);
                    } else {
                        GifDrawable drawable = (GifDrawable) mMp3.getDrawable();
                        if (drawable != null) {
                            drawable.stop();
                        }
                    }
                }
            }
        } else if (status == 10) {
            if (RoomSession.isPublishMp4) {
                if (RoomControler.isMultiWhiteboard()) {
                    ConcurrentHashMap<String, String> map = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                    MultiWhiteboardManager.getInstance().pauseMedia(map.get(streamId), false);
                } else {
                    if (mVideoFragment == null) {
                        mVideoFragment = CHClassVideoFragment.newInstance();
                    }
                    mVideoFragment.pauseMedia(false);
                }
            } else {
                if (RoomControler.isMultiWhiteboard()) {
                    ConcurrentHashMap<String, String> map = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                    MultiWhiteboardManager.getInstance().pauseMp3(map.get(streamId), false);
                } else {
                    if (RoomInfo.getInstance().getMySelfRole() == 0) {
                        mMp3Controller.pauseMp3(false);
                    } else {
                        GifDrawable drawable = (GifDrawable) mMp3.getDrawable();
                        if (drawable != null) {
                            drawable.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the playback position of the injected media to the player that draws the progress.
     * For MP4 this only happens for the teacher role; on a single whiteboard it happens for role
     * 0, and `mVideoFragment` must exist then. For MP3 with multiple whiteboards it happens for
     * every user.
     */
    @Override
    public void onInjectStreamPosition(String uid, int mediaType, String sourceId, String streamId, long pos) {
        if (RoomSession.isPublishMp4) {
            if (RoomControler.isMultiWhiteboard()) {
                ConcurrentHashMap<String, String> map = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                if (RoomInfo.getInstance().getMySelfRole() == RoomUser.ROLE_TYPE_TEACHER && (map != null)) {
                    MultiWhiteboardManager.getInstance().controlMedia(map.get(streamId), pos);
                }
            } else {
                if (RoomInfo.getInstance().getMySelfRole() == 0) {
                    mVideoFragment.controlMedia(pos);
                }
            }

        } else if (RoomSession.isPublishMp3) {
            if (RoomControler.isMultiWhiteboard()) {
                ConcurrentHashMap<String, String> map = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                if (map == null) return;
                MultiWhiteboardManager.getInstance().updateViewState(map.get(streamId), pos);
            } else {
                if (RoomInfo.getInstance().getMySelfRole() == 0) {
                    mMp3Controller.updateViewState(pos);
                }
            }
        }
    }

    /**
     * Stores the image type for `onActivityResult` and marks the coming stop as an app-switch
     * before the camera opens.
     */
    @Override
    public void cameraClickListener(int type) {
        mSelectImageType = type;
        isBackApp = true;
        PhotoUtils.openCamera(this);
    }

    @Override
    public void photoClickListener(int type) {
        mSelectImageType = type;
        isBackApp = true;
        PhotoUtils.openAlbum(this);
    }

    /**
     * The full-screen viewer is created on first use and reused for later images.
     */
    @Override
    public void onChatListImageClick(String image) {
        if (mFullScreenImageView == null) {
            mFullScreenImageView = new FullScreenImageView(this, mTopRootView);
        }
        mFullScreenImageView.show(image);
    }

    /**
     * Called by the answer popup; while `state` is true the activity blocks all touch input.
     */
    @Override
    public void isShow(boolean state) {
        popState = state;
    }

    @Override
    public void onKeyBoardHeight(int height) {
        super.onKeyBoardHeight(height);
        mChatView.setKeyBoardHeight(height);
    }

    /**
     * Runs the chosen widget action and then closes the tools popup in every case. The answer
     * popup opens when clicks are allowed or when the answer's publisher has left the room;
     * uploads use image type 102.
     */
    @Override
    public void onWidgetClick(int type) {
        switch (type) {
            case CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM:
                switchTransform();
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_BACKOUT_ALL:
                recoveryAllVideoTtems();
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_ANSWER:
                RoomUser user = CHRoomInterface.getInstance().getUser(mAnswerFromID);
                if (!disableAnswerClick || user == null) {
                    AnswerPopupWindow.getInstance().show();
                }
                CHToolsPopupWindow.getInstance().dismiss();
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_UPLOAD_ALBUM:
                photoClickListener(102);
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_UPLOAD_CAMERA:
                cameraClickListener(102);
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_TIMER:
                TimerRoomPopupWindow.getInstance().sendTimer();
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_CONTEST:
                ResponderPopupWindow.getInstance().sendResponder();
                break;
        }
        CHToolsPopupWindow.getInstance().onDissOfPopupWindow();
    }

    /**
     * Restarts playback on every camera tile of the local user.
     */
    public void switchTransform() {

        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null) return;

        for (String s : mySelf.mCameraInfos.keySet()) {
            String videoId = mySelf.peerId + ":" + s;
            CHVideoView videoView = videoItems.get(videoId);
            if (videoView != null) {
                videoView.playVideo(mySelf.peerId);
            }
        }
    }

    /**
     * Returns every tile to the strip. The no-move reset is broadcast only for moved tiles and
     * only during class, and stored drags are discarded.
     */
    private void recoveryAllVideoTtems() {
        mMoveInfoMap.clear();
        if (videoItems != null && videoItems.size() > 0) {
            for (CHVideoView videoView : videoItems.values()) {
                if (videoView.isMoved() && RoomSession.isClassBegin) {
                    SendingSignalling.getInstance().sendStudentNoMove(videoView.getPeerId() + ":video:" + videoView.getSourceId());
                }
                videoView.setMoved(false);
                videoView.setSplitScreen(false);
            }
        }
        do1vsnStudentVideoLayout();
    }

    /**
     * Ignored while a page is shown or when the event concerns the instance that is full screen;
     * otherwise zoom is left.
     */
    @Override
    public void exitFullScreen(boolean isShowPage, String fileId) {
        if (isShowPage || fileId.equals(mCurrentInstanceId)) {
            return;
        }
        if (isZoom) {
            onWhiteBoradZoom(false);
            MultiWhiteboardManager.getInstance().exitFullScreen();
        }
    }

    /**
     * After a small blackboard closes, the draw tools return only for users who may draw.
     */
    public void closeBlackboard() {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null || mySelf.properties == null) return;
        boolean candraw = Tools.isTrue(mySelf.properties.get("candraw"));
        if (candraw) {
            mDrawView.showTools();
        } else {
            mDrawView.removeTools();
        }
    }

    public void recycleBlackboard() {
        mDrawView.hideTools();
    }

    @Override
    public void answer() {
        RoomUser user = CHRoomInterface.getInstance().getUser(mAnswerFromID);
        if (!disableAnswerClick || user == null) {
            AnswerPopupWindow.getInstance().show();
        }
    }

    /**
     * Each call flips the chat panel: showing slides it in and resets the message icon, hiding
     * runs the hide animation.
     */
    @Override
    public void onMsg() {
        isFlage = !isFlage;
        if (isFlage) {
            mChatView.setVisibility(View.VISIBLE);
            mRoomControllerView.setMsgImageresource(R.drawable.selector_msg);
            mChatView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.chat_button_show_anim));
        } else {
            AnimationUtil.getInstance(this).hideViewAniamtion(mChatView, this);
        }
    }

    @Override
    public void uploadPhoto() {
        photoClickListener(102);
    }

    @Override
    public void uploadCamera() {
        cameraClickListener(102);
    }

    /**
     * Opens the local video editor for the first camera. The local tile's playback is stopped
     * through `playMySelfVideo(false)`, so only the editor shows the camera.
     */
    @Override
    public void editLocalVideo() {
        if (mEditLocalVideoFragment == null) {
            mEditLocalVideoFragment = CHEditLocalVideoFragment.newInstance();
        }
        mEditLocalVideoFragment.setListener(this);
        mEditLocalVideoFragment.setVideoSourceId(getMySelfSourceId());
        if (!mEditLocalVideoFragment.isAdded()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            mEditVideoContainer.setVisibility(View.VISIBLE);
            ft.replace(R.id.edit_video_container, mEditLocalVideoFragment);
            ft.commitAllowingStateLoss();
        }
        playMySelfVideo(false);
    }

    /**
     * Closes the editor and restarts the local tile's playback. The fragment is recreated on the
     * next edit.
     */
    @Override
    public void exitEditLocalVideo() {
        if (mEditVideoContainer != null) {
            mEditVideoContainer.setVisibility(View.GONE);
        }
        if (mEditLocalVideoFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(mEditLocalVideoFragment);
            ft.commitAllowingStateLoss();
            mEditLocalVideoFragment = null;
        }
        playMySelfVideo(true);
    }

    /**
     * Returns the first key of the local user's camera map, or an empty string when there is no
     * user or no camera.
     */
    private String getMySelfSourceId() {
        RoomUser me = CHRoomInterface.getInstance().getMySelf();
        if (me == null) return "";
        for (String s : me.mCameraInfos.keySet()) {
            return s;
        }
        return "";
    }

    /**
     * Uses the same first camera as `getMySelfSourceId`, sets its edit flag to the opposite of
     * `play`, and starts or stops local playback on that tile.
     */
    private void playMySelfVideo(boolean play) {
        RoomUser me = CHRoomInterface.getInstance().getMySelf();
        if (me == null) {
            return;
        }
        if (videoItems != null && videoItems.size() > 0) {
            // only the first camera is used
            Iterator<String> iterator = me.mCameraInfos.keySet().iterator();
            if (iterator.hasNext()) {
                String s = iterator.next();
                String videoId = me.peerId + ":" + s;
                CHVideoView videoView = videoItems.get(videoId);
                if (videoView == null) return;
                videoView.isEditLocalVideo(!play);
                if (play) {
                    videoView.playLocalVideo();
                } else {
                    videoView.unPlayLocalVideo();
                }
            }
        }
    }

    /**
     * Applies the room skin. A type of 0 with a non-empty value is read as a color string such as
     * "#RRGGBB" by `Color.parseColor`. For the room fill and the background, every other case
     * loads the value as an image. For the whiteboard, type 1 loads the second value as an image
     * and type 2 sets color 0, which is fully transparent.
     */
    @Override
    public void onSkinCustomOption(int mobileroomfilltype, String mobileroomfillvalue, int backgroundtype, String backgroundvalue, int whiteboardtype, String whiteboardvalue, String whiteboardsecondvalue) {
        // type 0: color, 1: image, 2: transparent
        if (mobileroomfilltype == 0 && !TextUtils.isEmpty(mobileroomfillvalue)) {
            mTopRootView.setBackgroundColor(Color.parseColor(mobileroomfillvalue));
        } else {
            CHThemeUtils.loadImg(mobileroomfillvalue, new CHThemeListener.CHSkinLoadImageListener() {
                @Override
                public void onSkinLoadImage(Drawable drawable) {
                    mTopRootView.setBackground(drawable);
                }
            });
        }
        if (backgroundtype == 0 && !TextUtils.isEmpty(backgroundvalue)) {
            mRootView.setBackgroundColor(Color.parseColor(backgroundvalue));
        } else {
            CHThemeUtils.loadImg(backgroundvalue, new CHThemeListener.CHSkinLoadImageListener() {
                @Override
                public void onSkinLoadImage(Drawable drawable) {
                    mRootView.setBackground(drawable);
                }
            });
        }
        if (whiteboardtype == 0 && !TextUtils.isEmpty(whiteboardvalue)) {
            MultiWhiteboardManager.getInstance().setWhiteBoardColor(Color.parseColor(whiteboardvalue));
        } else if (whiteboardtype == 1) {
            CHThemeUtils.loadImg(whiteboardsecondvalue, new CHThemeListener.CHSkinLoadImageListener() {
                @Override
                public void onSkinLoadImage(Drawable drawable) {
                    MultiWhiteboardManager.getInstance().setWhiteBoardDrawable(drawable);
                }
            });
        } else if (whiteboardtype == 2) {
            MultiWhiteboardManager.getInstance().setWhiteBoardColor(0);
        }
    }

    /**
     * Hides every tile surface, and also the pop view when zoomed.
     */
    private void hideVideo() {
        if (isZoom) {
            hidePopVideoView();
        }
        if (videoItems == null) {
            return;
        }
        for (Map.Entry<String, CHVideoView> entry : videoItems.entrySet()) {
            entry.getValue().setSurfaceViewVisibility(View.GONE);
        }
    }

    /**
     * While zoomed only the pop view is shown; otherwise every surface becomes visible and its
     * video restarts.
     */
    private void showVideo() {
        if (isZoom) {
            showPopVideoView();
            return;
        }
        if (videoItems == null) {
            return;
        }
        for (Map.Entry<String, CHVideoView> entry : videoItems.entrySet()) {
            CHVideoView videoItem = entry.getValue();
            videoItem.setSurfaceViewVisibility(View.VISIBLE);
            videoItem.playVideo(videoItem.getPeerId());
        }
    }

    /**
     * The pop view receives the live tile map, so it reflects the current tiles.
     */
    private void showPopVideoView() {
        mPopVideoView.setVisibility(View.VISIBLE);
        mPopVideoView.showPopVideoLayout(videoItems);
    }

    private void hidePopVideoView() {
        mPopVideoView.dismiss();
        mPopVideoView.setVisibility(View.GONE);
    }
}
