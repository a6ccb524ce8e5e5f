/*
 * Runs the one-teacher, one-student classroom screen: two CHVideoView tiles beside a shared
 * whiteboard, driven by CHRoomInterface callbacks. Signals (onPubMsg, onDelMsg), property changes
 * (onSetProperty) and stream-state callbacks go to handlers that rebind the tiles, change the
 * layout through toSwitch and mRoomLayoutState, or show media in fragments inside the video
 * container. While the whiteboard is enlarged, a screen is shared or a shared video plays, the
 * tiles stop and appear in mPopVideoView instead. RoomControler.isMultiWhiteboard() decides
 * whether media go to MultiWhiteboardManager windows or to this activity's fragments. Sizes are
 * read from ClassSizeInfo, and the layout methods also write sizes back to it.
 */
package com.daldatia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.rtc.RtcEnginePlus;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.daldatia.R;
import com.daldatia.base.BaseActivityCH;
import com.daldatia.bean.MessageBean;
import com.daldatia.dialog.DialogTool;
import com.daldatia.fragment.CHClassMovieFragment;
import com.daldatia.fragment.CHClassVideoFragment;
import com.daldatia.fragment.CHEditLocalVideoFragment;
import com.daldatia.fragment.ScreenFragment;
import com.daldatia.listener.OnWidgetClickListener;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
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
import com.daldatia.utils.PhotoUtils;
import com.daldatia.utils.SoundPlayUtils;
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
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.listener.UploadPhotoListener;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;
import com.ralvovo.viewUi.paintview.CHDrawView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

/**
 * Function：1V1视频房间
 */
public class OneToOneActivity extends BaseActivityCH implements IWBStateCallBack,
        UploadPhotoListener, CHChatView.OnChatListener, AnswerPopupWindow.PopShowInterface,
        OnWidgetClickListener, RoomControllerView.OnRoomControllerListener,
        CHThemeListener.CHSkinCustomOptionListener,
        CHEditLocalVideoFragment.OnEditLocalVideoListener {

    private ActionbarCH mActionbar;
    private RoomControllerView mRoomControllerView;
    private CHChatView mChatView;
    private ImageView mIvTeacBg;
    private ImageView mIvStuBg;
    private FullScreenImageView mFullScreenImageView;
    /**
     * Teacher tile, created once in initVideoItem with the teacher role fixed. Layout methods move
     * it between mRlVideo and mRlWhite. An empty peer id means no user is bound to it.
     */
    private CHVideoView mTeacherVideo;
    /**
     * Student tile, built the same way with the student role. Users of role 1 or 2 are drawn on
     * it, as onRemoteVideoStateChanged and onUserLeft show.
     */
    private CHVideoView mStuVideo;
    private CHDrawView mDrawView;
    private FrameLayout mVideoContainer;
    private FrameLayout mRlWhite;
    private RelativeLayout mParentView;
    private ClassBeginView mClassBegin;
    private FrameLayout mEditVideoContainer;
    /**
     * Overlay sized to the whole content area in initView. Tiles are handed to it by
     * showPopVideoView. Its visibility acts as a flag: doPlayVideo and changerPublihState skip
     * redrawing tiles while it shows.
     */
    private ChPopVideoView mPopVideoView;
    /**
     * Set by the answer popup through isShow. While true, dispatchTouchEvent drops every touch on
     * the window.
     */
    private boolean popState;
    private FrameLayout mWhiteboard;
    private RelativeLayout mRootView;
    private FrameLayout mRlVideo;
    private CHMp3Controller mMp3Controller;
    private ImageView mMp3;
    /**
     * Tiles keyed as "peerId:sourceId". Rebuilt from scratch by showPopVideoView and read by
     * updatePopVideo.
     */
    private volatile ConcurrentHashMap<String, CHVideoView> videoItems = new ConcurrentHashMap<>();
    /**
     * Shared-media player used only in single-whiteboard mode. Set to null on removal so the next
     * readyForPlayVideo builds a fresh one.
     */
    private CHClassVideoFragment mVideoFragment;
    /**
     * Local-movie player. It shares R.id.video_container with the other two media fragments, and
     * each show call uses replace, so only one of them sits in the container at a time.
     */
    private CHClassMovieFragment mMovieFragment;
    /**
     * Screen-share fragment, placed in the same container as the media fragments.
     */
    private ScreenFragment screenFragment;
    /**
     * Camera-edit fragment in its own container. Whether it is null is passed to the tiles through
     * isEditLocalVideo.
     */
    private CHEditLocalVideoFragment mEditLocalVideoFragment;
    /**
     * The six sizes below are copied from ClassSizeInfo once, in initView. Later changes that
     * layout methods make to ClassSizeInfo do not update these cached values.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mWebContainerWidth;
    private int mWebContainerHeight;
    private int mVideoContainerWidth;
    private int mVideoContainerHeight;
    private boolean isFlage = false; //消息图标滑出来为true ,默认按钮隐藏为false
    private boolean isZoom = false; //白板是否放大显示
    private boolean isBackApp = false; //是否曾离开应用到后台
    private boolean isPipLayout = false; //当前是否是画中画布局
    /**
     * Set by onWhiteBoardFullScreen. Passed to updateWhiteboardSize on zoom changes and compared
     * in exitFullScreen.
     */
    private String mCurrentInstanceId;//当前全屏文件的文档ID
    private CHLoading mLoadingView;
    /**
     * Peer id of whoever sent the last Answer signal. Cleared by onDelMsg, and looked up in
     * answer() and onWidgetClick.
     */
    private String mAnswerFromID = "";//答题器 message 所属用户id
    /**
     * True when the last Answer signal came from another user. Opening the answer panel is then
     * blocked unless that sender has left the room.
     */
    private boolean disableAnswerClick;//能否点击打开答题器
    /**
     * Layout codes: 0 default, 1 exclusive window, 2 picture-in-picture, 3 teacher double-click, 4
     * student double-click. The tile layout methods branch on this value.
     */
    private int mRoomLayoutState = 0;//房间显示的布局类型默认0
    /**
     * Pairs each local-movie stream with its attribute JSON. The signal and the stream-start
     * callback can arrive in either order: whichever comes first leaves an entry, and the second
     * one starts playback. A null value marks a stream whose start callback came first.
     */
    private volatile Map<String, String> mLocalMovieMap = new HashMap<>();

    @Override
    public int setLayoutResourceID() {
        // Layout inflated for this screen.
        return R.layout.activity_one_ch;
    }

    @Override
    public void initUI() {
        // Every later step relies on these views, so they must be looked up before any sizing or
        // listener binding.
        mRoomControllerView = findViewById(R.id.ys_room_controller);
        mRootView = findViewById(R.id.root_view);
        mParentView = findViewById(R.id.rel_parent);
        mDrawView = findViewById(R.id.ys_draw_view);
        mActionbar = findViewById(R.id.action_bar);
        mRlVideo = findViewById(R.id.rel_students);
        mWhiteboard = findViewById(R.id.whiteboard);
        mRlWhite = findViewById(R.id.rel_white);
        mLoadingView = findViewById(R.id.loading);
        mVideoContainer = findViewById(R.id.video_container);
        mEditVideoContainer = findViewById(R.id.edit_video_container);
        mChatView = findViewById(R.id.chat_layout);
        mMp3 = findViewById(R.id.ys_iv_home_mp3);
        mMp3Controller = findViewById(R.id.ys_mp3_controller);
        mPopVideoView = findViewById(R.id.pop_video);
        mClassBegin = findViewById(R.id.v_class_begin);
        // Order matters. initView caches the video sizes that initVideoItem uses for the
        // placeholders. doLayoutDefault then sizes the tiles that initVideoItem just created.
        initView();
        initVideoItem();
        doLayoutDefault();
        bindListener();

        //初始化白板
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlWhite.getLayoutParams();
        // The outer frame and the inner board both take ClassSizeInfo's whiteboard size before the
        // board is handed to MultiWhiteboardManager, so the first board is laid out at that size.
        params.height = ClassSizeInfo.getInstance().getWhiteboardHeight();
        params.width = ClassSizeInfo.getInstance().getWhiteboardWidth();
        mRlWhite.setLayoutParams(params);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mWhiteboard.getLayoutParams();
        layoutParams.height = ClassSizeInfo.getInstance().getWhiteboardHeight();
        layoutParams.width = ClassSizeInfo.getInstance().getWhiteboardWidth();
        mWhiteboard.setLayoutParams(layoutParams);
        // Gives the manager the board container and the draw view. The colours on the next lines
        // come from the skin library, so they follow the active theme.
        MultiWhiteboardManager.getInstance().setWhiteBoard(OneToOneActivity.this, mWhiteboard, this, mDrawView);
        MultiWhiteboardManager.getInstance().setWhiteBoardColor(SkinCompatResources.getColor(this, R.color.ch_color1));
        MultiWhiteboardManager.getInstance().setWhiteBoardWindowsColor(SkinCompatResources.getColor(this, R.color.ch_color10));

        //皮肤库设置背景、场景定制事件监听
        CHThemeManager.getInstance().setThemeCustomOptionListener(this);
    }

    /**
     * 给Activity及其他控件绑定事件
     */
    private void bindListener() {
        // Binds the singleton popups to this activity. The signal handlers later reach them only
        // through getInstance().
        CHToolboxPopupWindow.getInstance().init(this);
        CHChangeLayoutPopupWindow.getInstance().init(this, true);
        AnswerPopupWindow.getInstance().init(this, this);
        ResponderPopupWindow.getInstance().init(this);
        CHToolsPopupWindow.getInstance().init(this);
        CHToolsPopupWindow.getInstance().setListener(this);
        // After this, whiteboard state changes arrive at this activity's IWBStateCallBack methods.
        WBSession.getInstance().setIWBStateCallBack(this);
        //聊天布局消息监听
        mChatView.setOnChatListener(this);
        //操作栏布局操作监听
        mRoomControllerView.setOnRoomControllerListener(this);
    }

    /**
     * 根据刘海宽度调整控件位置
     */
    @Override
    public void updateViewBecauseNotch() {
        // Skips the work until initUI has found these views.
        if (mClassBegin == null || mMp3Controller == null) return;
        // The draw view sits just past the notch, the class-begin button two steps further and the
        // mp3 controller one step further. Example: a notch of 80 px with dp_10 at 30 px gives
        // margins of 80, 140 and 110.
        int mScale = (int) getResources().getDimension(R.dimen.dp_10);
        RelativeLayout.LayoutParams tempViewParams =
                (RelativeLayout.LayoutParams) mDrawView.getLayoutParams();
        tempViewParams.leftMargin = mNotchSize;
        mDrawView.setLayoutParams(tempViewParams);

        RelativeLayout.LayoutParams paramClassBegin =
                (RelativeLayout.LayoutParams) mClassBegin.getLayoutParams();
        paramClassBegin.leftMargin = mNotchSize + mScale * 2;
        mClassBegin.setLayoutParams(paramClassBegin);

        RelativeLayout.LayoutParams paramMp3Controlle =
                (RelativeLayout.LayoutParams) mMp3Controller.getLayoutParams();
        paramMp3Controlle.leftMargin = mNotchSize + mScale;
        mMp3Controller.setLayoutParams(paramMp3Controlle);
    }

    /**
     * 显示影音翻页 音频 视频
     *
     * @param fileid
     * @param streamId
     * @param shareMediaAttrs
     */
    public void readyForPlayVideo(String fileid, String streamId, Map<String, Object> shareMediaAttrs) {
        // In multi-whiteboard mode the video plays inside the whiteboard window
        // "docModule_<fileid>". Recording the stream-to-window mapping lets the pause, resume and
        // position callbacks find that window later by stream id.
        if (RoomControler.isMultiWhiteboard()) {
            String mInstanceId = "docModule_" + fileid;
            MultiWhiteboardManager.getInstance().addStreamIdMap(streamId, mInstanceId);
            MultiWhiteboardManager.getInstance().setStream(mInstanceId, streamId, shareMediaAttrs);

        } else {
            // Single-whiteboard mode: the tiles stop, the player fills the video container, and
            // the tiles move into the pop view.
            hideSurfaceView();
            if (mVideoFragment == null) {
                mVideoFragment = CHClassVideoFragment.newInstance();
            }
            // The stream is set even when the fragment is already attached, so a new stream reuses
            // the existing player.
            mVideoFragment.setStream(streamId, shareMediaAttrs);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // Attached only once; later calls just change the stream.
            if (!mVideoFragment.isAdded()) {
                mVideoContainer.setVisibility(View.VISIBLE);
                ft.replace(R.id.video_container, mVideoFragment);
                // commitAllowingStateLoss avoids the IllegalStateException commit() throws when a
                // room callback arrives after the state is saved. At once: the caller then puts
                // its new controller into the pause state.
                ft.commitNowAllowingStateLoss();
            }
            // The tiles were stopped above, so they are shown in the overlay instead.
            showPopVideoView();
        }
    }

    /**
     * 移除影音翻页
     *
     * @param mInstanceId
     */
    public void removeVideoFragment(String mInstanceId) {
        // Multi-whiteboard mode only closes the window for this instance. Everything below is the
        // single-whiteboard teardown.
        if (RoomControler.isMultiWhiteboard()) {
            MultiWhiteboardManager.getInstance().closeMediaWindow(mInstanceId);
        } else {
            // The order is the reverse of readyForPlayVideo: hide the overlay and container, stop
            // and remove the player, then restart the tiles.
            hidePopVideoView();
            if (mVideoContainer != null) {
                mVideoContainer.setVisibility(View.GONE);
            }
            // Nothing to remove if no player was created, but the tiles are still restarted below.
            if (mVideoFragment != null) {
                mVideoFragment.stopVideo();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.remove(mVideoFragment);
                ft.commitAllowingStateLoss();
                // Cleared so that the isAdded test in readyForPlayVideo runs on a fresh instance.
                mVideoFragment = null;
            }
            // Restarts the tile surfaces, then rebinds each tile to its user's current state.
            showSurfaceView();
            doPlayVideo();
        }
    }

    /**
     * 监听返回键点击事件，调出退出提示框
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never closes the screen directly. It opens the sign-out dialog and consumes
        // the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogTool.signOutClassDialog(OneToOneActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将接收到的信息解析
     *
     * @param user       发送消息的成员
     * @param textMsg    消息
     * @param stringData 附加数据
     */
    @Override
    public void onChatMessageArrival(RoomUser user, String textMsg, String stringData) {
        // The message is always stored in the chat view. The unread icon is set only while that
        // view is hidden.
        mChatView.setChatData(user, textMsg, stringData);
        //设置收到消息时候图片
        if (mChatView.getVisibility() != View.VISIBLE) {
            //有未读消息时
            mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
        }
    }

    /**
     * 更新白板文件列表（删除白板或添加白板）
     */
    @Override
    public void onRoomDocChange() {
        // runOnUiThread runs the block at once when already on the main thread, and otherwise
        // posts it there, so refreshList always touches views on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRoomControllerView.refreshList();
            }
        });
    }

    /**
     * 是否满屏
     *
     * @param isZoom 是否放大
     */
    public void onWhiteBoradZoom(boolean isZoom) {
        // Narrowing goes through setWhiteBoradNarrow, which returns early when isZoom already
        // matches, so a second narrow request does nothing to the layout.
        if (isZoom)
            setWhiteBoradEnlarge(isZoom);
        else
            setWhiteBoradNarrow(isZoom);
        // Stored after the enlarge or narrow step, which also sets it. The resize call below then
        // uses the final state.
        this.isZoom = isZoom;
        // Resizes the board recorded in mCurrentInstanceId to match the new zoom state.
        MultiWhiteboardManager.getInstance().updateWhiteboardSize(mCurrentInstanceId);
    }

    /**
     * 监听全屏回调
     *
     * @param mInstanceId 文档id
     * @param zoom        是否全屏
     */
    @Override
    public void onWhiteBoardFullScreen(String mInstanceId, boolean zoom) {
        // Stored before zooming so that onWhiteBoradZoom resizes this board.
        mCurrentInstanceId = mInstanceId;
        onWhiteBoradZoom(zoom);
    }

    /**
     * 收缩窗口
     */
    @Override
    public void onWindowlarge() {
        //隐藏掉自己拥有的工具
        if (mRoomControllerView != null) {
            // Hides the tool buttons this user owns when a window is shrunk.
            mRoomControllerView.setToolsGone();
        }

    }

    /**
     * Left empty: warm-up video documents cause no change on this screen.
     */
    @Override
    public void setWarmVideo(ShareDoc shareWhiteBoradDoc) {

    }

    /**
     * 切换到默认文档
     *
     * @param shareDoc 默认文档对象
     */
    @Override
    public void onDefaultDoc(ShareDoc shareDoc) {

    }

    /**
     * 从后台返回时更新自己的后台状态
     */
    @Override
    protected void onStart() {
        // isBackApp was set by onStop or by the camera and album pickers. On return, the
        // isInBackGround flag is cleared locally and, when in the room, broadcast to every member.
        // Users with role 4 are left out.
        super.onStart();
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        // Role 4 is excluded here and in onStop.
        if (roomUser != null
                && roomUser.role != 4) {
            if (isBackApp) {
                roomUser.properties.put("isInBackGround", false);
                if (RoomSession.isInRoom) {
                    CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId,
                            MsgType.__all.name(), "isInBackGround", false);
                }
            }
        }
        // Cleared on every start, whether or not a broadcast was sent.
        isBackApp = false;

        // The loading view stays until onJoinChannelSuccess hides it in setViewState.
        if (!RoomSession.isInRoom) {
            mLoadingView.show();
        }
    }

    /**
     * 进入后台时更新自己的后台状态
     */
    @Override
    protected void onStop() {
        // A finishing activity is leaving the room, so it does not mark itself as in the
        // background.
        super.onStop();
        // The flag is always recorded, but the background state is broadcast only below, for users
        // who publish.
        if (!isFinishing()) {
            isBackApp = true;
            RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
            // Only users who publish (publishstate above 0) announce going to the background.
            // onStart clears the flag for any non-role-4 user while in the room.
            if (roomUser != null
                    && roomUser.role != 4
                    && roomUser.publishstate > 0) {
                roomUser.properties.put("isInBackGround", true);
                CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId,
                        MsgType.__all.name(), "isInBackGround", true);
            }
        }
    }

    /**
     * 退出房间或在房间中离开App回收内存
     */
    @Override
    protected void onDestroy() {
        // releaseResources runs before the tile fields are cleared, because its helpers
        // (removeVideoFragment, showSurfaceView) call methods on both tiles.
        super.onDestroy();
        // Stops the tiles and fragments. onLeaveChannel may already have run this, so it can run
        // twice.
        releaseResources();
        if (mTeacherVideo != null) {
            mTeacherVideo = null;
        }
        if (mStuVideo != null) {
            mStuVideo = null;
        }
        if (mRlVideo != null) {
            mRlVideo.removeAllViews();
        }

        // Also detaches this activity from room callbacks, so none arrive after destruction.
        SoundPlayUtils.getInstance().resetInstance();
        CHRoomInterface.getInstance().registerRoomObserver(null);
    }

    /**
     * 释放资源
     */
    private void releaseResources() {

        // Called from onDestroy, onLeaveChannel, onConnectionLost and the reconnecting state, so
        // each step tolerates work already done. Fragment fields are null after their first
        // removal, and the tiles are reset to placeholders with empty peer ids.
        isFlage = false;
        isZoom = false;
        isBackApp = false;
        if (mActionbar != null) {
            mActionbar.release();
        }
        //释放视频容器
        if (mTeacherVideo != null) {
            // Stops the stream and clears the binding, so later doPlayVideo calls skip the tile
            // until a user is bound again.
            mTeacherVideo.unPlayVideo(mTeacherVideo.getPeerId());
            initVideoItemWidget(mTeacherVideo);
        }
        if (mStuVideo != null) {
            mStuVideo.unPlayVideo(mStuVideo.getPeerId());
            initVideoItemWidget(mStuVideo);
        }
        // The empty instance id is ignored in single-whiteboard mode. This call also hides the
        // overlay and restarts any still-bound tiles.
        removeVideoFragment("");
        removeScreenFragment();
        AnswerPopupWindow.getInstance().dismiss();
    }

    /**
     * 默认布局设置
     */
    private void doLayoutDefault() {
        // Records layout 0 in RoomInfo before laying out. doLayoutPIP records 4 and doLayoutSplit
        // records 1.
        RoomInfo.getInstance().setCurrentRoomLayout(0);
        // Holds the activity monitor, the same one clearLocalMovieDataFromWBID takes, so these
        // four sizing steps are not interleaved with it.
        synchronized (this) {
            doLayoutVideoContainer(mVideoContainerWidth, mVideoContainerHeight);
            doLayoutTeacherVideo();
            doLayoutStuVideo();
            setWhiteBoradSize(mWebContainerWidth, mWebContainerHeight);
        }
    }

    /**
     * 根据当前布局设置老师视频布局
     */
    private void doLayoutTeacherVideo() {
        // Reads mRoomLayoutState, so toSwitch must set it before calling this.
        FrameLayout.LayoutParams ter_par_menu = (FrameLayout.LayoutParams) mTeacherVideo.getLayoutParams();
        //设置视频默认缩放模式为4：3比例，保持画面比例缩放不失真，不够部分黑边填充
        //设置老师视频的左上右下margin, 布局位置
        int videoHeight = mVideoHeight;
        int videoWidth = mVideoWidth;
        int videoScalingType = 1;
        // In layout 3 the teacher fills the whiteboard area. In layout 4 the teacher stays
        // tile-sized next to the enlarged student. The default branch covers every other code,
        // including 1 and 2 when this is reached through doLayoutDefault.
        switch (mRoomLayoutState) {
            case 3:
                videoHeight = mWebContainerHeight;
                videoWidth = mWebContainerWidth;
                videoScalingType = 2;
                ter_par_menu.topMargin = 0;
                break;
            case 4:
                videoHeight = mVideoHeight;
                videoWidth = mVideoWidth;
                videoScalingType = 2;
                // Centres two stacked tiles in the board height. With a board 600 high and tiles
                // 200 high, the teacher sits 100 from the top and the student's tile follows
                // below.
                ter_par_menu.topMargin = (mWebContainerHeight - mVideoHeight * 2) / 2;
                break;
            default:
                videoHeight = mVideoHeight;
                videoWidth = mVideoWidth;
                videoScalingType = 1;
                // Puts the teacher's bottom edge on the board's midline. The student tile starts
                // at that midline (half the whiteboard height). Example: board 600, tile 200 gives
                // teacher at 100 and student at 300.
                ter_par_menu.topMargin = ClassSizeInfo.getInstance().getWhiteboardHeight() / 2 - mVideoHeight;
                mTeacherVideo.setSplitScreen(false);
                break;
        }
        ter_par_menu.height = videoHeight;
        ter_par_menu.width = videoWidth;
        ter_par_menu.gravity = Gravity.END;
        mTeacherVideo.setLayoutParams(ter_par_menu);
        mTeacherVideo.setScalingType(videoScalingType);
        // The retract handle belongs to picture-in-picture only, so every other layout hides it
        // and resets its animation.
        mTeacherVideo.setRetractVisibility(View.GONE);
        mTeacherVideo.resetRetractAnim();
    }

    /**
     * 根据当前布局设置学生视频布局
     */
    private void doLayoutStuVideo() {
        FrameLayout.LayoutParams stuParMenu = (FrameLayout.LayoutParams) mStuVideo.getLayoutParams();
        //设置视频默认缩放模式为4:3比例，保持画面比例缩放不失真，不够部分黑边填充
        //设置学生视频的左上右下margin, 布局位置
        int videoHeight = mVideoHeight;
        int videoWidth = mVideoWidth;
        int videoScalingType = 1;
        switch (mRoomLayoutState) {
            case 3:
                videoHeight = mVideoHeight;
                videoWidth = mVideoWidth;
                videoScalingType = 2;
                stuParMenu.topMargin = ClassSizeInfo.getInstance().getWhiteboardHeight() / 2;
                break;
            case 4:
                videoHeight = mWebContainerHeight;
                videoWidth = mWebContainerWidth;
                videoScalingType = 2;
                stuParMenu.topMargin = 0;
                break;
            default:
                videoHeight = mVideoHeight;
                videoWidth = mVideoWidth;
                videoScalingType = 1;
                stuParMenu.topMargin = ClassSizeInfo.getInstance().getWhiteboardHeight() / 2;
                mStuVideo.setSplitScreen(false);
                break;
        }
        stuParMenu.height = videoHeight;
        stuParMenu.width = videoWidth;
        stuParMenu.gravity = Gravity.END;
        mStuVideo.setLayoutParams(stuParMenu);
        mStuVideo.setScalingType(videoScalingType);
        mStuVideo.setRetractVisibility(View.GONE);
        mStuVideo.resetRetractAnim();
    }

    /**
     * 初始化View
     */
    private void initView() {
        //Video和白板的宽高
        mVideoWidth = ClassSizeInfo.getInstance().getVideoWidth();
        // These values feed every layout method. The video column is one tile wide plus a left
        // offset, and its height is the content height minus the action bar.
        mVideoHeight = ClassSizeInfo.getInstance().getVideoHeight();
        mWebContainerWidth = ClassSizeInfo.getInstance().getWhiteboardWidth();
        mWebContainerHeight = ClassSizeInfo.getInstance().getWhiteboardHeight();
        // Example: tile 320 wide with a 20 offset gives a 340-wide column. Content 900 high with a
        // 60 action bar gives 840.
        mVideoContainerWidth = mVideoWidth + ClassSizeInfo.getInstance().getVideoLeftOffset();
        mVideoContainerHeight = ClassSizeInfo.getInstance().getContentHeight() - ClassSizeInfo.getInstance().getActionbarHeight();
        //动态设置parentView的大小
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mParentView.getLayoutParams();
        // The parent view is sized to the content area and centred, so any leftover screen space
        // is split evenly around it.
        params.width = ClassSizeInfo.getInstance().getContentWidth();
        params.height = ClassSizeInfo.getInstance().getContentHeight();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mParentView.setLayoutParams(params);

        // The overlay covers exactly the same area as the content, so tiles shown in it line up
        // with the screen content.
        RelativeLayout.LayoutParams popVideoParams = (RelativeLayout.LayoutParams) mPopVideoView.getLayoutParams();
        popVideoParams.height = ClassSizeInfo.getInstance().getContentHeight();
        popVideoParams.width = ClassSizeInfo.getInstance().getContentWidth();
        popVideoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPopVideoView.setLayoutParams(popVideoParams);
    }


    /**
     * 切换布局设置白板大小
     *
     * @param webWidth  白板宽度
     * @param webHeight 白板高度
     */
    private void setWhiteBoradSize(int webWidth, int webHeight) {
        // Both board views are forced visible again because doLayoutSplit hides them.
        mRlWhite.setVisibility(View.VISIBLE);
        mWhiteboard.setVisibility(View.VISIBLE);
        //如果当前是放大的状态，需要进行单独处理
        if (isZoom) {
            // While zoomed the board keeps the full content size, whatever size the layout asked
            // for.
            doLayoutWebContainer(ClassSizeInfo.getInstance().getContentWidth(), ClassSizeInfo.getInstance().getContentHeight());
        } else {
            doLayoutWebContainer(webWidth, webHeight);
        }
    }

    /**
     * 根据用户信息刷新老师、学生视频的状态
     */
    private void doPlayVideo() {
        // While the overlay shows, the tiles are drawn there, so rebinding them here would start
        // their surfaces again.
        if (mPopVideoView.isVisibility()) return;
        // Only bound tiles are refreshed. Each one is rebuilt from the user record CHRoomInterface
        // holds for its peer id.
        if (mTeacherVideo != null && !TextUtils.isEmpty(mTeacherVideo.getPeerId())) {
            String peerId = mTeacherVideo.getPeerId();
            RoomUser teacherRoomUser = CHRoomInterface.getInstance().getUser(peerId);
            changeVideoItemState(teacherRoomUser, mTeacherVideo);
        }
        if (mStuVideo != null && !TextUtils.isEmpty(mStuVideo.getPeerId())) {
            String peerId = mStuVideo.getPeerId();
            RoomUser stuRoomUser = CHRoomInterface.getInstance().getUser(peerId);
            changeVideoItemState(stuRoomUser, mStuVideo);
        }
    }

    /**
     * 初始化老师端与学生端的视频布局
     */
    private void initVideoItem() {
        // Each block is guarded by a null check, so later calls (onUserJoined calls this again) do
        // not add duplicate views.
        if (mIvTeacBg == null) {
            mIvTeacBg = new ImageView(OneToOneActivity.this);
            mIvTeacBg.setImageResource(R.mipmap.icon_teacher_bg_placeholder);
            mIvTeacBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mIvTeacBg.setBackgroundColor(ContextCompat.getColor(this, R.color.video_bg));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    mVideoWidth, mVideoHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Placeholders are added before the tiles, and a FrameLayout draws later children on
            // top, so a tile covers its placeholder whenever both are visible.
            mRlVideo.addView(mIvTeacBg, params);
        }
        if (mIvStuBg == null) {
            mIvStuBg = new ImageView(OneToOneActivity.this);
            mIvStuBg.setImageResource(R.mipmap.icon_stu_bg_placeholder);
            mIvStuBg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mIvStuBg.setBackgroundColor(ContextCompat.getColor(this, R.color.video_bg));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    mVideoWidth, mVideoHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Same offset the default layout gives the student tile, so the placeholder sits
            // exactly behind it.
            params.topMargin = ClassSizeInfo.getInstance().getWhiteboardHeight() / 2;
            mRlVideo.addView(mIvStuBg, params);
        }
        //创建老师端的视频view
        if (mTeacherVideo == null) {
            mTeacherVideo = new CHVideoView(OneToOneActivity.this);
            mTeacherVideo.showClassTeacherPlaceHolder();
            mTeacherVideo.setRole(RoomUser.ROLE_TYPE_TEACHER);
            mTeacherVideo.hideGift();
            mTeacherVideo.hideVolume();
            mTeacherVideo.hideLoadData();
            mRlVideo.addView(mTeacherVideo);
            // Only a teacher gets the self-control menu. The boolean asks whether the tile is
            // outside the double-click position.
            mTeacherVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RoomInfo.getInstance().getMySelfRole() != RoomUser.ROLE_TYPE_TEACHER)
                        return;
                    CHToolsPopupWindow.getInstance().showTeacherControlSelfView(mTeacherVideo,
                            !mTeacherVideo.isSplitScreen(), 0);
                }
            });
        }


        //创建学生端的视频view
        if (mStuVideo == null) {
            mStuVideo = new CHVideoView(OneToOneActivity.this);
            mStuVideo.showClassStuPlaceHolder();
            mStuVideo.setRole(RoomUser.ROLE_TYPE_STUDENT);
            mStuVideo.hideGift();
            mStuVideo.hideVolume();
            mStuVideo.hideLoadData();
            mRlVideo.addView(mStuVideo);
            mStuVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens until a user is bound to the tile and that user publishes.
                    String peerId = mStuVideo.getPeerId();
                    if (TextUtils.isEmpty(peerId)) return;
                    RoomUser roomUser = CHRoomInterface.getInstance().getUser(peerId);
                    RoomUser room = CHRoomInterface.getInstance().getMySelf();
                    // Requires both users to be known and the tile owner to publish, so a click on
                    // an idle tile opens nothing.
                    if (roomUser != null
                            && room != null
                            && roomUser.publishstate != RoomUser.PUBLISH_STATE_NONE) {
                        // A teacher gets the control menu only for student-role users. The last
                        // flag is false in split and picture-in-picture layouts.
                        if (room.role == RoomUser.ROLE_TYPE_TEACHER) {
                            if (roomUser.role == RoomUser.ROLE_TYPE_STUDENT) {
                                CHToolsPopupWindow.getInstance().showTeacherControlStuView(mStuVideo,
                                        !mStuVideo.isSplitScreen() && !isPipLayout, 0);
                            }
                        } else if (room.role == RoomUser.ROLE_TYPE_STUDENT) {
                            // A student may open the transform view only on their own tile.
                            if (roomUser.peerId.equals(room.peerId)) {
                                CHToolsPopupWindow.getInstance().showStuTransformView(mStuVideo,
                                        !mStuVideo.isSplitScreen() && !isPipLayout);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示老师端与学生端的占位图
     */
    private void showVideoPlaceHolder() {
        // toSwitch shows the placeholders for layouts 0, 3 and 4, where the tile column is
        // visible.
        if (mIvTeacBg != null) mIvTeacBg.setVisibility(View.VISIBLE);
        if (mIvStuBg != null) mIvStuBg.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏老师端与学生端的占位图
     */
    private void hideVideoPlaceHolder() {
        // Hidden for layouts 1 and 2, where tiles are resized and placed over the area the
        // placeholders cover.
        if (mIvTeacBg != null) mIvTeacBg.setVisibility(View.GONE);
        if (mIvStuBg != null) mIvStuBg.setVisibility(View.GONE);
    }

    /**
     * 放大显示白板
     */
    private void setWhiteBoradEnlarge(boolean isZoom) {
        // isZoom is set before doLayoutWebContainer, so that method takes its zoom branch and
        // switches ClassSizeInfo to the big board size.
        this.isZoom = isZoom;
        mActionbar.setVisibility(View.GONE);
        // The action bar and the tile column give up their space to the enlarged board.
        mRlVideo.setVisibility(View.GONE);
        if (mRlWhite != null && mRlWhite.getVisibility() == View.GONE) {
            mRlWhite.setVisibility(View.VISIBLE);
        }
        if (mWhiteboard != null && mWhiteboard.getVisibility() == View.GONE) {
            mWhiteboard.setVisibility(View.VISIBLE);
        }
        // Fills the whole content area. The left margin is then computed from the big whiteboard
        // width.
        doLayoutWebContainer(ClassSizeInfo.getInstance().getContentWidth(), ClassSizeInfo.getInstance().getContentHeight());
        // The tiles stop here and move into the overlay, which is why the callbacks check isZoom
        // before touching tiles directly.
        hideSurfaceView();
        showPopVideoView();
    }

    /**
     * 收缩显示白板
     */
    private void setWhiteBoradNarrow(boolean isZoom) {
        // Skips repeat requests, so narrowing twice does not rebuild the layout twice.
        if (this.isZoom == isZoom) return;
        this.isZoom = isZoom;
        mRlVideo.setVisibility(View.VISIBLE);
        mActionbar.setVisibility(View.VISIBLE);
        if (mRlWhite != null) {
            mRlWhite.setVisibility(View.VISIBLE);
        }
        if (mWhiteboard != null) {
            mWhiteboard.setVisibility(View.VISIBLE);
        }
        // Tells the whiteboard manager to leave full screen before the layout is resized.
        MultiWhiteboardManager.getInstance().exitFullScreen();
        hidePopVideoView();
        // Before class begins, the user's own preview is rebound and replayed on their tile.
        if (!RoomSession.isClassBegin)
            playSelfBeforeClassBegin();
        // The cached size is the normal board size. Picture-in-picture instead uses half the
        // content width at 4:3: content 1600 wide gives 800 by 600.
        int width = ClassSizeInfo.getInstance().getCacheWhiteboardWidth();
        int height = ClassSizeInfo.getInstance().getCacheWhiteboardHeight();
        // Layout 2 needs the smaller board size computed below.
        if (mRoomLayoutState == 2) {
            width = ClassSizeInfo.getInstance().getContentWidth() / 2;
            height = width * 3 / 4;
        }
        updateWhiteboardSize(width, height);
        doLayoutWebContainer(width, height);
        // Tiles restart only when no shared video, shared file or shared screen is keeping them in
        // the overlay.
        if (!RoomSession.isPublishMp4 && !RoomSession.isShareFile && !RoomSession.isShareScreen) {
            showSurfaceView();
            doPlayVideo();
        }
        toSwitch(mRoomLayoutState);
    }

    /**
     * 在上课之前，老师或者学生身上播放自己的Video
     */
    private void playSelfBeforeClassBegin() {
        // Binds the user's own tile before class begins: role 0 uses the teacher tile, role 2 the
        // student tile. Nothing is bound for other roles, and role 4 returns at once.
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null || roomUser.role == 4) return;

        // Both tiles are checked, because which one shows this user depends on the role.
        if (roomUser.role == 0 && mTeacherVideo != null) {
            mTeacherVideo.hideGift();
            mTeacherVideo.hideLoadData();
            mTeacherVideo.setPeerId(roomUser.peerId);
            mTeacherVideo.setName(roomUser.nickName);
            mTeacherVideo.hideTeacherJoinRoomState();
        } else if (roomUser.role == 2 && mStuVideo != null) {
            mStuVideo.setPeerId(roomUser.peerId);
            mStuVideo.setName(roomUser.nickName);
            mStuVideo.hideLoadData();
            mStuVideo.setGift(String.valueOf(0));
        }

        //视频
        if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
            // Only the first camera counts. A nonzero vfail shows a failure state instead of a
            // preview.
            int vfail = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).vfail;
            // When vfail is nonzero no local preview is started, so the tile keeps its failure
            // status.
            if (vfail != 0) {
                if (roomUser.role == 0 && mTeacherVideo != null) {
                    mTeacherVideo.setVFailStatus(vfail);
                } else if (roomUser.role == 2 && mStuVideo != null) {
                    mStuVideo.setVFailStatus(vfail);
                }
            } else {
                if (roomUser.role == 0 && mTeacherVideo != null) {
                    mTeacherVideo.setSourceId(roomUser.mCameraIds.get(0));
                    mTeacherVideo.hidePlaceHolder();
                    mTeacherVideo.hideVideoStatus();
                    mTeacherVideo.playLocalVideo();
                } else if (roomUser.role == 2 && mStuVideo != null) {
                    mStuVideo.setSourceId(roomUser.mCameraIds.get(0));
                    mStuVideo.hidePlaceHolder();
                    mStuVideo.hideVideoStatus();
                    mStuVideo.playLocalVideo();
                }
            }
        }
        //音频
        if (roomUser.mic != null) {
            // Same pattern for audio: a nonzero afail shows the failure, otherwise the microphone
            // indicator is opened.
            int status = roomUser.mic.afail;
            if (status != 0) {
                if (roomUser.role == 0) {
                    mTeacherVideo.setAFailStatus(status);
                } else if (roomUser.role == 2) {
                    mStuVideo.setAFailStatus(status);
                }
            } else {
                if (roomUser.role == 0) {
                    mTeacherVideo.openMic(true);
                } else if (roomUser.role == 2) {
                    mStuVideo.openMic(true);
                }
            }
        }
    }

    /**
     * 设置音量回调喇叭
     *
     * @param peerId 用户id
     * @param value  音量
     */
    @Override
    public void onAudioVolumeIndication(String peerId, int value) {
        // Maps the raw volume to bars on the speaker's tile: up to 50 gives 1 bar, up to 100 gives
        // 2, up to 255 gives 3. Values above 255 leave the bars unchanged. Example: 80 gives 2
        // bars. Muted or failed microphones are not updated.
        RoomUser roomUser = CHRoomInterface.getInstance().getUser(peerId);//获取音量change的用户
        if (roomUser == null) return;
        CHVideoView tempView;
        // Any role other than teacher is drawn on the student tile.
        if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
            tempView = mTeacherVideo;
        } else {
            tempView = mStuVideo;
        }
        // No tile means nothing to update.
        if (tempView == null) return;
        // A muted or failed microphone keeps its current icon instead of showing volume.
        if (roomUser.mic == null || roomUser.mic.mute != 0 || roomUser.mic.afail != 0) {
            return;
        }
        //处理成几格
        if (value <= 50) {
            tempView.setMicVolume(1);
        } else if (value <= 100) {
            tempView.setMicVolume(2);
        } else if (value <= 255) {
            tempView.setMicVolume(3);
        }
        // While tiles are in the overlay, the raw value is also passed there.
        if (mPopVideoView.isVisibility()) {
            for (String sourceId : roomUser.mCameraInfos.keySet()) {
                String videoId = roomUser.peerId + ":" + sourceId;
                mPopVideoView.updateVolume(tempView, value);
            }
        }

    }

    /**
     * 远端视频播放状态回调
     *
     * @param peerid    用户id
     * @param mediatype 视频类型
     * @param sourceid  设备id
     * @param streamid  流id
     * @param state     播放状态
     * @param reason    原因
     */
    @Override
    public void onRemoteVideoStateChanged(String peerid, int mediatype, String sourceid, String streamid, int state, int reason) {
        // Media types: 6 is a screen share, 3 a user's camera, 5 a local movie. State 1 starts a
        // stream and 0 stops it. Other types and states are ignored.
        if (mediatype == 6) {/**共享桌面*/
            // Ending a share removes the screen fragment and brings the tiles back to the side
            // column.
            if (state == 0) {
                CHRoomInterface.getInstance().stopPlayRemoteVideo(streamid);
                hidePopVideoView();
                removeScreenFragment();
                showSurfaceView();
                doPlayVideo(); //显示老师、学生的视频
            } else if (state == 1) {
                // Tiles stop first. A zoomed board is narrowed so that the share is shown over the
                // normal layout.
                hideSurfaceView();
                // Narrowing also restarts tiles when no share flag is set yet, so the order here
                // matters for what plays.
                if (isZoom) {
                    setWhiteBoradNarrow(false);
                }
                readyForScreenFragment(streamid);
                showPopVideoView();
            }
        } else if (mediatype == 3) {/**老师或学生视频*/
            // The camera belongs to a user; an unknown peer is ignored.
            RoomUser roomUser = CHRoomInterface.getInstance().getUser(peerid);

            if (roomUser == null) {
                return;
            }
            // While tiles live in the overlay, only the overlay copy is refreshed.
            if (RoomSession.isPublishMp4 || RoomSession.isShareScreen || isZoom) {
                updatePopVideo(roomUser); //刷新当前弹窗中的视频画面
                return;
            }
            // A teacher's camera goes to the teacher tile. Roles 1 and 2 share the student tile.
            if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
                if (mTeacherVideo != null) {
                    // An unbound teacher tile is bound first, then the stream starts on it.
                    if (TextUtils.isEmpty(mTeacherVideo.getPeerId())) {
                        changeVideoItemState(roomUser, mTeacherVideo);
                    }
                    // The stream and source ids are stored before play, so onFirstRemoteVideoFrame
                    // can match the first frame to this tile.
                    if (state == 1) {
                        mTeacherVideo.setStreamId(streamid);
                        mTeacherVideo.setSourceId(sourceid);
                        mTeacherVideo.setPeerId(peerid);
                        mTeacherVideo.playRemoteVideo(mTeacherVideo.getStreamId());
                    } else if (state == 0) {
                        mTeacherVideo.unPlayRemoteVideo(mTeacherVideo.getStreamId());
                    }
                }
            } else if (roomUser.role == 2 || roomUser.role == 1) {
                // Unlike the teacher tile, the student tile is bound only when a stream starts.
                if (mStuVideo != null) {
                    // Stored stream id lets onFirstRemoteVideoFrame hide the placeholder.
                    if (state == 1) {
                        if (TextUtils.isEmpty(mStuVideo.getPeerId())) {
                            changeVideoItemState(roomUser, mStuVideo);
                        }
                        mStuVideo.setStreamId(streamid);
                        mStuVideo.setSourceId(sourceid);
                        mStuVideo.setPeerId(peerid);
                        mStuVideo.playRemoteVideo(mStuVideo.getStreamId());
                    } else if (state == 0) {
                        mStuVideo.unPlayRemoteVideo(mStuVideo.getStreamId());
                    }
                }
            }
        } else if (mediatype == 5) {
            // In multi-whiteboard mode a stopped movie is not handled here; in single mode the
            // movie fragment is removed and the tiles restart.
            if (state == 0) {
                // Single-whiteboard teardown mirrors playMovie's fragment path.
                if (!RoomControler.isMultiWhiteboard()) {
                    removeMovieFragment();
                    CHRoomInterface.getInstance().stopPlayRemoteVideo(streamid);
                    showSurfaceView();
                }
            } else if (state == 1) {
                // If the LocalMovieStateChanged signal arrived first, its stored attributes start
                // playback now.
                if(mLocalMovieMap.containsKey(streamid)) {
                    HashMap<String, Object> map = Tools.stringToHashMap(mLocalMovieMap.get(streamid));
                    playMovie(streamid, map);
                } else {
                    // The start callback came first. A null placeholder lets
                    // acceptLocalMovieStateChanged play the stream when the signal arrives.
                    mLocalMovieMap.put(streamid, null);
                }
            }
        }
    }

    /**
     * 显示本地影音Video
     */
    private void readyForMovieFragment(String streamId) {
        // Reuses one movie player.
        if (mMovieFragment == null) {
            mMovieFragment = CHClassMovieFragment.newInstance();
        }
        // The stream id is set before the fragment is attached.
        mMovieFragment.setStreamId(streamId);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // replace drops whatever fragment held the container, such as a screen share.
        if (!mMovieFragment.isAdded()) {
            mVideoContainer.setVisibility(View.VISIBLE);
            ft.replace(R.id.video_container, mMovieFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 移除本地影音的Fragment
     */
    private void removeMovieFragment() {
        // Removes the player only if attached, but always drops the reference so the next show
        // builds a new one.
        if (mMovieFragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            if (mMovieFragment.isAdded()) {
                ft.remove(mMovieFragment);
                ft.commitAllowingStateLoss();
            }
            mMovieFragment = null;
        }
        // The container is hidden even when no movie fragment existed.
        mVideoContainer.setVisibility(View.GONE);
    }

    /**
     * 移除桌面共享
     */
    private void removeScreenFragment() {
        // Playback stops before the fragment is detached. The field is then cleared so a later
        // share creates a fresh fragment.
        if (screenFragment != null) {
            // Stops the shared-screen stream first.
            screenFragment.unPlayVideo();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            if (screenFragment.isAdded()) {
                ft.remove(screenFragment);
                ft.commitAllowingStateLoss();
            }
            screenFragment = null;
        }
        mVideoContainer.setVisibility(View.GONE);
    }

    /**
     * 显示桌面共享
     */
    private void readyForScreenFragment(String streamId) {
        // A fragment is obtained only once per share; later calls just change the stream.
        if (screenFragment == null) {
            screenFragment = ScreenFragment.getInstance();
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // The stream is set before attachment, whether or not the fragment is already attached.
        screenFragment.setStreamId(streamId);
        if (!screenFragment.isAdded()) {
            mVideoContainer.setVisibility(View.VISIBLE);
            ft.replace(R.id.video_container, screenFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 显示视频的SurfaceView
     */
    private void showSurfaceView() {
        //player stu
        if (mStuVideo != null && !TextUtils.isEmpty(mStuVideo.getPeerId())) {
            // Only bound tiles start streams, but both surfaces are made visible whatever their
            // binding.
            mStuVideo.playVideo(mStuVideo.getPeerId());
        }
        //学生视频显示在老师视频之上
        mStuVideo.setZOrderMediaOverlay(true);
        // The teacher tile clears the same flag below, so only one surface carries it.
        mStuVideo.setSurfaceViewVisibility(View.VISIBLE);
        //player teacher
        if (mTeacherVideo != null && !TextUtils.isEmpty(mTeacherVideo.getPeerId())) {
            mTeacherVideo.playVideo(mTeacherVideo.getPeerId());
        }
        // The teacher's surface stays beneath the student's.
        mTeacherVideo.setZOrderMediaOverlay(false);
        mTeacherVideo.setSurfaceViewVisibility(View.VISIBLE);
    }

    /**
     * 隐藏视频的SurfaceView
     */
    private void hideSurfaceView() {
        // Inverse of showSurfaceView. INVISIBLE keeps the tiles' layout space while their surfaces
        // are hidden.
        if (mStuVideo != null && !TextUtils.isEmpty(mStuVideo.getPeerId())) {
            mStuVideo.unPlayVideo(mStuVideo.getPeerId());
        }
        mStuVideo.setZOrderMediaOverlay(false);
        // The overlay flag is cleared on both tiles.
        mStuVideo.setSurfaceViewVisibility(View.INVISIBLE);

        if (mTeacherVideo != null && !TextUtils.isEmpty(mTeacherVideo.getPeerId())) {
            mTeacherVideo.unPlayVideo(mTeacherVideo.getPeerId());
        }
        mTeacherVideo.setZOrderMediaOverlay(false);
        mTeacherVideo.setSurfaceViewVisibility(View.INVISIBLE);
    }

    /**
     * 插播流状态
     *
     * @param peerid
     * @param mediatype
     * @param sourceid
     * @param streamid
     * @param state
     * @param attachMsg 附加信息
     */
    @Override
    public void onInjectStreamStatus(String peerid, int mediatype, String sourceid,
                                     String streamid, int state, String attachMsg) {
        // attachMsg carries the file id, the isVideo flag and the pause state. The file id gives
        // the window id "docModule_<fileid>" used in multi-whiteboard mode.
        HashMap<String, Object> attrMap = Tools.stringToHashMap(attachMsg);
        // isVideo separates shared video, handled by fragments or media windows, from shared
        // audio, handled by the mp3 controller or the animated icon.
        boolean isVideo = Tools.isTrue(attrMap.get("isVideo"));
        String fileid = String.valueOf(attrMap.get("fileid"));
        // Same window id as readyForPlayVideo and playMovie build.
        String mInstanceId = "docModule_" + fileid;
        // From the handlers below: state 4 tears the media down, 0 sets it up, 9 pauses and 10
        // resumes.
        if (state == 4) {
            // Video teardown; the audio teardown follows in the else branch.
            if (isVideo) {
                if (RoomControler.isMultiWhiteboard()) {
                    MultiWhiteboardManager.getInstance().removeStreamIdMap(streamid);
                    removeVideoFragment(mInstanceId);
                } else {
                    removeVideoFragment("");
                    // In single mode removeVideoFragment already restarted the tiles. This also
                    // brings back the controller bar that state 0 hid.
                    showSurfaceView();
                    mRoomControllerView.setVisibility(View.VISIBLE);
                    doPlayVideo();
                }
            } else {
                if (RoomControler.isMultiWhiteboard()) {
                    MultiWhiteboardManager.getInstance().removeStreamIdMap(streamid);
                    MultiWhiteboardManager.getInstance().closeMediaWindow(mInstanceId);
                } else {
                    RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
                    // Role 0 sees the mp3 controller; every other role sees the animated icon.
                    if (roomUser != null && roomUser.role == 0) {
                        mMp3Controller.setVisibility(View.GONE);
                    } else {
                        stuPlayMp3(false);
                    }
                }
            }
        } else if (state == 0) {
            // RoomSession.isPublishMp4 marks a shared video. Otherwise the stream is treated as
            // audio.
            if (RoomSession.isPublishMp4) {
                // A zoomed board is narrowed first, so the player opens over the normal layout.
                if (isZoom) {
                    setWhiteBoradNarrow(false);
                }
                // In single-whiteboard mode the tiles and the controller bar give way to the
                // player. In multi mode the video plays inside the whiteboard window.
                if (!RoomControler.isMultiWhiteboard()) {
                    hideSurfaceView();
                    mRoomControllerView.setVisibility(View.GONE);
                }

                // Closes the draw tool popup so it does not sit over the player.
                mDrawView.dismissPop();
                // In single mode this attaches the player at once (commitNow), so the pause step
                // below has a fragment to act on.
                readyForPlayVideo(fileid, streamid, attrMap);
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
            } else {
                // Audio in multi mode is tied to its whiteboard window, like video.
                if (RoomControler.isMultiWhiteboard()) {
                    MultiWhiteboardManager.getInstance().addStreamIdMap(streamid, mInstanceId);
                    MultiWhiteboardManager.getInstance().setStream(mInstanceId, streamid, attrMap);
                } else {
                    // Role 0 gets the playback controller, fed with this stream; other roles only
                    // see the animated icon.
                    if (RoomInfo.getInstance().getMySelfRole() == 0) {
                        mMp3Controller.setVisibility(View.VISIBLE);
                        mMp3Controller.setStream(streamid, attrMap);
                        mMp3Controller.setMp3Namelength();
                    } else {
                        stuPlayMp3(true);
                    }
                }
            }

        } else if (state == 9) {
            // Pause. Multi mode finds the window through the stream-to-window map filled when the
            // stream started.
            if (RoomSession.isPublishMp4) {
                if (RoomControler.isMultiWhiteboard()) {
                    // The map is filled by addStreamIdMap, so only streams set up through it can
                    // be paused here.
                    ConcurrentHashMap<String, String> mediaStreamIdMap = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                    MultiWhiteboardManager.getInstance().pauseMedia(mediaStreamIdMap.get(streamid), true);
                } else {
                    // A player is created if none exists, so the pause call always has a target.
                    if (mVideoFragment == null) {
                        mVideoFragment = CHClassVideoFragment.newInstance();
                    }
                    mVideoFragment.pauseMedia(true);
                }
            } else {
                if (RoomControler.isMultiWhiteboard()) {
                    ConcurrentHashMap<String, String> mediaStreamIdMap = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                    MultiWhiteboardManager.getInstance().pauseMp3(mediaStreamIdMap.get(streamid), true);

                } else {
                    // The animated icon was loaded by Glide as a GifDrawable in stuPlayMp3.
                    // Stopping it freezes the animation while the audio is paused; a missing
                    // drawable is skipped.
                    GifDrawable gifDrawable = ((GifDrawable) mMp3.getDrawable());
                    if (gifDrawable != null) {
                        gifDrawable.stop();
                    }
                }
            }
        } else if (state == 10) {
            // Resume, mirroring the pause branch above.
            if (RoomSession.isPublishMp4) {
                if (RoomControler.isMultiWhiteboard()) {
                    ConcurrentHashMap<String, String> mediaStreamIdMap = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                    MultiWhiteboardManager.getInstance().pauseMedia(mediaStreamIdMap.get(streamid), false);
                } else {
                    if (mVideoFragment == null) {
                        mVideoFragment = CHClassVideoFragment.newInstance();
                    }
                    mVideoFragment.pauseMedia(false);
                }

            } else {
                if (RoomControler.isMultiWhiteboard()) {
                    ConcurrentHashMap<String, String> mediaStreamIdMap = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                    MultiWhiteboardManager.getInstance().pauseMp3(mediaStreamIdMap.get(streamid), false);

                } else {
                    // Restarts the icon animation when it has a drawable.
                    GifDrawable gifDrawable = ((GifDrawable) mMp3.getDrawable());
                    if (gifDrawable != null) {
                        gifDrawable.start();
                    }
                }
            }

        }
    }

    /**
     * 插播流进度
     *
     * @param peerid
     * @param mediatype
     * @param sourceid
     * @param streamid
     * @param position
     */
    @Override
    public void onInjectStreamPosition(String peerid, int mediatype, String sourceid, String streamid, long position) {
        // Position updates reach the shared-video player only for the teacher. For audio in multi
        // mode any role's window is updated; in single mode only role 0's controller.
        if (RoomSession.isPublishMp4) {
            if (RoomControler.isMultiWhiteboard()) {
                ConcurrentHashMap<String, String> stringString = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                // Only the teacher's media window follows the reported position.
                if (RoomInfo.getInstance().getMySelfRole() == RoomUser.ROLE_TYPE_TEACHER) {
                    MultiWhiteboardManager.getInstance().controlMedia(stringString.get(streamid), position);
                }
            } else {
                if (RoomInfo.getInstance().getMySelfRole() == 0) {
                    mVideoFragment.controlMedia(position);
                }
            }
        } else if (RoomSession.isPublishMp3) {
            // The map is null-checked before looking up the window for this stream.
            if (RoomControler.isMultiWhiteboard()) {
                ConcurrentHashMap<String, String> map = MultiWhiteboardManager.getInstance().getMediaStreamIdMap();
                if (map != null)
                    MultiWhiteboardManager.getInstance().updateViewState(map.get(streamid), position);
            } else {
            // Only role 0 shows the mp3 controller.
            if (RoomInfo.getInstance().getMySelfRole() == 0) {
                mMp3Controller.updateViewState(position);
            }
            }
        }

    }

    /**
     * 收到房间信令
     *
     * @param peerid
     * @param name
     * @param ts
     * @param data
     * @param inlist
     * @param fromid
     * @param extensionMsg
     */
    @Override
    public void onPubMsg(String peerid, String name, long ts, String data, boolean inlist, String fromid, String extensionMsg) {
        // Both payloads are parsed once up front. Each case below reads whichever of the two it
        // needs, and unknown names are ignored.
        JSONObject dataJsonObject = Tools.objectToJsonObject(data);//解析收到的主信令消息内容
        JSONObject extendedDataJsonObject = Tools.objectToJsonObject(extensionMsg);//解析收到的扩展信令消息内容
        // Each signal name routes to one handler. onDelMsg handles removal of the same names.
        switch (name) {
            case "ClassBegin": /**上课信令*/
                acceptSignalingClassBegin(inlist);
                break;
            case "BigRoom":
                acceptSignalingBigRoom();
                break;
            case "Notice_BigRoom_Usernum":
                acceptSignalingBigRoomNum(dataJsonObject);
                break;
            case "UpdateTime":
                acceptSignalingUpdateTime();
                break;
            case "LiveAllNoChatSpeaking": /**全体禁言信令*/
                acceptSignalingEveryoneBanChat(ts, inlist);
                break;
            case "doubleClickVideo": /***视频双击切换信令*/
                acceptSignalingDoubleClickVideo(dataJsonObject);
                break;
            case "Answer": /***答题器信令*/
                acceptAnswer(peerid, dataJsonObject, ts, fromid);
                break;
            case "AnswerGetResult": /***答题结果信令*/
                CHToolsPopupWindow.getInstance().dismiss();
                // Result counts come from the extension payload, not from the data payload.
                int mCount = extendedDataJsonObject.optInt("answerCount");
                JSONObject jsonobj = extendedDataJsonObject.optJSONObject("values");
                AnswerPopupWindow.getInstance().updateStatis(mCount, jsonobj);
                break;
            case "AnswerPublicResult": /***公布答题结果*/
                CHToolsPopupWindow.getInstance().dismiss();
                // Published results are shown only when the inlist flag is false.
                if (!inlist) {
                    AnswerPopupWindow.getInstance().acceptAnswerResult(dataJsonObject);
                }
                break;
            case "ShowContest_v1": /***显示抢答器面板信令*/
                // The contest list always holds the teacher. The student joins only when bound and
                // publishing.
                List<String> peerids = new ArrayList<>();
                //显示老师和学生
                peerids.add(mTeacherVideo.getPeerId());

                // A bound student who does not publish is left out of the contest.
                if (mStuVideo != null && !TextUtils.isEmpty(mStuVideo.getPeerId())) {
                    RoomUser user = CHRoomInterface.getInstance().getUser(mStuVideo.getPeerId());
                    if (user != null && user.publishstate > 0)
                        peerids.add(mStuVideo.getPeerId());
                }
                ResponderPopupWindow.getInstance().pubContestSubsort(fromid, peerids);
                break;
            case "Contest_v1": /***开始抢答器信令*/
                ResponderPopupWindow.getInstance().showStudentView();
                break;
            case "ContestResult_v1": /***显示抢答结果*/
                ResponderPopupWindow.getInstance().updateStuResult(fromid, dataJsonObject);
                break;
            case "SetRoomLayout":
                acceptSwitchToVideoLayout(dataJsonObject);
                break;
            case "timer": /*倒计时*/
                TimerRoomPopupWindow.getInstance().showPop(this, dataJsonObject, ts, inlist, mRootView);
                break;
            case "Server_Sort_Result":
                // Only sort results from the peer "Server_Contest" update the contest panel.
                if (peerid.equals("Server_Contest")) {
                    ResponderPopupWindow.getInstance().updateContest(extendedDataJsonObject);
                }
                break;
            case "Notice_ChangeMediaLine":
                showNetWork();
                break;
            case "Dice":
                DicePopupWindow.getInstance().setData(dataJsonObject, this);
                break;
            case "LocalMovieStateChanged":
                acceptLocalMovieStateChanged(dataJsonObject);
                break;
        }
    }

    /**
     * 删除房间信令
     *
     * @param peerid
     * @param name
     * @param ts
     */
    @Override
    public void onDelMsg(String peerid, String name, long ts) {
        // Removal of a signal undoes what onPubMsg set up for it. Unlisted names, including
        // OnlyAudioRoom, fall through to the default case and do nothing.
        switch (name) {
            case "ClassBegin": /**课程结束*/
                acceptSignalingClassOver();
                break;
            case "LiveAllNoChatSpeaking": /**取消全体禁言*/
                acceptSignalingCancelEveryoneBanChat(ts);
                break;
            case "FullScreen": /**取消全屏*/
                acceptSignalingCancelFullScreen();
                break;
            case "doubleClickVideo": /**取消视频双击*/
                acceptSignalingCancelDoubleClickVideo();
                break;
            // Both names reset the answer state the same way.
            case "Answer":
            case "AnswerPublicResult":
                // Clearing the sender makes answer() and onWidgetClick treat the panel as free to
                // open.
                disableAnswerClick = false;
                mAnswerFromID = "";
                AnswerPopupWindow.getInstance().dismiss();
                break;
            case "SetRoomLayout":
                delSwitchToVideoLayout();
                break;
            case "timer":
                TimerRoomPopupWindow.getInstance().dismiss();
                break;
            case "ShowContest_v1":
                ResponderPopupWindow.getInstance().dismiss();
                break;
            case "Dice":
                DicePopupWindow.getInstance().onDiss();
                break;
            case "LocalMovieStateChanged":
                acceptDelLocalMovieStateChanged(peerid);
                break;
            case "OnlyAudioRoom":
            default:
                break;
        }

    }


    /**
     * 学生端显示mp3
     *
     * @param isShow
     */
    private void stuPlayMp3(boolean isShow) {

        // Shows or hides the animated audio icon. Hiding leaves the loaded image in place.
        if (isShow) {
            mMp3.setVisibility(View.VISIBLE);
            // Glide decodes the resource as an animated GIF, giving the GifDrawable that the pause
            // and resume branches of onInjectStreamStatus stop and start.
            Glide.with(this).asGif().load(R.drawable.icon_mp3).into(mMp3);
        } else {
            // Only visibility changes, so a hidden icon keeps its drawable.
            mMp3.setVisibility(View.GONE);
        }


    }

    /**
     * Signal side of the local-movie pairing. A video whose stream has not started yet is stored;
     * anything else plays at once. Example: signal then stream start stores first and plays on the
     * callback; stream start then signal plays here, because the key already exists.
     */
    private void acceptLocalMovieStateChanged(JSONObject dataJsonObject) {
        String streamId = dataJsonObject.optString("streamId");
        String attributes = dataJsonObject.optString("attributes");
        HashMap<String, Object> map = Tools.stringToHashMap(attributes);
        boolean isVideo = Tools.isTrue(map.get("isVideo"));
        // Audio is never stored and plays at once.
        if(!mLocalMovieMap.containsKey(streamId) && isVideo) {
            mLocalMovieMap.put(streamId, attributes);
        } else {
            // Reached when the stream start was already seen, or for audio.
            playMovie(streamId, map);
        }
    }

    /**
     * Peer ids of this signal must have exactly three "::"-separated parts; the middle one is the
     * whiteboard id. Example: "a::wb1::c" gives "wb1". Other shapes are ignored.
     */
    private void acceptDelLocalMovieStateChanged(String docPeerId) {
        // split takes a regular expression, but "::" has no special characters.
        String[] docPeerIds = docPeerId.split("::");
        // Any other part count means the id does not follow that shape, so nothing is cleared.
        if (docPeerIds.length != 3) return;
        String wbId = docPeerIds[1];
        clearLocalMovieDataFromWBID(wbId);
    }

    /**
     * Multi mode hands the stream to its whiteboard window. Single mode shows video in the movie
     * fragment and audio as the animated icon.
     */
    private void playMovie(String streamId, HashMap<String, Object> map) {
        // Same window id and mapping as readyForPlayVideo.
        if (RoomControler.isMultiWhiteboard()) {
            String fileid = String.valueOf(map.get("fileid"));
            String mInstanceId = "docModule_" + fileid;
            MultiWhiteboardManager.getInstance().addStreamIdMap(streamId, mInstanceId);
            MultiWhiteboardManager.getInstance().setStream(mInstanceId, streamId, map);
        } else {
            // In single mode video stops the tiles and fills the container; audio only shows the
            // icon.
            boolean isVideo = Tools.isTrue(map.get("isVideo"));
            if (isVideo) {
                hideSurfaceView();
                readyForMovieFragment(streamId);
            } else {
                stuPlayMp3(true);
            }
        }
    }

    /**
     * 根据白板ID清空播放插播流数据
     * @param wbId
     */
    private synchronized void clearLocalMovieDataFromWBID(String wbId) {
        // Closes the media for one whiteboard, then drops every stored movie entry tied to it.
        String fileId = Tools.getFileIdFromInstanceId(wbId);
        String mInstanceId = "docModule_" + fileId;
        // Multi mode closes the window; single mode only hides the audio icon.
        if (RoomControler.isMultiWhiteboard()) {
            MultiWhiteboardManager.getInstance().closeMediaWindow(mInstanceId);
        } else {
            stuPlayMp3(false);
        }

        //清空缓存数据
        Iterator<String> iterator = mLocalMovieMap.keySet().iterator();
        // Entries are deleted through the iterator, which is how a HashMap can be changed during a
        // key walk without ConcurrentModificationException.
        while (iterator.hasNext()) {
            String streamId = iterator.next();
            String mapStr = mLocalMovieMap.get(streamId);
            HashMap<String, Object> map = Tools.stringToHashMap(mapStr);
            // Entries whose value gives no map, such as placeholders from an early stream start,
            // are always dropped.
            if(map == null) {
                iterator.remove();
                continue;
            }
            // Entries without a whiteboard id are kept.
            if (map.containsKey("whiteboardId")) {
                String mWBId = Tools.objectToString(map.get("whiteboardId"));
                if (mWBId.equals(wbId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 处理答题器题目数据和结果
     *
     * @param peerid         信令id
     * @param dataJsonObject 信令内容
     * @param ts             时间
     * @param fromid
     */
    private void acceptAnswer(String peerid, JSONObject dataJsonObject, long ts, String fromid) {
        // The sender decides who may open the panel. Signals carrying "status" only reopen the
        // selection view for their sender; others deliver the options to everyone.
        mAnswerFromID = fromid;
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        // Only the sender keeps the panel clickable.
        if (mAnswerFromID.equals(roomUser.peerId)) {//如果是自己发的
            disableAnswerClick = false;
        } else {
            disableAnswerClick = true;
        }

        // A "status" payload reopens the selection view only for the sender.
        if (dataJsonObject.has("status")) {
            if (mAnswerFromID.equals(roomUser.peerId))
                AnswerPopupWindow.getInstance().showSelectView(disableAnswerClick);
        } else {
            // Options are delivered with the click flag computed above.
            JSONArray jsonArray = dataJsonObject.optJSONArray("options");
            AnswerPopupWindow.getInstance().acceptAnswer(peerid, ts, jsonArray, disableAnswerClick);
        }
    }

    /**
     * 房间布局切换接收
     *
     * @param mapdata
     */
    private void acceptSwitchToVideoLayout(JSONObject mapdata) {
        // Leaves zoom first so the new layout starts from the normal board.
        if (isZoom) {
            onWhiteBoradZoom(false);
        }
        // Only three values are known; any other leaves the layout unchanged.
        String nowLayout = mapdata.optString("roomLayout");

        // isPipLayout is set before toSwitch because doLayoutVideoContainer and
        // doLayoutWebContainer branch on it.
        if ("videoLayout".equals(nowLayout)) {
            isPipLayout = false;
            toSwitch(1);
        } else if ("nestedLayout".equals(nowLayout)) {
            // Must be true before the layout runs, so both containers centre vertically.
            isPipLayout = true;
            if (isZoom) {
                onWhiteBoradZoom(false);
            }
            toSwitch(2);
        } else if ("aroundLayout".equals(nowLayout)) {
            // Cleared so doLayoutWebContainer takes its normal branch.
            isPipLayout = false;
            // Restores the board size that picture-in-picture shrank in ClassSizeInfo.
            updateWhiteboardSize(mWebContainerWidth, mWebContainerHeight);
            toSwitch(0);
        }
    }


    /**
     * 切换布局
     *
     * @param type 0:默认布局；1：独占窗布局； 2:画中画；3:老师双击；4：学生双击
     */
    public void toSwitch(int type) {
        // A repeated code does nothing. The state is stored before laying out because the tile
        // layout methods read it.
        if (mRoomLayoutState == type) return;
        // Must precede the layout calls, which branch on it.
        mRoomLayoutState = type;
        // Any overlay or tool menu from the old layout is closed.
        hidePopVideoView();
        CHToolsPopupWindow.getInstance().dismiss();
        // Codes 3 and 4 put the double-clicked tile over the board. Other codes outside 0 to 4
        // only hide the overlay.
        switch (mRoomLayoutState) {
            case 0: //默认布局
                doLayoutDefault();
                showVideoPlaceHolder();
                break;
            case 1: //独占窗
                doLayoutSplit();
                hideVideoPlaceHolder();
                break;
            case 2://画中画
                doLayoutPIP(mStuVideo, mTeacherVideo);
                hideVideoPlaceHolder();
                break;
            case 3://老师双击
                doLayoutDoubleClickVideo(mTeacherVideo, mStuVideo);
                showVideoPlaceHolder();
                break;
            case 4://学生双击
                doLayoutDoubleClickVideo(mStuVideo, mTeacherVideo);
                showVideoPlaceHolder();
                break;
        }
    }

    /**
     * 取消上一次切换的布局，展示默认布局
     */
    private void delSwitchToVideoLayout() {
        // Falls back to the layout stored in RoomInfo, not necessarily layout 0.
        setDefaultLayout();
    }

    /**
     * 视频双击切换收到数据
     *
     * @param dataJsonObject
     */
    private void acceptSignalingDoubleClickVideo(JSONObject dataJsonObject) {

        // Leaves zoom before a tile takes over the board area.
        if (isZoom) {
            onWhiteBoradZoom(false);
        }
        // An empty id or an unknown user leaves the layout unchanged.
        String doubleId = dataJsonObject.optString("doubleId");//被双击视频Id
        if (TextUtils.isEmpty(doubleId)) return;//如果没有被双击的视频id，则return
        RoomUser roomUser = CHRoomInterface.getInstance().getUser(doubleId);
        if (roomUser == null) return;
        // Teacher gives layout 3, student gives 4; other roles are ignored.
        if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
            toSwitch(3);
        } else if (roomUser.role == RoomUser.ROLE_TYPE_STUDENT) {
            toSwitch(4);
        } else {
            return;
        }
    }

    /**
     * 双击视频布局：被双击的视频显示在白板区域
     *
     * @param doubleClickVideo 被双击的视频
     * @param endVideo         另一个视频
     */
    private void doLayoutDoubleClickVideo(CHVideoView doubleClickVideo, CHVideoView endVideo) {

        // A tile still in a double-click position is moved back to the column first. Its current
        // parent is detached too, because addView throws when the child already has a parent.
        if (doubleClickVideo.isSplitScreen()) {
            mRlWhite.removeView(doubleClickVideo);
            // Covers a parent other than the two containers.
            ViewGroup viewGroup = (ViewGroup) doubleClickVideo.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(doubleClickVideo);
            }
            mRlVideo.addView(doubleClickVideo);
        }
        if (endVideo.isSplitScreen()) {
            mRlWhite.removeView(endVideo);
            ViewGroup viewGroup = (ViewGroup) endVideo.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(endVideo);
            }
            mRlVideo.addView(endVideo);
        }

        // The double-clicked tile is drawn above the board.
        doubleClickVideo.setZOrderOnTop(true);
        doubleClickVideo.setZOrderMediaOverlay(true);
        doubleClickVideo.setSplitScreen(true);
        endVideo.setSplitScreen(false);

        // removeView does nothing on a group that does not hold the view, so these two calls
        // detach the tile from whichever container holds it.
        mRlVideo.removeView(doubleClickVideo);
        mRlWhite.removeView(doubleClickVideo);
        mRlWhite.addView(doubleClickVideo);

        // Both tiles are laid out for state 3 or 4, which toSwitch stored before calling this.
        doLayoutTeacherVideo();
        doLayoutStuVideo();
    }


    /**
     * 取消双击切换
     */
    private void acceptSignalingCancelDoubleClickVideo() {
        // Tiles marked as split are moved back to the column with their z-order flags cleared,
        // then layout 0 is applied.
        if (mTeacherVideo.isSplitScreen()) {
            mTeacherVideo.setZOrderOnTop(false);
            mTeacherVideo.setZOrderMediaOverlay(false);
            mTeacherVideo.setSplitScreen(false);
            mRlWhite.removeView(mTeacherVideo);
            mRlVideo.addView(mTeacherVideo);
        }
        if (mStuVideo.isSplitScreen()) {
            mStuVideo.setZOrderOnTop(false);
            mStuVideo.setZOrderMediaOverlay(false);
            mStuVideo.setSplitScreen(false);
            mRlWhite.removeView(mStuVideo);
            mRlVideo.addView(mStuVideo);
        }
        // Layout 0 puts both tiles in the column again.
        toSwitch(0);
    }

    /**
     * 课中全体禁言
     *
     * @param ts
     */
    private void acceptSignalingEveryoneBanChat(long ts, boolean inlist) {
        // The signal time is shown as HH:mm in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(ts);
        String str = formatter.format(curDate);
        // Non-teachers set their own chat-disabled property for everyone, but only when the signal
        // has inlist set.
        if (RoomInfo.getInstance().getMySelfRole() != 0) {
            if (inlist) {
                CHRoomInterface.getInstance().changeUserProperty(
                        CHRoomInterface.getInstance().getMySelf().peerId,
                        MsgType.__all.name(), "disablechat", true);
            }
        }
        // The notice is added to the shared message list that the chat view reads.
        RoomSession.messages.add(new MessageBean.MessageItemForTips(str, true, getStrings(R.string.chat_prompt_yes)));

        // The unread icon is skipped for signals with inlist set.
        if (mChatView.getVisibility() != View.VISIBLE) {
            if (!inlist) {
                mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
            }
        }
        mChatView.NotifyMessages();
        // Chat input is disabled on this device whatever the role.
        mChatView.disableChat(true);
    }


    /**
     * 收到上课时间更新
     */
    private void acceptSignalingUpdateTime() {
        // The timer runs only after class has begun.
        if (!RoomSession.isClassBegin) return;
        mActionbar.starTimer();
    }

    /**
     * 收到上课信令
     *
     * @param inlist
     */
    private void acceptSignalingClassBegin(boolean inlist) {
        // Switches the controls to the in-class state and leaves any zoom.
        mRoomControllerView.updateActionbarState(true, true, true, true, false);
        mClassBegin.updateBtClassState(true);
        // Leaves zoom both locally and in the whiteboard manager.
        if (isZoom) {
            setWhiteBoradNarrow(false);
            MultiWhiteboardManager.getInstance().exitFullScreen();
        }

        // A student's pre-class preview is removed before publishing starts.
        unPlaySelfAfterClassBegin();
        // Publishing the video is handed to SetRoomInfo.
        SetRoomInfo.getInstance().publishVideoAfterClass();
        // Chat opens for non-teachers only when the room has messages enabled.
        if (RoomControler.isMessages()) {
            RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
            if (roomUser != null && roomUser.role != RoomUser.ROLE_TYPE_TEACHER) {
                mChatView.disableChat(false);
            }
        }
        // The teacher gives themselves drawing rights, broadcast to all.
        if (RoomInfo.getInstance().getMySelfRole() == 0) {
            CHRoomInterface.getInstance().changeUserProperty(
                    CHRoomInterface.getInstance().getMySelf().peerId, MsgType.__all.name(), "candraw", true);
        }

    }

    /**
     * 上课后取消自己的视频绘制
     */
    private void unPlaySelfAfterClassBegin() {
        // Undoes playSelfBeforeClassBegin for a student who was not chosen to publish
        // (publishstate 0): the tile is cleared and shows the placeholder again.
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) return;

        // Only a non-publishing student is cleared.
        if (RoomInfo.getInstance().getMySelfRole() == 2 && roomUser.publishstate == 0) {
            mStuVideo.hideGift();
            mStuVideo.hideVolume();
            mStuVideo.hideName();
            mStuVideo.setPeerId("");
            mStuVideo.hideHome();
            mStuVideo.setPenVisibility(View.GONE);
            mStuVideo.unPlayVideo(roomUser.peerId);
            mStuVideo.showClassStuPlaceHolder();
        }

    }

    /**
     * 大班课用户更新，花名册显示时重新获取人数和用户
     */
    private void acceptSignalingBigRoom() {
        // Refreshed only while the roster popup is open.
        if (!RosterPopupWindow.getInstance().isShow()) return;
        RoomOperation.getInstance().getBigRoomUnmberAndUsers(this);
    }

    /**
     * 大班课学生数量统计回调
     *
     * @param dataJsonObject
     */
    private void acceptSignalingBigRoomNum(JSONObject dataJsonObject) {
        // A payload without "rolenums" changes nothing.
        JSONObject rolenums = dataJsonObject.optJSONObject("rolenums");
        if (rolenums == null) return;
        // optInt returns 0 for a missing key, so an absent role count shows as zero.
        int studentNums = rolenums.optInt("2");
        int assistantNums = rolenums.optInt("1");
        RosterPopupWindow.getInstance().refreshRosterNum(studentNums, assistantNums);
        ResponderPopupWindow.getInstance().updateBigRoomNum(studentNums);
    }


    /**
     * 取消全屏
     */
    private void acceptSignalingCancelFullScreen() {
        // Deleting the full-screen signal narrows the board.
        setWhiteBoradNarrow(false);
    }


    /**
     * 取消全体禁言
     *
     * @param ts
     */
    private void acceptSignalingCancelEveryoneBanChat(long ts) {
        // The time is formatted the same way as in acceptSignalingEveryoneBanChat.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(ts);
        String str = formatter.format(curDate);

        // Unlike the ban, this notice carries no inlist check.
        RoomSession.messages.add(new MessageBean.MessageItemForTips(str, true, getStrings(R.string.chat_prompt_no)));

        mChatView.NotifyMessages();
        mChatView.disableChat(false);
        // The unread icon is shown whenever the chat is hidden.
        if (mChatView.getVisibility() != View.VISIBLE) {
            mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
        }
    }


    /**
     * 课程结束时的处理
     */
    private void acceptSignalingClassOver() {
        // Ends the timer and drawing, then leaves the room.
        mClassBegin.updateBtClassState(false);
        if (mActionbar != null) {
            mActionbar.stopTimer();
        }
        mDrawView.removeTools();
        // The room is left right after the class-over signal.
        CHRoomInterface.getInstance().leaveRoom();
    }

    /**
     * 更新弹窗中的视频画面
     *
     * @param roomUser
     */
    private void updatePopVideo(RoomUser roomUser) {
        // Applies only in single-whiteboard mode after class begins.
        if (RoomControler.isMultiWhiteboard()) return;
        if (!RoomSession.isClassBegin) return;
        // Each camera is looked up as "peerId:sourceId", the key showPopVideoView uses.
        for (String sourceId : roomUser.mCameraInfos.keySet()) {
            String videoId = roomUser.peerId + ":" + sourceId;
            CHVideoView item = videoItems.get(videoId);
            mPopVideoView.changePopVideoState(item);
        }
    }

    /**
     * 根据用户信息更新视频布局
     *
     * @param roomUser
     * @param videoItem
     */
    private void changeVideoItemState(RoomUser roomUser, CHVideoView videoItem) {
        // Copies a user's state onto a tile: identity, pen, colour, network, microphone, gifts,
        // camera, background and mirror. Later calls overwrite the earlier values.
        if (videoItem == null) return;
        // Role 0 clears the teacher's join-state label.
        if (roomUser.role == 0) {
            videoItem.hideTeacherJoinRoomState();
        }
        videoItem.setPeerId(roomUser.peerId);
        videoItem.setName(roomUser.nickName);
        // The pen icon follows the user's drawing right.
        if (roomUser.canDraw) {
            videoItem.setPenVisibility(View.VISIBLE);
        } else {
            videoItem.setPenVisibility(View.GONE);
        }
        // An empty colour leaves the pen colour unchanged.
        if (roomUser.properties.containsKey("primaryColor")) {
            String temp = (String) roomUser.properties.get("primaryColor");
            if (!TextUtils.isEmpty(temp)) {
                videoItem.setPenColor(temp);
            }
        }

        if (roomUser.properties.containsKey("medialinebad")) {
            boolean medialinebad = Tools.isTrue(roomUser.properties.get("medialinebad"));
            videoItem.setNetBadVisibility(medialinebad ? View.VISIBLE : View.GONE);
        }

        if (roomUser.mic != null) {
            if (roomUser.mic.afail != 0) {
                videoItem.setAFailStatus(roomUser.mic.afail);
            } else {
                videoItem.onChangeMic(roomUser);
            }
        }

        // Gift counts show only on student tiles; a missing count shows 0.
        if ((roomUser.role == RoomUser.ROLE_TYPE_STUDENT)) {
            if (roomUser.properties.containsKey("giftnumber")) {
                int mGiftnumber = Tools.objectToInt(roomUser.properties.get("giftnumber"));
                videoItem.setGift(String.valueOf(mGiftnumber));
            } else {
                videoItem.setGift(String.valueOf(0));
            }
        }

        // Camera state comes from the first camera only.
        if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
            int vfail = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).vfail;
            int mute = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).mute;
            // A failed camera shows its failure whatever the layout. Otherwise the picture or the
            // closed-camera state is applied only while tiles are on screen: not zoomed, no screen
            // share, and in single mode no shared video.
            if (vfail != 0) {
                videoItem.setVFailStatus(vfail);
                videoItem.hideLoadData();
            } else if (!isZoom
                    && (RoomControler.isMultiWhiteboard() || !RoomSession.isPublishMp4)
                    && !RoomSession.isShareScreen) {
                // mute 0 shows the picture.
                if (mute == 0) {
                    videoItem.hideVideoPlaceView(roomUser);
                } else {
                    videoItem.showClassCameraClose();
                }
            }
        }
        // Background state is applied only when the property exists.
        if (roomUser.properties.containsKey("isInBackGround")) {
            changerInBackGround(roomUser);
        }

        // Mirroring is applied to the tile's surface.
        if (roomUser.properties.containsKey("isVideoMirror")) {
            boolean isVideoMirror = Tools.isTrue(roomUser.properties.get("isVideoMirror"));
            videoItem.mSurfaceView.setMirror(isVideoMirror);
        }

    }

    /**
     * 根据房间内用户角色初始化学生或老师布局
     *
     * @param videoItem
     */
    private void initVideoItemWidget(CHVideoView videoItem) {
        // The placeholder follows the tile's fixed role, not the role of the user who left.
        if (videoItem.getRole() == RoomUser.ROLE_TYPE_TEACHER) {
            videoItem.showClassTeacherPlaceHolder();
        } else {
            videoItem.showClassStuPlaceHolder();
        }
        // An empty peer id marks the tile as free; other methods skip free tiles.
        videoItem.setPeerId("");
        videoItem.hideName();
        videoItem.hideGift();
        videoItem.hideVolume();
        videoItem.hideHome();
        videoItem.setPenVisibility(View.GONE);
    }

    /**
     * 更新用户属性
     *
     * @param peerid   用户
     * @param mapdata  变更的属性
     * @param fromid
     */
    @Override
    public void onSetProperty(RoomUser peerid, Map<String, Object> mapdata, String fromid) {
        // Null or empty input is ignored. Each changed key goes to its own handler, and some
        // handlers read the new value from the user's properties rather than from the map.
        if (mapdata == null || mapdata.size() <= 0 || peerid == null) return;
        String keyName;
        // One change can carry several keys, handled in map order.
        for (Map.Entry<String, Object> entry : mapdata.entrySet()) {
            keyName = entry.getKey();
            switch (keyName) {
                case "publishstate":
                    changerPublihState(peerid);
                    break;
                case "disablechat":
                    changerUserChatState(peerid, entry.getValue());
                    break;
                case "giftnumber":
                    changerUserGitNumber(peerid, fromid);
                    break;
                case "candraw":
                    changerDrawpermissions(peerid, entry.getValue());
                    break;
                case "isVideoMirror":
                    // While tiles are in the overlay, the overlay copy is refreshed before the
                    // tile.
                    if (RoomSession.isShareScreen || isZoom) {
                        updatePopVideo(peerid);
                    }
                    changerVideoMirror(peerid, entry.getValue());
                    break;
                case "isInBackGround":
                    changerInBackGround(peerid);
                    break;
                case "primaryColor":
                    if (RoomSession.isShareScreen || isZoom) {
                        updatePopVideo(peerid);
                    }
                    setPaintColor(peerid);
                    break;
                case "medialinebad":
                    // This key also refreshes the overlay during a shared video.
                    if (RoomSession.isPublishMp4 || RoomSession.isShareScreen || isZoom) {
                        updatePopVideo(peerid);
                    }
                    changeUserNetWork(peerid, entry.getValue());
                    break;
                case "cameras":
                    if (RoomSession.isShareScreen || isZoom) {
                        updatePopVideo(peerid);
                    }
                    changeUserVideo(peerid, entry.getValue());
                    break;
                case "mic":
                    if (RoomSession.isShareScreen || isZoom) {
                        updatePopVideo(peerid);
                    }
                    changeUserAudio(peerid, entry.getValue());
                    break;
            }
        }
    }

    /**
     * Role 0 mirrors the teacher tile, role 2 the student tile; other roles change nothing.
     */
    private void changerVideoMirror(RoomUser roomUser, Object value) {
        boolean isVideoMirror = Tools.isTrue(value);
        if(roomUser.role == 0) {
            if(mTeacherVideo != null) {
                mTeacherVideo.mSurfaceView.setMirror(isVideoMirror);
            }
        }

        // Role 1 users are not mirrored.
        if(roomUser.role == 2) {
            if(mStuVideo != null) {
                mStuVideo.mSurfaceView.setMirror(isVideoMirror);
            }
        }
    }

    /**
     * A failed microphone shows its failure; otherwise the icon opens when mute is 0.
     */
    private void changeUserAudio(RoomUser peerId, Object object) {
        if (peerId == null) return;
        int afail = peerId.mic.afail;
        int mute = peerId.mic.mute;

        // The same rule is applied to whichever tile matches the role.
        if (peerId.role == RoomUser.ROLE_TYPE_TEACHER && mTeacherVideo != null) {
            if (afail != 0) {
                mTeacherVideo.setAFailStatus(afail);
            } else {
                mTeacherVideo.openMic(mute == 0);
            }
        }
        if (peerId.role == RoomUser.ROLE_TYPE_STUDENT && mStuVideo != null) {
            if (afail != 0) {
                mStuVideo.setAFailStatus(afail);
            } else {
                mStuVideo.openMic(mute == 0);
            }
        }
    }

    /**
     * Without cameras nothing changes. mute and vfail are read from the first camera and applied
     * independently.
     */
    private void changeUserVideo(RoomUser peerid, Object object) {
        if (peerid == null || peerid.mCameraIds == null || peerid.mCameraIds.size() <= 0)
            return;
        // Both values come from the first camera.
        int vfail = peerid.getCameraInfo(peerid.mCameraIds.get(0)).vfail;
        int mute = peerid.getCameraInfo(peerid.mCameraIds.get(0)).mute;
        if (peerid.role == RoomUser.ROLE_TYPE_TEACHER && mTeacherVideo != null) {
            if (mute == 0) {
                mTeacherVideo.hidePlaceHolder();
            } else {
                mTeacherVideo.showLiveNoVideo();
            }
            // The failure status is set or cleared separately from the mute state.
            if (vfail == 0) {
                mTeacherVideo.hideVideoStatus();
            } else {
                mTeacherVideo.setVFailStatus(vfail);
            }
        }
        if (peerid.role == RoomUser.ROLE_TYPE_STUDENT && mStuVideo != null) {
            if (mute == 0) {
                mStuVideo.hidePlaceHolder();
            } else {
                mStuVideo.showLiveNoVideo();
            }
            if (vfail == 0) {
                mStuVideo.hideVideoStatus();
            } else {
                mStuVideo.setVFailStatus(vfail);
            }
        }
    }

    /**
     * Role 0 uses the teacher tile; any other role uses the student tile. Nothing changes until
     * the user's own record is known.
     */
    private void changeUserNetWork(RoomUser peerid, Object object) {
        boolean isNetBadVisibility = Tools.isTrue(object);
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        // Only role 0 maps to the teacher tile.
        if (peerid.role == 0) {
            if (mTeacherVideo != null && roomUser != null) {
                mTeacherVideo.setNetBadVisibility(isNetBadVisibility ? View.VISIBLE : View.GONE);
            }
        } else if (mStuVideo != null && roomUser != null) {
            mStuVideo.setNetBadVisibility(isNetBadVisibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the affected user sees the notice and gets chat disabled or enabled. The member list is
     * refreshed for every change.
     */
    private void changerUserChatState(RoomUser peerid, Object object) {
        boolean state = Tools.isTrue(peerid.properties.get("disablechat"));

        // Compares with the user's own peer id.
        if (CHRoomInterface.getInstance().getMySelf().peerId.equals(peerid.peerId)) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);

            if (state) {
                RoomSession.messages.add(new MessageBean.MessageItemForTips(str, true, getStrings(R.string.disable_chat_hint)));
            } else {
                RoomSession.messages.add(new MessageBean.MessageItemForTips(str, true, getStrings(R.string.able_chat_hint)));
            }

            if (mChatView.getVisibility() != View.VISIBLE) {
                mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
            }
            mChatView.NotifyMessages();
            mChatView.disableChat(state);
        }
        // Refreshed whichever user changed.
        mRoomControllerView.refreshList();
    }

    /**
     * 根据用户身份来设置画笔颜色
     * <p>
     * 参数说明：
     * candraw:为true时才设置画笔颜色
     * 画笔颜色"primaryColor"
     * </p>
     *
     * @param peerid
     */
    private void setPaintColor(RoomUser peerid) {
        // A colour applies only to users who may draw and have a non-empty colour.
        boolean canDraw = Tools.isTrue(peerid.properties.get("candraw"));
        if (!canDraw) return;
        String primaryColor = (String) peerid.properties.get("primaryColor");
        if (TextUtils.isEmpty(primaryColor)) return;
        // A student must also be publishing; the user's own student tile also updates the draw
        // tool colour.
        if (peerid.role == 0) {
            mTeacherVideo.setPenColor(primaryColor);
        } else if (peerid.role == 2
                && peerid.publishstate != 0) {
            mStuVideo.setPenColor(primaryColor);
            // Only the user's own pen tool changes.
            if (peerid.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId)) {
                mDrawView.setToolPenColor();
            }
        }
    }


    /**
     * 改变回到后台的状态
     *
     * @param peerid
     */
    private void changerInBackGround(RoomUser peerid) {
        // Shows or hides the home notice; students must be publishing.
        boolean isinback = Tools.isTrue(peerid.properties.get("isInBackGround"));
        if (peerid.role == 0 && mTeacherVideo != null) {
            if (isinback) {
                mTeacherVideo.setHome(getStrings(R.string.home_key_tips));
            } else {
                mTeacherVideo.hideHome();
            }
        } else if (peerid.role == 2 && mStuVideo != null
                && peerid.publishstate != 0) {
            if (isinback) {
                mStuVideo.setHome(getStrings(R.string.home_key_tips));
            } else {
                mStuVideo.hideHome();
            }
        }
    }


    /**
     * 改变涂鸦权限
     *
     * @param peerid
     * @param object
     */
    private void changerDrawpermissions(RoomUser peerid, Object object) {
        // For the user's own record, drawing tools, upload state and whiteboard drawing follow the
        // right. The pen icon is updated on the matching tile for every user.
        boolean canDraw = Tools.isTrue(object);
        // Compared with the user's own peer id.
        boolean isMe = peerid.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId);
        if (isMe) {
            if (canDraw) {
                SetRoomInfo.getInstance().setUserPenColor(peerid);
                mDrawView.showTools();
            } else {
                mDrawView.removeTools();
            }
            mRoomControllerView.updateUnloadPhotoState();
            MultiWhiteboardManager.getInstance().canDraw(canDraw);
        }
        // Role 0 and role 2 each map to their own tile.
        if (canDraw) {
            if (peerid.role == 0) {
                mTeacherVideo.setPenVisibility(View.VISIBLE);
            } else if (peerid.role == 2) {
                mStuVideo.setPenVisibility(View.VISIBLE);
            }
        } else {
            if (peerid.role == 0) {
                mTeacherVideo.setPenVisibility(View.GONE);
            } else if (peerid.role == 2) {
                mStuVideo.setPenVisibility(View.GONE);
            }
        }
    }


    /**
     * 计算和改变用户奖杯数
     *
     * @param peerid
     * @param fromid
     */
    private void changerUserGitNumber(RoomUser peerid, String fromid) {
        // The tile shows the new count if bound. Sound and animation play only when the giver is
        // known and is not role 2.
        if (peerid.properties.containsKey("giftnumber")) {
            int mGiftnumber = Tools.objectToInt(peerid.properties.get("giftnumber"));
            // An unbound student tile keeps its count.
            if (!TextUtils.isEmpty(mStuVideo.getPeerId())) {
                mStuVideo.setGift(String.valueOf(mGiftnumber));
            }
            // A giver who has left, or one with role 2, gets no effect.
            RoomUser roomUser = CHRoomInterface.getInstance().getUser(fromid);
            if (roomUser == null || roomUser.role == 2) {
                return;
            }
            SoundPlayUtils.getInstance().playTrophyAudio(OneToOneActivity.this);//播放奖杯音乐
            //发送礼物动画
            if (mPopVideoView.isVisibility()) {
                // While the overlay shows, the count is refreshed there instead of running the
                // flying animation.
                mPopVideoView.changePopVideoState(mStuVideo);
            } else {
                AnimationUtil.getInstance(OneToOneActivity.this).sendGiftAnim(mRootView,
                        mStuVideo.getTvGift(), mVideoWidth, mVideoHeight);
            }

        } else {
            // A missing key resets the count to "0".
            mStuVideo.setGift("0");
        }
    }


    /**
     * 处理用户发布状态变化，更新老师和学生视频的显示与布局
     *
     * @param peerid
     */
    private void changerPublihState(RoomUser peerid) {
        // publishstate 0 clears the user's tile and overlay entry; 1 binds it and adds an overlay
        // entry; other values leave the tile. The user's own preview then follows, and the split
        // layout is recomputed.
        if (RoomSession.isShareScreen || isZoom) {
            updatePopVideo(peerid);
        }
        // Role 0 maps to the teacher tile; every other role to the student tile.
        if (peerid.publishstate == 0) {
            if (peerid.role == 0) {
                mPopVideoView.removePopVideo(mTeacherVideo.getVideoId());
                initVideoItemWidget(mTeacherVideo);
            } else {
                mPopVideoView.removePopVideo(mStuVideo.getVideoId());
                initVideoItemWidget(mStuVideo);
            }
        } else if (peerid.publishstate == 1) {
            // The tile is bound first, then added to the overlay under its video id.
            if (peerid.role == 0) {
                changeVideoItemState(peerid, mTeacherVideo);
                mPopVideoView.addPopVideo(mTeacherVideo.getVideoId(), peerid, mTeacherVideo);
            } else {
                changeVideoItemState(peerid, mStuVideo);
                mPopVideoView.addPopVideo(mStuVideo.getVideoId(), peerid, mStuVideo);
            }
        }

        // For the user's own record, local preview starts or stops with the publish state, unless
        // the overlay shows.
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        //变化的是自己，刷新自己的视频状态
        if (roomUser != null
                && roomUser.peerId.equals(peerid.peerId)
                && !mPopVideoView.isVisibility()) {
            // The tile is chosen by peer id, not by role.
            if (roomUser.peerId.equals(mTeacherVideo.getPeerId())) {
                if (roomUser.publishstate == 1) {
                    // The tile learns whether the edit fragment is open before playing.
                    mTeacherVideo.isEditLocalVideo(mEditLocalVideoFragment != null);
                    mTeacherVideo.playLocalVideo();
                } else {
                    mTeacherVideo.unPlayVideo(roomUser.peerId);
                    mTeacherVideo.isEditLocalVideo(mEditLocalVideoFragment != null);
                }
            } else {
                if (roomUser.publishstate == 1) {
                    mStuVideo.isEditLocalVideo(mEditLocalVideoFragment != null);
                    mStuVideo.playLocalVideo();
                } else {
                    mStuVideo.unPlayVideo(roomUser.peerId);
                    mStuVideo.isEditLocalVideo(mEditLocalVideoFragment != null);
                }
            }
        }

        // Camera button and member list reflect the new state.
        mRoomControllerView.updateCameraState();
        mRoomControllerView.refreshList();
        //如果为独占窗布局则，独占窗视频窗位置需重新更新。
        if (mRoomLayoutState == 1) {
            // Tile widths in the split layout depend on whether the student publishes.
            doLayoutSplit();
        }

    }

    /**
     * 有人进入房间的回调
     *
     * @param roomUser
     * @param inlist
     */
    @Override
    public void onUserJoined(RoomUser roomUser, boolean inlist) {
        // A teacher joining shows the join label, but not to the teacher themselves.
        if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER && CHRoomInterface.getInstance().getMySelf().role != roomUser.role) {
            if (mTeacherVideo == null) {
                initVideoItem();
            }
            mTeacherVideo.showClassTeacherJoinRoomState();
        }
        //刷新IM消息缓存列表
        mChatView.infoOfInandOut(roomUser, inlist, false);
        // Entries with inlist set do not raise the unread icon.
        if (mChatView.getVisibility() != View.VISIBLE) {
            if (!inlist) {
                mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
            }
        }
        // Only the teacher's list is refreshed.
        refreshList();
    }

    /**
     * 有人离开的回调
     *
     * @param roomUser
     */
    @Override
    public void onUserLeft(RoomUser roomUser) {
        // A tile is cleared only when it was bound to this user.
        if (roomUser == null) return;
        //刷新IM消息缓存列表
        mChatView.infoOfInandOut(roomUser, false, true);
        if (mChatView.getVisibility() != View.VISIBLE) {
            mRoomControllerView.setMsgImageresource(R.mipmap.icon_chat_msg);
        }

        // Role 0 uses the teacher tile; roles 1 and 2 the student tile.
        if (roomUser.role == 0) {
            if (mTeacherVideo != null && !TextUtils.isEmpty(mTeacherVideo.getPeerId())
                    && roomUser.peerId.equals(mTeacherVideo.getPeerId())) {
                mTeacherVideo.unPlayVideo(mTeacherVideo.getPeerId());
                mTeacherVideo.hideTeacherJoinRoomState();
                initVideoItemWidget(mTeacherVideo);
            }
        } else if (roomUser.role == 1 || roomUser.role == 2) {
            // Peer ids are compared, so another user leaving keeps this tile.
            if (mStuVideo != null && !TextUtils.isEmpty(mStuVideo.getPeerId()) && roomUser.peerId.equals(mStuVideo.getPeerId())) {
                mStuVideo.unPlayVideo(mStuVideo.getPeerId());
                initVideoItemWidget(mStuVideo);
            }
        }
        refreshList();
        // A publishing user leaving during layout 3 or 4 returns the tiles to layout 0.
        if (roomUser.publishstate > 0
                && (mRoomLayoutState == 3 || mRoomLayoutState == 4)) {
            acceptSignalingCancelDoubleClickVideo();
        }

    }

    /**
     * Only the teacher (role 0) refreshes the member list.
     */
    private void refreshList() {
        if (RoomInfo.getInstance().getMySelfRole() == 0) {
            mRoomControllerView.refreshList();
        }
    }

    /**
     * 本人进入房间成功回调
     */
    @Override
    public void onJoinChannelSuccess() {
        //加载提示音
        SoundPlayUtils.getInstance().initTroPhySound(OneToOneActivity.this);
        // Loads the trophy sound and fills the toolbox.
        CHToolboxPopupWindow.getInstance().addwidget();
        // Hides the loading view and shows the pre-class controls.
        setViewState();
        // Before class, the user's own preview plays on their tile.
        if (!RoomSession.isClassBegin) {
            playSelfBeforeClassBegin();
        }
        // 设置房间布局
        setDefaultLayout();
    }

    /**
     * 设置当前布局
     */
    private void setDefaultLayout() {
        // RoomInfo codes map to this screen's: 1 to 1, 4 to 2, anything else to 0. doLayoutPIP
        // stores 4, which is why 4 maps back to 2.
        int layout = RoomInfo.getInstance().getmRoomLayout();
        // Codes other than 1 and 4 use layout 0.
        switch (layout) {
            case 1: //独占窗
                toSwitch(1);
                break;
            case 4: //画中画
                toSwitch(2);
                break;
            default: //默认布局
                toSwitch(0);
                break;
        }
    }

    /**
     * 设置当前界面状态
     */
    private void setViewState() {
        // Runs once the room is joined.
        mLoadingView.hide();
        mRoomControllerView.setVisibility(View.VISIBLE);
        mRoomControllerView.updateActionbarState(true, false, false, false, false);
        //上课前非老师角色禁止聊天
        if (RoomControler.isMessages()
                && !RoomSession.isClassBegin
                && RoomInfo.getInstance().getMySelfRole() != RoomUser.ROLE_TYPE_TEACHER) {
            // Before class, non-teachers cannot chat when the room has messages enabled.
            mChatView.disableChat(true);
        }
        //设置上下课按钮
        mClassBegin.updateBtClassState(false);
    }

    /**
     * 本人离开房间回调
     */
    @Override
    public void onLeaveChannel() {
        // Releases the screen's resources and the room engine, then finishes.
        releaseResources();
        // The engine is destroyed and local media turned off before finish.
        CHRoomInterface.getInstance().destroy();
        CHRoomInterface.getInstance().registerRoomObserver(null);
        CHRoomInterface.getInstance().enableLocalVideo("", false);
        CHRoomInterface.getInstance().enableLocalAudio(false);
        finish();
    }

    @Override
    public void onConnectionLost() {
        // Shows loading again; setViewState hides it after the next join.
        super.onConnectionLost();
        if (mLoadingView != null) {
            mLoadingView.show();
        }
        // Same cleanup as leaving, without finishing.
        releaseResources();
    }

    /**
     * 房间连接状态变化
     *
     * @param state 连接状态
     */
    @Override
    public void onConnectionStateChanged(int state) {
        // Reconnecting shows the banner and releases the media; a failed connection closes the
        // screen. Other states are ignored.
        if (state == RtcEnginePlus.CONNECTION_STATE_RECONNECTING) {
            ShowOrHideReconnect(true);
            releaseResources();
        } else if (state == RtcEnginePlus.CONNECTION_STATE_FAILED) {
            // A failed connection ends this screen.
            finish();
        }
    }

    /**
     * 远端视频第一帧绘制成功，用于隐藏相关占位图
     *
     * @param width
     * @param height
     */
    @Override
    public void onFirstRemoteVideoFrame(String peerid, int mediatype, String sourceid, String streamid,
                                        int width, int height) {
        // Camera frames are matched to a tile by stored stream id. Type 4 hides the media player's
        // loading view. Type 5 does so only in multi mode.
        if (mediatype == 3) {
            if (streamid.equals(mTeacherVideo.getStreamId())) {
                mTeacherVideo.hideLoadData();
                mTeacherVideo.hidePlaceHolder();
            } else if (streamid.equals(mStuVideo.getStreamId())) {
                mStuVideo.hideLoadData();
                mStuVideo.hidePlaceHolder();
            }
        } else if (mediatype == 4) {
            // Type 4 hides loading in the window or the fragment.
            if (RoomControler.isMultiWhiteboard()) {
                MultiWhiteboardManager.getInstance().hideLoading();
            } else {
                if (mVideoFragment != null) {
                    mVideoFragment.hideLoading();
                }
            }
        } else if (mediatype == 5) {
            // Type 5 is handled only in multi mode.
            if (RoomControler.isMultiWhiteboard()) {
                MultiWhiteboardManager.getInstance().hideLoading();
            }
        }
    }

    /**
     * 本地第一帧数据绘制成功
     *
     * @param width  本地视频宽度
     * @param height 本地视频高度
     */
    @Override
    public void onFirstLocalVideoFrame(String streamid, int width, int height) {
        // The user's own first frame is matched by peer id and hides that tile's placeholder.
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) return;
        if (roomUser.peerId.equals(mTeacherVideo.getPeerId())) {
            mTeacherVideo.hideLoadData();
            mTeacherVideo.hidePlaceHolder();
        } else if (roomUser.peerId.equals(mStuVideo.getPeerId())) {
            mStuVideo.hideLoadData();
            mStuVideo.hidePlaceHolder();
        }
    }

    /**
     * 调用相机
     *
     * @param type
     */
    @Override
    public void cameraClickListener(int type) {
        // The type is stored for onActivityResult. isBackApp is set so that onStart, on return
        // from the camera, clears the background flag.
        mSelectImageType = type;
        // Marks the app as in the background while the camera is open.
        isBackApp = true;
        PhotoUtils.openCamera(this);
    }

    /**
     * 打开相册
     *
     * @param type
     */
    @Override
    public void photoClickListener(int type) {
        // Same as the camera path, for the album.
        mSelectImageType = type;
        isBackApp = true;
        PhotoUtils.openAlbum(this);
    }

    /**
     * 上传图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two picker codes with RESULT_OK upload; cancellations and other codes do
        // nothing.
        Uri uritempFile = null;
        // The request code selects the upload path.
        switch (requestCode) {
            case PhotoUtils.PHOTO_REQUEST_CAREMA:
                // The image type stored by cameraClickListener goes with the upload.
                if (resultCode == RESULT_OK)
                    PhotoUtils.uploadCaremaImage(uritempFile, this, requestCode, data, mSelectImageType);
                break;
            case PhotoUtils.ALBUM_IMAGE:
                if (resultCode == RESULT_OK)
                    PhotoUtils.uploadAlbumImage(this, data, mSelectImageType);
                break;
        }
    }

    /**
     * 全屏查看聊天图片
     *
     * @param url
     */
    @Override
    public void onChatListImageClick(String url) {
        // The viewer is created on first use and then reused.
        if (mFullScreenImageView == null)
            mFullScreenImageView = new FullScreenImageView(this, mRootView);
        mFullScreenImageView.show(url);
    }

    /**
     * 弹窗显示状态
     *
     * @param popstate
     */
    @Override
    public void isShow(boolean popstate) {
        // Read by dispatchTouchEvent.
        popState = popstate;
    }

    /**
     * 弹窗显示时拦截点击事件
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means no view in the window receives the touch
        // while the popup is open.
        if (popState) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置IM聊天键盘大小
     *
     * @param keyBoardHeight
     */
    @Override
    public void onKeyBoardHeight(int keyBoardHeight) {
        // The chat view resizes to the keyboard height.
        super.onKeyBoardHeight(keyBoardHeight);
        mChatView.setKeyBoardHeight(keyBoardHeight);
    }

    /**
     * 画中画布局
     *
     * @param frontVideo 画中画小窗
     * @param endVideo   主窗
     */
    private void doLayoutPIP(CHVideoView frontVideo, CHVideoView endVideo) {
        // Records RoomInfo code 4 and shrinks the board to half the content width at 4:3. endVideo
        // fills that width and is centred vertically. frontVideo becomes a small top-right window.
        // toSwitch passes the student as front and the teacher as main.
        RoomInfo.getInstance().setCurrentRoomLayout(4);
        isPipLayout = true;
        // Example: content 1600 wide gives a board 800 by 600.
        int wbWidth = ClassSizeInfo.getInstance().getContentWidth() / 2;
        int wbHeight = (wbWidth * 3 / 4);
        // Main tile height from the ratio fields. With mWidRatio 16 and wHidRatio 9, an 800 board
        // gives 450.
        int videoHeight = wHidRatio * wbWidth / mWidRatio;
        //重新设置白板的宽高
        updateWhiteboardSize(wbWidth, wbHeight);
        // ClassSizeInfo is updated first, then the containers are sized; isPipLayout is already
        // true, so both centre vertically.
        doLayoutWebContainer(wbWidth, wbHeight);
        setWhiteBoradSize(wbWidth, wbHeight);
        doLayoutVideoContainer(wbWidth, wbHeight);
        // The main tile fills the board width, with scaling 1 and no z-order flags.
        if (endVideo != null) {
            endVideo.resetRetractAnim();
            endVideo.setRetractVisibility(View.GONE);
            endVideo.setSplitScreen(false);
            FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) endVideo.getLayoutParams();
            frame.width = wbWidth;
            // Same ratio as videoHeight above.
            frame.height = wHidRatio * wbWidth / mWidRatio;
            frame.gravity = Gravity.TOP;
            // Centres the main tile. Example: (600 - 450) / 2 = 75.
            frame.topMargin = (wbHeight - frame.height) / 2;
            endVideo.setLayoutParams(frame);
            endVideo.setScalingType(1);
            endVideo.setZOrderOnTop(false);
            endVideo.setZOrderMediaOverlay(false);
        }

        // The small tile is re-added as the last child, so it draws above the main tile.
        if (frontVideo != null) {
            mRlVideo.removeView(frontVideo);
            ViewGroup viewGroup = (ViewGroup) frontVideo.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(frontVideo);
            }
            // Re-adding at the end places it last in drawing order.
            mRlVideo.addView(frontVideo, mRlVideo.getChildCount());
            frontVideo.setRetractVisibility(View.VISIBLE);
            frontVideo.setSplitScreen(false);

            // One seventh of mWid. Example: 1400 gives 200.
            int w = mWid / 7;
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) frontVideo.getLayoutParams();
            params1.height = wHidRatio * w / mWidRatio;
            // Width adds a third of the height to w. With 16:9, height 112 gives width 37 + 200 =
            // 237.
            params1.width = params1.height / 3 + w;
            // Aligned with the main tile's top edge.
            params1.topMargin = (wbHeight - videoHeight) / 2;
            params1.gravity = Gravity.TOP | Gravity.END;
            frontVideo.setLayoutParams(params1);
            frontVideo.setScalingType(1);
            // Both z-order flags keep the small tile's surface above the main one.
            frontVideo.setZOrderOnTop(true);
            frontVideo.setZOrderMediaOverlay(true);
        }
    }

    /**
     * 独占窗布局
     */
    private void doLayoutSplit() {
        // Records layout 1. The board is hidden and both tiles share the full content area side by
        // side, or the teacher takes all of it when no student publishes.
        RoomInfo.getInstance().setCurrentRoomLayout(1);
        int width = ClassSizeInfo.getInstance().getContentWidth();
        int height = ClassSizeInfo.getInstance().getContentHeight();
        doLayoutWebContainer(width, height);
        // The board views are hidden; setWhiteBoradSize shows them again.
        mRlWhite.setVisibility(View.GONE);
        mWhiteboard.setVisibility(View.GONE);
        doLayoutVideoContainer(width, height);
        boolean studentVideo = false;

        // The student counts only when bound and publishing.
        String peerId = mStuVideo.getPeerId();
        RoomUser stuRoomUser = CHRoomInterface.getInstance().getUser(peerId);
        if (stuRoomUser != null) {
            if (stuRoomUser.publishstate > 0) {
                studentVideo = true;
            }
        }

        // Both tiles are marked split, which acceptSignalingCancelDoubleClickVideo later checks.
        mTeacherVideo.setSplitScreen(true);
        mTeacherVideo.resetRetractAnim();
        mTeacherVideo.setRetractVisibility(View.GONE);
        // Example: width 1600 with a 40 offset and a publishing student gives (1600 - 40) / 2 =
        // 780; without a student, 1600.
        int w = (width - (studentVideo ? ClassSizeInfo.getInstance().getVideoLeftOffset() : 0)) / (studentVideo ? 2 : 1);
        // Height from the ratio. With 16:9, 780 gives 438.
        int h = wHidRatio * w / mWidRatio;

        //控制拉伸的比例，避免屏幕显示不全
        if (h > mVideoContainerHeight) {
            // Caps the height so the tile fits the video column.
            h = mVideoContainerHeight;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTeacherVideo.getLayoutParams();
        params.width = w;
        params.height = h;
        params.gravity = Gravity.START | Gravity.TOP;
        // Centred vertically in the content height.
        params.topMargin = (height - h) / 2;
        mTeacherVideo.setLayoutParams(params);
        // Scaling 2 only when the teacher is alone.
        mTeacherVideo.setScalingType(studentVideo ? 1 : 2);
        mTeacherVideo.setRetractVisibility(View.GONE);

        // Without a student the teacher's surface is sized from the capped height, and the student
        // tile gets width 0.
        if (!studentVideo) {
            mTeacherVideo.setSurfaceViewSize(mWidRatio * h / wHidRatio, h);
            // A zero width hides the student tile in this layout.
            w = 0;
        }

        // The student tile sits at the top right.
        mStuVideo.setSplitScreen(true);
        mStuVideo.resetRetractAnim();
        mStuVideo.setRetractVisibility(View.GONE);
        FrameLayout.LayoutParams paramsStu = (FrameLayout.LayoutParams) mStuVideo.getLayoutParams();
        // Zero when no student publishes.
        paramsStu.width = w;
        paramsStu.height = h;
        paramsStu.topMargin = (height - h) / 2;
        paramsStu.gravity = Gravity.TOP | Gravity.END;
        mStuVideo.setLayoutParams(paramsStu);
        mStuVideo.setScalingType(1);
        mStuVideo.setRetractVisibility(View.GONE);
    }

    /**
     * 设置视频容器大小
     *
     * @param width
     * @param height
     */
    private void doLayoutVideoContainer(int width, int height) {
        // Sizes the tile column. In picture-in-picture it is centred below the action bar;
        // otherwise it starts right under it.
        RelativeLayout.LayoutParams menu_param = (RelativeLayout.LayoutParams) mRlVideo.getLayoutParams();
        menu_param.width = width;
        menu_param.height = height;
        // Example: content 900, action bar 60, height 600 gives (900 - 60 - 600) / 2 = 120.
        if (isPipLayout) {
            menu_param.topMargin = (ClassSizeInfo.getInstance().getContentHeight()
                    - ClassSizeInfo.getInstance().getActionbarHeight() -
                    height) / 2;
        } else {
            // Every other layout places it directly under the action bar.
            menu_param.topMargin = ClassSizeInfo.getInstance().getActionbarHeight();
        }
        mRlVideo.setLayoutParams(menu_param);
    }

    /**
     * 设置白板大小
     *
     * @param width
     * @param height
     */
    private void doLayoutWebContainer(int width, int height) {
        // Sizes the board frame to the given size. The branch sets margins and may rewrite
        // ClassSizeInfo's board size; the inner board then copies the frame size.
        RelativeLayout.LayoutParams rel_wb_param = (RelativeLayout.LayoutParams) mRlWhite.getLayoutParams();
        rel_wb_param.width = width;
        rel_wb_param.height = height;
        // Zoom switches ClassSizeInfo to the big board size and centres horizontally by it.
        if (isZoom) {
            ClassSizeInfo.getInstance().setWhiteboardWidth(ClassSizeInfo.getInstance().getBigwhiteboardWidth());
            ClassSizeInfo.getInstance().setWhiteboardHeight(ClassSizeInfo.getInstance().getBigwhiteboardHeight());
            rel_wb_param.topMargin = 0;
            // Uses the width just set, so it reflects the big board, not the width argument.
            rel_wb_param.leftMargin = (ClassSizeInfo.getInstance().getContentWidth() - ClassSizeInfo.getInstance().getWhiteboardWidth()) / 2;
        } else if (isPipLayout) {
            // Picture-in-picture centres vertically below the action bar, flush left.
            rel_wb_param.topMargin = (ClassSizeInfo.getInstance().getContentHeight()
                    - ClassSizeInfo.getInstance().getActionbarHeight() -
                    height) / 2;
            rel_wb_param.leftMargin = 0;
        } else {
            // The normal layout restores the cached size in ClassSizeInfo.
            ClassSizeInfo.getInstance().setWhiteboardWidth(ClassSizeInfo.getInstance().getCacheWhiteboardWidth());
            ClassSizeInfo.getInstance().setWhiteboardHeight(ClassSizeInfo.getInstance().getCacheWhiteboardHeight());
            rel_wb_param.topMargin = ClassSizeInfo.getInstance().getActionbarHeight();
            // Splits the width left after the column and the board. Example: content 1600, column
            // 400, board 1100 gives 50.
            rel_wb_param.leftMargin = (ClassSizeInfo.getInstance().getContentWidth() - mVideoContainerWidth - mWebContainerWidth) / 2;
        }
        mRlWhite.setLayoutParams(rel_wb_param);
        FrameLayout.LayoutParams wb_rel_param = (FrameLayout.LayoutParams) mWhiteboard.getLayoutParams();
        // The inner board always matches the outer frame with zero margins.
        wb_rel_param.width = rel_wb_param.width;
        wb_rel_param.height = rel_wb_param.height;
        wb_rel_param.topMargin = 0;
        wb_rel_param.leftMargin = 0;
        mWhiteboard.setLayoutParams(wb_rel_param);
        // All boards are resized to the new frame.
        MultiWhiteboardManager.getInstance().updateAllWhiteboardSize();
    }

    /**
     * 更新白板的宽度和高度
     *
     * @param width
     * @param height
     */
    private void updateWhiteboardSize(int width, int height) {
        // Only ClassSizeInfo changes; views are resized by the layout methods.
        ClassSizeInfo.getInstance().setWhiteboardWidth(width);
        ClassSizeInfo.getInstance().setWhiteboardHeight(height);
    }

    /**
     * 工具箱点击事件
     */
    @Override
    public void onWidgetClick(int actionType) {
        // After any action the tool popup is closed.
        switch (actionType) {
            case CHWidget.TYPE_WIDGET_SINGLE_ANSWER:
                // The panel opens if clicks are allowed or the signal's sender has left.
                RoomUser roomUser = CHRoomInterface.getInstance().getUser(mAnswerFromID);
                // Same rule as answer().
                if (!disableAnswerClick || roomUser == null) {
                    AnswerPopupWindow.getInstance().show();
                }
                CHToolsPopupWindow.getInstance().dismiss();
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_UPLOAD_CAMERA:
                // Both upload widgets pass type 102, as do uploadPhoto and uploadCamera.
                cameraClickListener(102);
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_UPLOAD_ALBUM:
                photoClickListener(102);
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_CONTEST:
                ResponderPopupWindow.getInstance().sendResponder();
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_TIMER:
                TimerRoomPopupWindow.getInstance().sendTimer();
                break;
            case CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM:
                switchTransform();
                break;
        }
        // Runs for every action type, known or not.
        CHToolsPopupWindow.getInstance().onDissOfPopupWindow();
    }

    /**
     * 重新播放自己的视频
     */
    public void switchTransform() {
        // Restarts the user's own video on the tile for their role.
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) return;
        if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
            if (mTeacherVideo != null) {
                mTeacherVideo.playVideo(roomUser.peerId);
            }
        } else if (roomUser.role == RoomUser.ROLE_TYPE_STUDENT) {
            if (mStuVideo != null) {
                mStuVideo.playVideo(roomUser.peerId);
            }
        }
    }


    @Override
    public void exitFullScreen(boolean isMultiWhiteboard, String mInstanceId) {
        // Ignored in multi mode or for the board already recorded as full screen. Otherwise a
        // zoomed board is narrowed.
        if (isMultiWhiteboard || mInstanceId.equals(mCurrentInstanceId)) {
            return;
        }

        // Narrowed both here and in the manager.
        if (isZoom) {
            onWhiteBoradZoom(false);
            MultiWhiteboardManager.getInstance().exitFullScreen();
        }
    }

    /**
     * 打开答题器
     */
    @Override
    public void answer() {
        // The panel opens if clicks are allowed or the sender has left the room.
        RoomUser roomUser = CHRoomInterface.getInstance().getUser(mAnswerFromID);//根据答题信令发送者id获取对应roomUser
        if (!disableAnswerClick || roomUser == null) {
            AnswerPopupWindow.getInstance().show();
        }
    }

    /**
     * 从相册上传图片
     */
    @Override
    public void uploadPhoto() {
        // Same image type as the widget upload.
        photoClickListener(102);
    }

    /**
     * 拍照上传图片
     */
    @Override
    public void uploadCamera() {
        cameraClickListener(102);
    }

    /**
     * 显示或隐藏IM聊天窗口
     */
    @Override
    public void onMsg() {
        // Toggles the chat panel.
        isFlage = !isFlage;
        // Showing sets the send icon and slides the panel in; hiding uses the shared hide
        // animation.
        if (isFlage) {
            //发消息
            mRoomControllerView.setMsgImageresource(R.drawable.selector_msg);
            mChatView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.chat_button_show_anim);
            mChatView.startAnimation(animation);
        } else {
            // The hide animation is left to AnimationUtil.
            AnimationUtil.getInstance(this).hideViewAniamtion(mChatView, this);
        }
    }

    /**
     * 本地Video编辑
     */
    @Override
    public void editLocalVideo() {
        // Opens the editor over its own container and stops the user's own preview.
        if (mEditLocalVideoFragment == null) {
            mEditLocalVideoFragment = CHEditLocalVideoFragment.newInstance();
        }
        // Listener and source are set even when the fragment is already attached.
        mEditLocalVideoFragment.setListener(this);
        // Uses the user's first camera source, or "" when there is none.
        mEditLocalVideoFragment.setVideoSourceId(getMySelfSourceId());
        if (!mEditLocalVideoFragment.isAdded()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            mEditVideoContainer.setVisibility(View.VISIBLE);
            ft.replace(R.id.edit_video_container, mEditLocalVideoFragment);
            ft.commitAllowingStateLoss();
        }
        // The tile is marked as editing and its local preview stops.
        playMySelfVideo(false);
    }

    /**
     * 退出视频编辑
     */
    @Override
    public void exitEditLocalVideo() {
        // Removes the editor and restarts the user's own preview.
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
        // Marks the tile as not editing and replays local video.
        playMySelfVideo(true);
    }


    /**
     * 获取自己的mSouceId
     *
     * @return
     */
    private String getMySelfSourceId() {
        // Returns the first key the camera map yields, or "" when the map is empty or the user is
        // unknown.
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) {
            return "";
        }

        // Returns on the first key, so only one source is used.
        Iterator<String> iterator = roomUser.mCameraInfos.keySet().iterator();
        while (iterator.hasNext()) {
            String sourceId = iterator.next();
            return sourceId;
        }
        return "";
    }

    /**
     * 播放或停止自己的视频
     *
     * @param isPlay
     */
    private void playMySelfVideo(boolean isPlay) {
        // Acts only when the tile for the user's role is bound to the user.
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) return;
        CHVideoView videoView = null;
        if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
            videoView = mTeacherVideo;
        } else if (roomUser.role == RoomUser.ROLE_TYPE_STUDENT) {
            videoView = mStuVideo;
        }

        // Compared by peer id, so an unbound tile is skipped.
        if (videoView != null && videoView.getPeerId().equals(roomUser.peerId)) {
            // The editing flag is the inverse of play.
            videoView.isEditLocalVideo(!isPlay);
            if (isPlay) {
                videoView.playLocalVideo();
            } else {
                videoView.unPlayLocalVideo();
            }
        }

    }

    /**
     * 设置背景、场景定制
     *
     * @param backgrounfilltype
     * @param backgroundfillvalue
     * @param backgroundtype
     * @param backgroundvalue
     * @param whiteboardtype
     * @param whiteboardvalue
     * @param whiteboardsecondvalue
     */
    @Override
    public void onSkinCustomOption(int backgrounfilltype, String backgroundfillvalue, int backgroundtype, String backgroundvalue, int whiteboardtype, String whiteboardvalue, String whiteboardsecondvalue) {
        // Type 0 with a value applies a colour; anything else loads an image from the value.
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException for others.
        if (backgrounfilltype == 0 && !TextUtils.isEmpty(backgroundfillvalue)) {

            // The outer background fill.
            mRootView.setBackgroundColor(Color.parseColor(backgroundfillvalue));
        } else {
            // Images load asynchronously; the callback sets the background.
            CHThemeUtils.loadImg(backgroundfillvalue, new CHThemeListener.CHSkinLoadImageListener() {
                @Override
                public void onSkinLoadImage(Drawable drawable) {
                    mRootView.setBackground(drawable);
                }
            });
        }

        // Same rule for the content area.
        if (backgroundtype == 0 && !TextUtils.isEmpty(backgroundvalue)) {
            mParentView.setBackgroundColor(Color.parseColor(backgroundvalue));
        } else {

            CHThemeUtils.loadImg(backgroundvalue, new CHThemeListener.CHSkinLoadImageListener() {
                @Override
                public void onSkinLoadImage(Drawable drawable) {
                    mParentView.setBackground(drawable);
                }
            });
        }

        // Whiteboard: type 0 colour, 1 image, 2 transparent; type 0 with an empty value and other
        // types change nothing.
        if (whiteboardtype == 0 && !TextUtils.isEmpty(whiteboardvalue)) {

            MultiWhiteboardManager.getInstance().setWhiteBoardColor(Color.parseColor(whiteboardvalue));
        } else if (whiteboardtype == 1) {
            // The board drawable is set in the callback.
            CHThemeUtils.loadImg(whiteboardvalue, new CHThemeListener.CHSkinLoadImageListener() {
                @Override
                public void onSkinLoadImage(Drawable drawable) {
                    MultiWhiteboardManager.getInstance().setWhiteBoardDrawable(drawable);
                }
            });
        } else if (whiteboardtype == 2) {
            // Type 2 clears the board colour.
            MultiWhiteboardManager.getInstance().setWhiteBoardColor(Color.TRANSPARENT);
        }

    }


    private void showPopVideoView() {
        // Rebuilt each time, so only currently bound tiles appear. Example key: "p1:cam0".
        videoItems.clear();
        // Unbound tiles are left out.
        if (mTeacherVideo != null && !TextUtils.isEmpty(mTeacherVideo.getPeerId())) {
            String peerId = mTeacherVideo.getPeerId();
            String sourceId = mTeacherVideo.getSourceId();
            String videoId = peerId + ":" + sourceId;
            videoItems.put(videoId, mTeacherVideo);
        }

        if (mStuVideo != null && !TextUtils.isEmpty(mStuVideo.getPeerId())) {
            String peerId = mStuVideo.getPeerId();
            String sourceId = mStuVideo.getSourceId();
            String videoId = peerId + ":" + sourceId;
            videoItems.put(videoId, mStuVideo);
        }
        // Made visible before the layout is handed over.
        mPopVideoView.setVisibility(View.VISIBLE);
        mPopVideoView.showPopVideoLayout(videoItems);
    }

    private void hidePopVideoView() {
        // Dismisses the overlay's contents and hides it. Its visibility is what other methods
        // check.
        mPopVideoView.dismiss();
        mPopVideoView.setVisibility(View.GONE);
    }

}
