/*
 * Shows one participant's video tile: it inflates item_video into itself and draws the video
 * renderer with a placeholder, name, mic level, pen tint, hand, gift count and status badges on
 * top. The peer, stream and source ids decide the path: playVideo and unPlayVideo compare the peer
 * id with getMySelf() and send local tiles to the source-id calls and remote tiles to the
 * stream-id calls on CHRoomInterface. Each time the measured size changes, onLayout rescales the
 * overlays and may ask for a new capture profile for the local student. The isLowVersion and
 * isEditLocalVideo flags, once set, make some later calls do nothing.
 */
package com.daldatia.view.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.utils.SPUtils;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.VolumeView;
import com.quabetra.manage.ClassSizeInfo;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.bean.RoomVideo;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.utils.ViewUtils;

/**
 * Handles clicks only for the retract button, which initView wires to this view.
 */
public class CHVideoView extends RelativeLayout implements View.OnClickListener {

    //是否为录播状态（展示布局与礼物时长）
    private boolean isVideoMode = false;
    //设置画面高度
    private int mVideoWidth;
    /**
     * Last measured size seen by onLayout; onLayout compares against these to skip repeat layouts,
     * and the retract animation uses the width.
     */
    private int mVideoHeight;
    /**
     * The three ids are volatile so a write on one thread is seen by reads on another; they start
     * as "" so getVideoId returns "" until both peer and source ids are set.
     */
    private volatile String mPeerId = "";
    //视频流id
    private volatile String mStreamId = "";
    /**
     * Passed to the local play, stop and profile calls.
     */
    private volatile String mSourceId = "";
    //上下文
    private Context mContext;
    //布局文件
    public View mVideoView;
    //视频播放控件
    public RtcSurfaceViewRenderer mSurfaceView;
    //占位图
    private ImageView mIvPlaceHolder;
    //礼物
    private TextView mTvGift;
    //麦克风
    private VolumeView mMicView;
    //昵称
    private TextView mTvName;
    // 画笔
    private ImageView mIvPen;
    //举手
    private ImageView mhand;
    //回家按钮
    private LinearLayout mLlHome;
    //回家文字按钮
    private TextView mTvHome;
    //回家图标
    private ImageView mIvHome;
    //网络状态
    private ImageView mIvNetBad;
    //状态文字
    private TextView mTvState;
    //收缩按钮
    private ImageView mIvRetract;
    //收缩是否为关闭状态
    private boolean isVideoRetract = false;
    //加载
    private ImageView mIvLoad;
    //视频状态
    private ImageView mIvVideoStatus;
    //私聊语音连接
    private ImageView mIvPrivateVoiceState;
    //小组状态（讨论，私聊...）
    private ImageView mIvVideoGroup;
    //上次设置的分辨率
    private RoomVideo.DPI mLastDPI;
    //系统版本过低错误显示view
    private LinearLayout mLowVersion;
    /**
     * Role code checked by setGift; -1 means not yet set, and only role 0 hides the gift count
     * there.
     */
    private TextView mTVLowVersion;
    //角色
    private int role = -1;
    /**
     * Both flags are only stored and read back through their accessors; nothing in this class acts
     * on them.
     */
    private boolean canMove = false;
    private boolean isMoved = false;

    /**
     * Group badge state kept in step with the badge: 0 after hideVideoGroup, 1 after
     * setVideoGroupDiscuss, 2 after setVideoGroupPrivateChat.
     */
    public int isGroupState = 0;
    /**
     * Last colour string given to setPenColor(String), returned as is by getPenColor; the int
     * overload does not change it.
     */
    private String penColor = "";


    /**
     * Each constructor delegates down to the three-argument one, so initView runs exactly once per
     * instance.
     */
    public CHVideoView(Context context) {
        this(context, null);
    }

    public CHVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Looks up every child once and caches it in fields, so the other methods can use them without
     * repeated lookups; the tile then asks to fill its parent.
     */
    private void initView() {
        mVideoView = LayoutInflater.from(mContext).inflate(R.layout.item_video, this, true);
        mTvState = (TextView) findViewById(R.id.tv_state);
        mIvRetract = (ImageView) findViewById(R.id.iv_retract);
        mSurfaceView = (RtcSurfaceViewRenderer) findViewById(R.id.sf_video);
        mIvPlaceHolder = (ImageView) findViewById(R.id.iv_placeholder);
        mTvGift = (TextView) findViewById(R.id.tv_gift);
        mMicView = (VolumeView) findViewById(R.id.view_volume);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mIvPen = (ImageView) findViewById(R.id.iv_pen);
        mhand = findViewById(R.id.iv_hand);
        mLlHome = (LinearLayout) findViewById(R.id.ll_home);
        mTvHome = (TextView) findViewById(R.id.tv_home);
        mIvHome = (ImageView) findViewById(R.id.iv_home);
        mLowVersion = findViewById(R.id.ll_low_version);
        mTVLowVersion = findViewById(R.id.tv_low_version);
        mIvNetBad = (ImageView) findViewById(R.id.iv_net_bad);
        mIvVideoStatus = (ImageView) findViewById(R.id.iv_video_status);
        mIvPrivateVoiceState = (ImageView) findViewById(R.id.iv_private_voice_state);
        mIvVideoGroup = (ImageView) findViewById(R.id.iv_video_group_status);
        mIvLoad = findViewById(R.id.iv_load);
        mIvRetract.setOnClickListener(this);
        // A layout parameter set on this view here can be replaced by the parent when the view is
        // added with parameters of its own.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getSourceId() {
        return mSourceId;
    }

    public void setSourceId(String id) {
        mSourceId = id;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public void setStreamId(String id) {
        mStreamId = id;
    }

    /**
     * Reads the name back from the label rather than from a stored field, so it returns whatever
     * setName last displayed.
     */
    public String getNickName() {
        if (mTvName != null) {
            return mTvName.getText().toString();
        }
        return "";
    }

    public void setRetractVisibility(int visibility) {
        mIvRetract.setVisibility(visibility);
    }

    /**
     * Only hides the pen, gift, name and mic overlays; passing false later does not show them
     * again, and true also makes onLayout skip all resizing.
     */
    public void setVideoMode(boolean mode) {
        isVideoMode = mode;
        if (isVideoMode) {
            mIvPen.setVisibility(GONE);
            mTvGift.setVisibility(GONE);
            mTvName.setVisibility(GONE);
            mMicView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_retract) {
            // Toggles the state before animating, because doRetractAnim reads isVideoRetract to
            // choose the target offset and the arrow icon.
            isVideoRetract = !isVideoRetract;
            doRetractAnim(300);
        }
    }

    /**
     * The renderer is centred in the tile, so a size smaller than the tile leaves equal margins on
     * both sides.
     */
    public void setSurfaceViewSize(int width, int height) {
        if (mSurfaceView == null) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * @param animTime 动画时长 0是直接收起
     */
    private void doRetractAnim(int animTime) {
        // When retracted, the whole tile moves right by its width minus the button's current
        // width, leaving a strip as wide as the button; for example 276 - 30 = 246 px. Expanding
        // animates translationX back to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX"
                , isVideoRetract ? mVideoWidth - mIvRetract.getWidth() : 0);
        animator.setDuration(animTime);
        animator.start();
        mIvRetract.setImageResource(isVideoRetract ? R.mipmap.icon_arrow_left : R.mipmap.icon_arrow_right);
    }

    // 恢复为展开状态
    public void resetRetractAnim() {
        if (!isVideoRetract) {
            return;
        }
        isVideoRetract = false;
        doRetractAnim(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isVideoMode) {
            return;
        }
        // Sizes are in pixels, and everything below is keyed to the width so the overlays stay in
        // proportion to the tile.
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // 不是录播模式，才会对小视频的按钮距离进行适配
        if (mVideoWidth != width || mVideoHeight != height) {
            mVideoHeight = height;
            mVideoWidth = width;
            // Runs before the overlays are resized so the capture resolution follows the new
            // width.
            setVideoProfile(width);
            // 收缩按钮与视频同高，宽为高的三分之一
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvRetract.getLayoutParams();
            // The assignment sets the height first, then uses it for the width: a 90 px tall tile
            // gives a 90 x 30 button.
            layoutParams.width = (layoutParams.height = mVideoHeight) / 3;
            mIvRetract.setLayoutParams(layoutParams);

            // Scale factor is width / 92, clamped to 1.5 to 3.8. A 276 px tile gives 3.0, so the
            // home icon is 36 px; 460 px clamps to 3.8, giving 45; 100 px clamps to 1.5, giving
            // 18.
            double dpRatio = width / 92d;
            if (dpRatio >= 3.8) {
                dpRatio = 3.8;
            }
            if (dpRatio <= 1.5) {
                dpRatio = 1.5;
            }

            LinearLayout.LayoutParams homeLayoutParams = (LinearLayout.LayoutParams) mIvHome.getLayoutParams();
            // Every size below is the scale factor times a fixed base and then truncated to int.
            homeLayoutParams.width = (int) (dpRatio * 12);
            homeLayoutParams.height = (int) (dpRatio * 12);
            mIvHome.setLayoutParams(homeLayoutParams);
            mTvHome.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (dpRatio * 12));

            ViewUtils.setDrawable(mContext, mTvGift, 0, R.mipmap.icon_trophy, (int) (dpRatio * 18));
            mTvGift.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (dpRatio * 10));
            //以图标宽高为基准
            layoutParams = (RelativeLayout.LayoutParams) mIvPen.getLayoutParams();
            layoutParams.height = (int) (dpRatio * 16);
            layoutParams.width = (int) (dpRatio * 16);
            mIvPen.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) mIvNetBad.getLayoutParams();
            layoutParams.height = (int) (dpRatio * 16);
            layoutParams.width = (int) (dpRatio * 14);
            mIvNetBad.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) mhand.getLayoutParams();
            layoutParams.height = (int) (dpRatio * 16);
            layoutParams.width = (int) (dpRatio * 14);
            mhand.setLayoutParams(layoutParams);

            mTvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (dpRatio * 10));

            mTvState.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (dpRatio * 10));

            mTVLowVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (dpRatio * 12));

            layoutParams = (RelativeLayout.LayoutParams) mMicView.getLayoutParams();
            layoutParams.height = (int) (dpRatio * 16);
            // Keeps a 45:29 width-to-height ratio; at scale 3.0 this is 48 * 45 / 29 = 74.48,
            // truncated to 74 px wide by 48 tall.
            layoutParams.width = (int) (dpRatio * 16 * 45 / 29);
            mMicView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Vertical stacks pen, then hand below it, then the net badge below the hand. Horizontal
     * chains them left to right as net badge, hand, pen using END_OF. Each branch removes only the
     * rules it replaces before adding new ones.
     */
    public void changeToolsDirection(boolean isVertical) {

        RelativeLayout.LayoutParams penLayoutParams = (RelativeLayout.LayoutParams) mIvPen.getLayoutParams();
        RelativeLayout.LayoutParams handLayoutParams = (RelativeLayout.LayoutParams) mhand.getLayoutParams();
        RelativeLayout.LayoutParams netLayoutParams = (RelativeLayout.LayoutParams) mIvNetBad.getLayoutParams();

        if (isVertical) {
            penLayoutParams.removeRule(END_OF);
            handLayoutParams.removeRule(END_OF);

            handLayoutParams.addRule(BELOW, mIvPen.getId());
            netLayoutParams.addRule(BELOW, mhand.getId());
        } else {
            netLayoutParams.removeRule(BELOW);
            handLayoutParams.removeRule(BELOW);
            handLayoutParams.addRule(END_OF, mIvNetBad.getId());
            penLayoutParams.addRule(END_OF, mhand.getId());
        }
        // The layout params are changed in place, so they have to be set again to make the tile
        // lay out with the new rules.
        mIvPen.setLayoutParams(penLayoutParams);
        mhand.setLayoutParams(handLayoutParams);
        mIvNetBad.setLayoutParams(netLayoutParams);
    }

    /**
     * @return videoId
     */
    public String getVideoId() {
        // Builds "peer:source", so peer "a" and source "b" give "a:b"; if either part is empty the
        // result is "".
        if (TextUtils.isEmpty(mPeerId) || TextUtils.isEmpty(mSourceId)) {
            return "";
        } else {
            return mPeerId + ":" + mSourceId;
        }
    }

    public String getPeerId() {
        return mPeerId;
    }

    public void setPeerId(String id) {
        mPeerId = id;
    }

    public void showLiveNoVideo() {
        // The placeholder helpers differ only in the image resource they pass to setPlaceHolder.
        setPlaceHolder(R.mipmap.icon_video_status_close);
    }

    public void showLiveNoAdmin() {
        setPlaceHolder(R.mipmap.icon_teacher);
    }

    // 伪直播间占位图显示
    public void showPseudoLiveDefaultPH() {
        setPlaceHolder(R.mipmap.ys_pseudo_live_placeholder);
    }

    public void showPseudoLiveMp4Loading() {
        setPlaceHolder(R.mipmap.ys_pseudo_live_ph_load_mp4);
    }

    public void showPseudoLiveDefaultMp3() {
        setPlaceHolder(R.mipmap.ys_pseudo_live_placeholder_mp3);
    }

    /**
     * 班级摄像头关闭占位图
     */
    public void showClassCameraClose() {
        setPlaceHolder(R.mipmap.icon_video_status_close);
    }

    public void showClassStuPlaceHolder() {
        setPlaceHolder(R.mipmap.icon_placeholder_stu);
    }

    public void showClassTeacherPlaceHolder() {
        setPlaceHolder(R.mipmap.icon_placeholder_tea);
    }

    /**
     * Shows the image above the renderer without hiding the renderer itself; callers who want it
     * hidden use setSurfaceViewVisibility.
     */
    public void setPlaceHolder(int resId) {
        if (mSurfaceView == null || mIvPlaceHolder == null) {
            return;
        }
        mIvPlaceHolder.setVisibility(VISIBLE);
        mIvPlaceHolder.setImageResource(resId);
    }

    public void hidePlaceHolder() {
        if (mSurfaceView == null || mIvPlaceHolder == null) {
            return;
        }
        mIvPlaceHolder.setVisibility(GONE);
    }

    public void hideLoadData() {
        if (mIvLoad == null) {
            return;
        }
        // After showLowVersionState the loading image is left as it is.
        if (isLowVersion) {
            return;
        }
        if (mIvLoad.getVisibility() == VISIBLE) {
            mIvLoad.setVisibility(GONE);
        }
    }

    /**
     * Set only by showLowVersionState and never reset in this class; after that, hideLoadData,
     * setHome, hideHome and setNetBadVisibility return without changes.
     */
    private boolean isLowVersion = false;

    public void showLowVersionState() {
        isLowVersion = true;
        if (mLowVersion != null && mLowVersion.getVisibility() == GONE) {
            mLowVersion.setVisibility(VISIBLE);
        }
    }

    public void showLiveTeacherJoinRoomState() {
        if (mTvState.getVisibility() == GONE) {
            mTvState.setVisibility(VISIBLE);
        }
        mTvState.setText(mContext.getResources().getString(R.string.video_lecturer_join_room));
    }

    public void showClassTeacherJoinRoomState() {
        if (mTvState.getVisibility() == GONE) {
            mTvState.setVisibility(VISIBLE);
        }
        mTvState.setText(mContext.getResources().getString(R.string.video_teacher_join_room));
    }

    public void hideTeacherJoinRoomState() {
        if (mTvState.getVisibility() == VISIBLE) {
            mTvState.setVisibility(GONE);
        }
    }

    /**
     * Role 0 always hides the count. Other roles show it unless the room type is 6, and in that
     * case its visibility is left unchanged. The text is updated in every case, so "5" shows as
     * "x5".
     */
    public void setGift(String num) {
        if (role == 0) {
            if (mTvGift.getVisibility() == VISIBLE) {
                mTvGift.setVisibility(GONE);
            }
        } else if (RoomInfo.getInstance().getRoomType() != 6 && mTvGift.getVisibility() == GONE) {
            mTvGift.setVisibility(VISIBLE);
        }
        mTvGift.setText(String.format("x%s", num));
    }

    public void hideGift() {
        mTvGift.setVisibility(GONE);
    }

    /**
     * Any mic update makes the mic view visible again, even after hideVolume.
     */
    public void openMic(boolean open) {
        if (mMicView == null) {
            return;
        }
        if (mMicView.getVisibility() == GONE) {
            mMicView.setVisibility(VISIBLE);
        }
        mMicView.openMic(open);
    }

    public void setMicVolume(int index) {
        if (mMicView == null) {
            return;
        }
        if (mMicView.getVisibility() == GONE) {
            mMicView.setVisibility(VISIBLE);
        }
        mMicView.setIndex(index);
    }

    public void setMicOther() {
        if (mMicView == null) {
            return;
        }
        mMicView.setMicIcon(R.mipmap.icon_video_mic_other);
    }

    public void setMicOccupy() {
        if (mMicView == null) {
            return;
        }
        mMicView.setMicIcon(R.mipmap.icon_video_mic_occupy);
    }

    public void setNoMic() {
        if (mMicView == null) {
            return;
        }
        mMicView.setMicIcon(R.mipmap.icon_video_mic_nomic);

    }

    public void setMicDisable() {
        if (mMicView == null) {
            return;
        }
        mMicView.setMicIcon(R.mipmap.icon_video_mic_disable);
    }

    public void hideVolume() {
        if (mMicView != null) {
            mMicView.setVisibility(GONE);
        }
    }

    public void setName(String name) {
        if (mTvName.getVisibility() == GONE) {
            mTvName.setVisibility(VISIBLE);
        }
        mTvName.setText(name);
    }

    public void hideName() {
        mTvName.setVisibility(GONE);
    }

    public void setPenColor(int color) {
        ViewUtils.setImageTint(mContext, mIvPen, color);
    }

    public void setPenVisibility(int visibility) {
        mIvPen.setVisibility(visibility);
    }

    public void setHandVisibility(int visibility) {
        mhand.setVisibility(visibility);
    }

    /**
     * Mutating the drawable before tinting keeps the tint from reaching other images that share
     * the same drawable state. An empty colour tints with -1, which is opaque white. A string that
     * Color.parseColor cannot read makes it throw IllegalArgumentException before anything is
     * tinted.
     */
    public void setPenColor(String color) {
        penColor = color;
        if (mIvPen.getVisibility() == GONE) {
            mIvPen.setVisibility(VISIBLE);
        }
        Drawable drawable = mIvPen.getDrawable().mutate();
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        int pColor = -1;
        if (!TextUtils.isEmpty(color)) {
            pColor = Color.parseColor(color);
        }
        DrawableCompat.setTint(wrappedDrawable, pColor);
        mIvPen.setImageDrawable(wrappedDrawable);
    }

    public void setHome(String home) {
        if (isLowVersion) {
            return;
        }
        // Shows the home row with a fixed background colour and the given text; the icon is shown
        // and hidden together with the row.
        if (mLlHome != null && mContext != null) {
            mLlHome.setVisibility(VISIBLE);
            mLlHome.setBackgroundColor(mContext.getResources().getColor(R.color.color_student_press_home));
            mIvHome.setVisibility(VISIBLE);
            mTvHome.setText(home);
        }
    }

    public void hideHome() {
        if (isLowVersion) {
            return;
        }
        if (mLlHome != null) {
            mIvHome.setVisibility(GONE);
            mLlHome.setVisibility(GONE);
        }
    }

    public void setNetBadVisibility(int visibility) {
        if (isLowVersion) {
            return;
        }
        mIvNetBad.setVisibility(visibility);
    }

    public void setSurfaceViewVisibility(int visibility) {
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(visibility);
        }
    }

    /**
     * Uses the stream id, so it only affects remote playback and should follow setStreamId.
     */
    public void setScalingType(int type) {
        CHRoomInterface.getInstance().setRemoteVideoRenderMode(mStreamId, type);
    }

    /**
     * Only runs for the local student tile, and only when RoomControler.isVideoConsistent() is
     * false, the room type is 3 and the video limit is not 2. It chooses a resolution tier from
     * the share of screen width the tile takes up and sends it only when the tier changes.
     */
    public void setVideoProfile(int width) {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }
        // 本地学生才会调用
        if (mySelf.peerId.equals(mPeerId) && mySelf.role == RoomUser.ROLE_TYPE_STUDENT
                && !RoomControler.isVideoConsistent()) {
            int roomType = RoomInfo.getInstance().getRoomType();
            int numLimit = RoomInfo.getInstance().getMaxVideo();
            if (roomType != 3 || numLimit == 2) {
                return;
            }

            // screen width
            int screenWidth = ClassSizeInfo.getInstance().getScreenWidth();

            // Ratios outside (0, 1] leave the profile unchanged.
            float radio = (float) width / screenWidth;
            if (radio <= 0 || radio > 1) {
                return;
            }
            RoomVideo roomVideo = RoomInfo.getInstance().getRoomVideo();
            RoomVideo.DPI dpi;
            // 按视频宽度占屏幕宽度的比例选择分辨率
            if (radio > 1f / 3) {
                dpi = roomVideo.getHigh();
            } else if (radio > 1f / 4) {
                dpi = roomVideo.getMiddle();
            } else {
                dpi = roomVideo.getLower();
            }

            // mLastDPI stops the same profile being sent again on every layout pass that changes
            // the size without changing the tier.
            if (dpi != null && !dpi.equals(mLastDPI)) {
                mLastDPI = dpi;

                // 帧率最大15
                int frameRate = RoomInfo.getInstance().getVideoFrameRate();
                // The room frame rate is clamped, so a value of 30 is sent as 15.
                if (frameRate > 15) {
                    frameRate = 15;
                }
                CHRoomInterface.getInstance().setVideoProfile(mSourceId, dpi.getVideowidth()
                        , dpi.getVideoheight()
                        , frameRate, 1
                );
            }
        }
    }


    /**
     * Decides local or remote by the peerId argument, not mPeerId. A remote tile with no stream id
     * plays nothing.
     */
    public void playVideo(final String peerId) {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf != null && peerId.equals(mySelf.peerId)) {
            CHRoomInterface.getInstance().startPlayLocalVideo(mSourceId, mSurfaceView, 1, getMirrorMode());
        } else if (!TextUtils.isEmpty(mStreamId)) {
            CHRoomInterface.getInstance().startPlayRemoteVideo(mStreamId, mSurfaceView, 1, getMirrorMode());
        }
    }

    /**
     * Remote stop uses the stored mStreamId; unPlayRemoteVideo ignores it when it is empty.
     */
    public void unPlayVideo(String peerId) {
        if (isLocalVideo(peerId)) {
            unPlayLocalVideo();
        } else {
            unPlayRemoteVideo(mStreamId);
        }
    }

    /**
     * Returns false when getMySelf() is null.
     */
    public boolean isLocalVideo(String peerId) {
        RoomUser user = CHRoomInterface.getInstance().getMySelf();
        if (user != null && user.peerId.equals(peerId)) {
            return true;
        }
        return false;
    }

    /**
     * Both local play and stop do nothing while isEditLocalVideo is true.
     */
    public void playLocalVideo() {
        if(isEditLocalVideo){
            return;
        }
        CHRoomInterface.getInstance().startPlayLocalVideo(mSourceId, mSurfaceView, 1, getMirrorMode());
    }

    public void unPlayLocalVideo() {
        if(isEditLocalVideo){
            return;
        }
        if(!TextUtils.isEmpty(mSourceId)) {
            CHRoomInterface.getInstance().stopPlayLocalVideo(mSourceId);
        }
    }


    public void playRemoteVideo(String streamId) {
        playRemoteVideo(streamId, 1);
    }

    /**
     * type is passed straight to startPlayRemoteVideo; the one-argument overload and playVideo
     * both use 1.
     */
    public void playRemoteVideo(String streamId, int type) {
        CHRoomInterface.getInstance().startPlayRemoteVideo(streamId, mSurfaceView, type, getMirrorMode());
    }


    public void unPlayRemoteVideo(String streamId) {
        if(!TextUtils.isEmpty(streamId)) {
            CHRoomInterface.getInstance().stopPlayRemoteVideo(streamId);
        }
    }

    /**
     * Returns 1 for mirrored and 2 for not mirrored. The local user's choice comes from shared
     * preferences ("classroom", "isVideoMirror", default false). A remote user uses their own
     * flag, and an unknown remote user is not mirrored. A null getMySelf() counts as a remote user.
     */
    private int getMirrorMode() {
        boolean isMirror = false;
        RoomUser roomUser = CHRoomInterface.getInstance().getUser(mPeerId);
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf != null && mySelf.peerId.equals(mPeerId)) {
            // SPUtils.get returns an Object, so the instanceof check leaves isMirror false if the
            // stored value is not a Boolean.
            Object isTransform = SPUtils.get(mContext, "classroom", "isVideoMirror", false);
            if (isTransform instanceof Boolean) {
                isMirror = (boolean) isTransform;
            }
        } else if (roomUser != null) {
            isMirror = roomUser.isVideoMirror;
        }
        if (isMirror) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Both z-order setters go straight to the renderer and need it to exist.
     */
    public void setZOrderOnTop(boolean onTop) {
        mSurfaceView.setZOrderOnTop(onTop);
    }

    public void setZOrderMediaOverlay(boolean onTop) {
        mSurfaceView.setZOrderMediaOverlay(onTop);
    }

    public TextView getTvGift() {
        return mTvGift;
    }

    private boolean isSplitScreen = false;

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public boolean isMoved() {
        return isMoved;
    }

    public void setMoved(boolean moved) {
        isMoved = moved;
    }

    public boolean isSplitScreen() {
        return isSplitScreen;
    }

    public void setSplitScreen(boolean splitScreen) {
        isSplitScreen = splitScreen;
    }

    public boolean isVideoScaleToLarge() {
        return isVideoScaleToLarge;
    }

    public void setVideoScaleToLarge(boolean videoScaleToLarge) {
        isVideoScaleToLarge = videoScaleToLarge;
    }

    private boolean isVideoScaleToLarge = false;

    public boolean isFreeVideo() {
        return isFreeVideo;
    }

    public void setFreeVideo(boolean freeVideo) {
        isFreeVideo = freeVideo;
    }

    private boolean isFreeVideo = false;

    /**
     * 0 and unknown codes leave the mic icon unchanged. Codes 1 and 5 to 8 share the "other" icon,
     * and 2, 3 and 4 each have their own icon.
     */
    public void setAFailStatus(int _status) {
        if (_status == 0) return;
        switch (_status) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 8: {
                setMicOther();
                break;
            }
            case 2: {
                setNoMic();
                break;
            }
            case 3: {
                setMicDisable();
                break;
            }
            case 4: {
                setMicOccupy();
                break;
            }
        }
    }

    /**
     * Same mapping as setAFailStatus, except 9 also maps to the unknown icon and -1 is ignored as
     * well.
     */
    public void setVFailStatus(int _status) {
        if (_status == 0 || _status == -1) return;
        switch (_status) {
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                setVideoUnknown();
                break;
            }
            case 2: {
                setVideoNoCamera();
                break;
            }
            case 3: {
                setVideoDisable();
                break;
            }
            case 4: {
                setVideoOccupy();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the badge if it was hidden, then swaps its image; hideVideoStatus is the only way back
     * to hidden.
     */
    private void showVideoStatus(int resId) {
        if (mIvVideoStatus == null) return;
        if (mIvVideoStatus.getVisibility() == GONE)
            mIvVideoStatus.setVisibility(VISIBLE);
        mIvVideoStatus.setImageResource(resId);
    }

    private void showVideoGroup(int resId) {
        if (mIvVideoGroup == null) return;
        if (mIvVideoGroup.getVisibility() == GONE)
            mIvVideoGroup.setVisibility(VISIBLE);
        mIvVideoGroup.setImageResource(resId);
    }

    public void hideVideoGroup() {
        if (mIvVideoGroup == null) return;
        mIvVideoGroup.setVisibility(GONE);
        isGroupState=0;
    }

    public void setVideoGroupDiscuss(){
        showVideoGroup(R.mipmap.icon_discuss);
        isGroupState=1;
    }
    public void setVideoGroupPrivateChat(){
        showVideoGroup(R.mipmap.icon_priver_chat);
        isGroupState=2;
    }

    public void setVideoUnknown() {
        showVideoStatus(R.mipmap.icon_video_status_other);
    }

    public void setVideoNoCamera() {
        showVideoStatus(R.mipmap.icon_video_status_no_camera);
    }

    public void setVideoDisable() {
        showVideoStatus(R.mipmap.icon_video_status_disable);
    }

    public void setVideoOccupy() {
        showVideoStatus(R.mipmap.icon_video_status_occupy);
    }

    public void hideVideoStatus() {
        if (mIvVideoStatus == null) return;
        mIvVideoStatus.setVisibility(GONE);
    }

    /*显示语音状态*/
    public void showPrivateVoiceVisibility(int visibility) {
        if (mIvPrivateVoiceState == null) return;
        mIvPrivateVoiceState.setVisibility(visibility);
    }


    /**
     * Mute 0 opens the mic and 1 closes it; any other value, or a null user, changes nothing.
     */
    public void onChangeMic(RoomUser roomUser) {
        if (roomUser != null) {
            if (roomUser.mic.mute == 0) {
                openMic(true);
            } else if (roomUser.mic.mute == 1) {
                openMic(false);
            }
        }
    }


    /**
     * 隐藏视频图像
     *
     * @param roomUser
     */
    public void hideVideoPlaceView(RoomUser roomUser) {
        // Before class starts, the tile goes back to live video: badges and placeholder are
        // cleared, the renderer is shown, and a split-screen tile gets render mode 1. During class
        // it only clears the loading image and the status badge.
        if (!RoomSession.isClassBegin) {
            if (isSplitScreen()) {
                setScalingType(1);
            }
            hideVideoStatus();
            hidePlaceHolder();
            setSurfaceViewVisibility(View.VISIBLE);
        } else {
            hideLoadData();
            hideVideoStatus();
        }
    }

    /**
     * 获取我在画布的颜色
     *
     * @return
     */
    public String getPenColor() {
        return penColor;
    }

    /**
     * Set through isEditLocalVideo(boolean); while true, playLocalVideo and unPlayLocalVideo
     * return at once, but playVideo is not affected.
     */
    private boolean isEditLocalVideo = false;

    /**
     * 为true时，本地视频的播放与停止调用不做处理
     * @param isEdit
     */
    public void isEditLocalVideo(boolean isEdit){
        isEditLocalVideo = isEdit;
    }

}
