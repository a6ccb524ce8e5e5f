/*
 * Shows a floating column of video tiles that copy the room's video views, with a side controller
 * that picks teacher-only, all users or none. Callers push the current video map, single
 * additions, removals and state changes. Each change runs layoutVideoContainer, which sizes the
 * container and sets the tile size, then layoutVideo, which places and plays the tiles.
 * mPopVideoItems holds every tile by source id and mTeacherVideoViewList holds the teacher tiles
 * among them. Touches on a tile either drag the whole container or, on a plain tap, open the tools
 * popup for that tile.
 */
package com.daldatia.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.utils.TextResourceUtil;
import com.daldatia.view.video.CHVideoView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the touch listener of every tile it creates and as the controller's type-selection
 * listener.
 */
public class ChPopVideoView extends FrameLayout implements View.OnTouchListener, CHPopVideoControllerView.OnPopVideoControllerListener {
    private CHPopVideoControllerView mControllerView;

    private Context mContext;

    /**
     * Used twice: as the divisor for tile height, and as the number of rows before tiles wrap into
     * a new column.
     */
    private static final int MAX_VIDEO_LINE_NUM = 6;//播放窗口每列最多可以放视频个数

    private FrameLayout mVideoContainer;
    private int mContainerMargin;//视频播放容器的上下边距
    private int mContainerRightMargin;//视频播放容器的右边距

    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Teacher-only is both the starting choice and the value dismiss restores.
     */
    private int mSelectType = CHPopVideoControllerView.TYPE_POP_VIDEO_ONLY_TEACHER;//记录用户选择的那个窗口

    /**
     * Down coordinates are relative to the touched tile; mDx and mDy are the offsets from that
     * point, and mIsMove stops a drag from also counting as a tap.
     */
    private float mDownX, mDownY;
    private boolean mIsMove;
    private int mDx, mDy;

    /**
     * Values are tiles built by createVideoView, not the caller's views; the key is the source id
     * the caller passed in.
     */
    private Map<String, CHVideoView> mPopVideoItems = new HashMap<>();//key  sourceId
    /**
     * Holds the same tile objects stored in mPopVideoItems, so entries must be removed here
     * whenever their map entry is replaced or removed.
     */
    private List<CHVideoView> mTeacherVideoViewList = new ArrayList<>();//记录老师当前持有的弹出窗，用来做删除处理

    public ChPopVideoView(Context context) {
        this(context, null);
    }

    public ChPopVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChPopVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * The controller is added before the container, so the container is drawn above the controller
     * where they overlap.
     */
    private void init() {
        mControllerView = new CHPopVideoControllerView(mContext);
        mControllerView.setPopVideoLayoutListener(this);
        addView(mControllerView);

        int controllerWidth = (int) mContext.getResources().getDimension(R.dimen.dp_30);

        mContainerMargin = (int) mContext.getResources().getDimension(R.dimen.dp_10);
        mContainerRightMargin = (int) mContext.getResources().getDimension(R.dimen.dp_50);
        mVideoMargin = (int) mContext.getResources().getDimension(R.dimen.dp_2);

        // addView gave the controller default FrameLayout params, which is why this cast and the
        // one in layoutVideoContainer are valid.
        LayoutParams controllerParams = (LayoutParams) mControllerView.getLayoutParams();
        controllerParams.width = controllerWidth;
        controllerParams.height = LayoutParams.WRAP_CONTENT;
        controllerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        mControllerView.setLayoutParams(controllerParams);

        // Stays hidden until layoutVideoContainer finds a selection and at least one tile.
        mVideoContainer = new FrameLayout(mContext);
        mVideoContainer.setVisibility(GONE);
        addView(mVideoContainer);
    }

    /**
     * 加载容器大小
     */
    private void layoutVideoContainer() {
        // Both counts are read before the early return, so an empty map hides the container even
        // when teacher tiles were listed.
        int allVideoCount = mPopVideoItems.size();
        int teacherVideoCount = mTeacherVideoViewList.size();
        if (mSelectType == CHPopVideoControllerView.TYPE_POP_VIDEO_NONE || allVideoCount == 0) {
            mVideoContainer.setVisibility(GONE);
            return;
        }
        mVideoContainer.setVisibility(VISIBLE);
        int contentHeight = ClassSizeInfo.getInstance().getScreenHeight();
        int wWidth = RoomInfo.getInstance().getWid_ratio();
        int hHeight = RoomInfo.getInstance().getHid_ratio();
        // Tile height fills the screen height minus the outer margins and five gaps. Example: 1080
        // px height, 30 px margin, 6 px gap gives 1080 - 60 - 30 = 990, so each tile is 165 px
        // tall.
        int videoContainerHeight = contentHeight - mContainerMargin * 2 - mVideoMargin * (MAX_VIDEO_LINE_NUM - 1);
        mVideoHeight = videoContainerHeight / MAX_VIDEO_LINE_NUM;
        // Width follows the room's width-to-height ratio with integer division; at 4:3 the 165 px
        // tile becomes 165 * 4 / 3 = 220 px wide.
        mVideoWidth = mVideoHeight * wWidth / hHeight;
        int containerWidth;
        int containerHeight;
        if (mSelectType == CHPopVideoControllerView.TYPE_POP_VIDEO_ONLY_TEACHER) {//老师视频
            containerWidth = mVideoWidth;
            // Teacher tiles stack in one column; two teachers give 165 * 2 + 6 = 336 px. Math.max
            // keeps the gap term at zero when no teacher tile exists, so the height is 0.
            containerHeight = mVideoHeight * teacherVideoCount + mVideoMargin * Math.max(teacherVideoCount - 1, 0);
        } else {//全体人员
            containerWidth = mVideoWidth;
            if (allVideoCount > MAX_VIDEO_LINE_NUM) {//大于最大视频播放窗口个数
                // Videos past six wrap into extra columns. Example: 7 videos give (7 - 1) / 6 + 1 = 2
                // columns, so the width is 2 tiles plus 1 gap.
                containerWidth = mVideoWidth * ((allVideoCount - 1) / MAX_VIDEO_LINE_NUM + 1) + mVideoMargin * ((allVideoCount - 1) / MAX_VIDEO_LINE_NUM);
            }
            if (allVideoCount > MAX_VIDEO_LINE_NUM) {//大于最大视频播放窗口个数
                // With more than six tiles the container takes the full usable height, since every
                // column holds six rows.
                containerHeight = contentHeight - mContainerMargin * 2;
            } else {
                containerHeight = mVideoHeight * allVideoCount + mVideoMargin * (allVideoCount - 1);
            }
        }
        LayoutParams videoParams = (LayoutParams) mVideoContainer.getLayoutParams();
        videoParams.width = containerWidth;
        videoParams.height = containerHeight;
        // The container is anchored at the top right, and the right margin keeps it clear of the
        // controller strip at the right edge.
        videoParams.topMargin = mContainerMargin;
        videoParams.rightMargin = mContainerRightMargin;
        videoParams.gravity = Gravity.END;
        mVideoContainer.setLayoutParams(videoParams);
    }

    /**
     * Gap between neighbouring tiles, set in init and used in both the container size and the tile
     * offsets.
     */
    private int mVideoMargin;

    /**
     * 动态加载容器视频窗口
     */

    private void layoutVideo() {
        // With nothing to show, every tile, including the teacher tiles, is stopped and detached.
        if (mSelectType == CHPopVideoControllerView.TYPE_POP_VIDEO_NONE || mPopVideoItems.size() == 0) {
            unPlayVideo();
            if (mTeacherVideoViewList.size() > 0) {
                for (CHVideoView video : mTeacherVideoViewList) {
                    video.unPlayVideo(video.getPeerId());
                }
            }
            mVideoContainer.removeAllViews();
            return;
        }
        if (mSelectType == CHPopVideoControllerView.TYPE_POP_VIDEO_ONLY_TEACHER) {
            // Non-teacher tiles are stopped before the container is cleared, because after
            // removeAllViews they are no longer reachable through the layout.
            for (CHVideoView videoView : mPopVideoItems.values()) {
                if (videoView != null && !mTeacherVideoViewList.contains(videoView)) {
                    videoView.unPlayVideo(videoView.getPeerId());
                }
            }
            // Clearing first is required: addView throws if the tile already has a parent.
            mVideoContainer.removeAllViews();
            for (int i = 0; i < mTeacherVideoViewList.size(); i++) {
                CHVideoView videoView = mTeacherVideoViewList.get(i);
                mVideoContainer.addView(videoView);
                LayoutParams videoParams = (LayoutParams) videoView.getLayoutParams();
                videoParams.gravity = Gravity.TOP | Gravity.END;
                videoParams.width = mVideoWidth;
                videoParams.height = mVideoHeight;
                // Teacher tiles go top to bottom; the third one (i = 2) sits at (165 + 6) * 2 =
                // 342 px from the top.
                videoParams.topMargin = (mVideoHeight + mVideoMargin) * i;
                videoParams.rightMargin = 0;
                videoView.setLayoutParams(videoParams);
                playVideo(videoView);
            }
        } else if (mSelectType == CHPopVideoControllerView.TYPE_POP_VIDEO_ALL_USER) {//显示全体人员
            mVideoContainer.removeAllViews();
            int videoCount = 0;
            for (String sourceId : mPopVideoItems.keySet()) {
                CHVideoView videoView = mPopVideoItems.get(sourceId);
                if (videoView == null) {
                    break;
                }
                mVideoContainer.addView(videoView);
                LayoutParams videoParams = (LayoutParams) videoView.getLayoutParams();
                videoParams.gravity = Gravity.TOP | Gravity.END;
                videoParams.width = mVideoWidth;
                videoParams.height = mVideoHeight;
                // Row is the index mod six and column the index div six. Example: index 6 gives
                // row 0 and column 1, so top 0 and right margin 220 + 6 = 226 px.
                videoParams.topMargin = (mVideoHeight + mVideoMargin) * (videoCount % MAX_VIDEO_LINE_NUM);
                videoParams.rightMargin = (mVideoWidth + mVideoMargin) * (videoCount / MAX_VIDEO_LINE_NUM);
                videoView.setLayoutParams(videoParams);
                playVideo(videoView);
                videoCount++;
            }
        }
    }

    /**
     * 初始化弹出窗口
     */
    public void showPopVideoLayout(Map<String, CHVideoView> mVideoItems) {
        // Outside class time the whole view hides, and the remaining checks are skipped.
        if (RoomSession.isClassBegin == false) {
            setVisibility(GONE);
            return;
        }

        // The view must already be visible; if it was hidden elsewhere, this call changes nothing
        // and keeps the old tiles.
        if (!isVisibility()) {
            return;
        }
        this.setVisibility(VISIBLE);

        // Old tiles are stopped before the map is cleared; after the clear they could no longer be
        // reached.
        unPlayVideo();
        mPopVideoItems.clear();//清空视频播放列表
        mTeacherVideoViewList.clear();
        Set<String> videoSourceIds = mVideoItems.keySet();
        for (String sourceId : videoSourceIds) {
            CHVideoView videoView = mVideoItems.get(sourceId);
            if (videoView == null) {
                continue;
            }
            int videoRole = videoView.getRole();
            String joinId = videoView.getPeerId();
            String streamId = videoView.getStreamId();
            String nickName = videoView.getNickName();
            // Each source gets a fresh tile with the same peer, name, role and stream, so the
            // caller's view stays in its own layout.
            CHVideoView video = createVideoView(joinId, nickName, sourceId, videoRole, streamId);
            mPopVideoItems.put(sourceId, video);
            if (videoRole == RoomUser.ROLE_TYPE_TEACHER) {//记录老师的视频窗口，方便动态效果
                mTeacherVideoViewList.add(video);
            }
        }
        // Order matters: layoutVideo uses the tile size that layoutVideoContainer has just
        // computed.
        layoutVideoContainer();
        layoutVideo();
    }

    /**
     * 添加视频窗口
     *
     * @param sourceId
     * @param hasVideoRoomUser
     */
    public void addPopVideo(String sourceId, RoomUser hasVideoRoomUser, CHVideoView originVideoView) {
        if (RoomSession.isClassBegin == false) {
            setVisibility(GONE);
            return;
        }

        if (!isVisibility()) {
            return;
        }
        // An empty id or a missing user or source view leaves the current tiles untouched.
        if (TextUtils.isEmpty(sourceId) || hasVideoRoomUser == null || originVideoView == null) {
            return;
        }
        setVisibility(VISIBLE);
        String joinId = hasVideoRoomUser.peerId;
        int roleType = hasVideoRoomUser.role;
        String streamId = originVideoView.getStreamId();
        if (TextUtils.isEmpty(streamId)) {
            // Without a stream id, one is built as the peer id, ":video:" and the extracted source
            // id.
            streamId = hasVideoRoomUser.peerId + ":video:" + Tools.extractSourceId(sourceId);
        }
        CHVideoView video = createVideoView(joinId, hasVideoRoomUser.nickName, sourceId, roleType, streamId);
        // put returns any tile already under this source id; that tile is stopped and dropped from
        // the teacher list so no stale copy keeps playing.
        CHVideoView oldVideo = mPopVideoItems.put(sourceId, video);
        if (oldVideo != null) {
            oldVideo.unPlayVideo(oldVideo.getPeerId());
            mTeacherVideoViewList.remove(oldVideo);
        }
        if (roleType == RoomUser.ROLE_TYPE_TEACHER) {//记录老师的视频窗口，方便动态效果
            mTeacherVideoViewList.add(video);
        }
        layoutVideoContainer();
        layoutVideo();
    }

    /**
     * 删除视频
     *
     * @param sourceId
     */
    public void removePopVideo(String sourceId) {
        if (RoomSession.isClassBegin == false) {
            setVisibility(GONE);
            return;
        }

        if (!isVisibility()) {
            return;
        }
        // An empty map means nothing can match, so the layout is left as it is.
        if (mPopVideoItems == null || mPopVideoItems.size() == 0) return;
        setVisibility(VISIBLE);
        Iterator<String> iterator = mPopVideoItems.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            CHVideoView videoView = mPopVideoItems.get(key);
            // A teacher tile is also removed from the teacher list, matched by video id rather
            // than by object.
            if (key.equals(sourceId) && videoView != null && videoView.getRole() == RoomUser.ROLE_TYPE_TEACHER) {//老师需要删除记录列表
                Iterator<CHVideoView> teacherIterator = mTeacherVideoViewList.iterator();
                while (teacherIterator.hasNext()) {
                    CHVideoView temp = teacherIterator.next();
                    if (temp != null && videoView.getVideoId().equals(temp.getVideoId())) {
                        teacherIterator.remove();
                    }
                }
            }
            if (key.equals(sourceId)) {
                if (videoView != null) {
                    videoView.unPlayVideo(videoView.getPeerId());
                }
                // Removal goes through the iterator so the key set can change during the loop
                // without a ConcurrentModificationException.
                iterator.remove();
            }
        }
        layoutVideoContainer();
        layoutVideo();
    }

    /**
     * 创建一个video窗口
     *
     * @param joinId
     * @param nickName
     * @param sourceId
     * @param roleType
     * @param streamId
     */
    private CHVideoView createVideoView(String joinId, String nickName, String sourceId, int roleType, String streamId) {
        CHVideoView video = new CHVideoView(mContext);
        video.setName(nickName);
        video.setPeerId(joinId);
        // Stores the extracted form of the id; changeVideoState uses this value to find the user's
        // camera info.
        video.setSourceId(Tools.extractSourceId(sourceId));
        video.setRole(roleType);
        video.setStreamId(streamId);
        video.setZOrderOnTop(true);
        video.setZOrderMediaOverlay(true);
        // Every tile sends its touches to onTouch, which lets any tile drag the whole container.
        video.setOnTouchListener(this);
        return video;
    }

    /**
     * 播放视频
     *
     * @param video
     */
    private void playVideo(CHVideoView video) {
        if (video == null) return;
        // Placeholder and loading overlays are hidden before playback; changeVideoState then shows
        // them again if the user's state calls for it.
        video.hidePlaceHolder();
        video.hideLoadData();
        video.playVideo(video.getPeerId());
        changeVideoState(video, video.getPeerId());
    }

    /**
     * 取消播放视频
     */
    private void unPlayVideo() {
        // Stops every tile in the map but leaves the map and the container as they are.
        for (String sourceId : mPopVideoItems.keySet()) {
            CHVideoView videoView = mPopVideoItems.get(sourceId);
            if (videoView != null) {
                videoView.unPlayVideo(videoView.getPeerId());
            }
        }
    }

    /**
     * 移动视频窗口
     */
    private void moveVideoContainer() {
        int chVideoControllerLayoutWidth = ClassSizeInfo.getInstance().getContentWidth();
        int chVideoControllerLayoutHeight = ClassSizeInfo.getInstance().getContentHeight();
        LayoutParams params = (LayoutParams) mVideoContainer.getLayoutParams();
        int width = mVideoContainer.getWidth();
        int height = mVideoContainer.getHeight();
        // The drag offset is turned into margins: moving down adds to the top margin, and moving
        // right shrinks the right margin. Example: 1920 px content, 220 px container, right margin
        // 50, drag of -100 gives right 150 and left 1920 - 220 - 150 = 1550.
        int top = params.topMargin + mDy;
        int bottom = chVideoControllerLayoutHeight - height - top;
        int right = params.rightMargin - mDx;
        int left = chVideoControllerLayoutWidth - width - right;
        //向左边移动
        if (left <= 0) {
            left = 0;
            right = chVideoControllerLayoutWidth - width;
        }
        // This check runs after the left check, so when the container cannot satisfy both limits
        // the right margin wins and keeps the controller area clear.
        if (right <= mContainerRightMargin) {
            right = mContainerRightMargin;
            left = chVideoControllerLayoutWidth - right - width;
        }
        //向上滑动
        if (top <= 0) {
            top = 0;
            bottom = chVideoControllerLayoutHeight - height;
        }
        // Bottom is checked last, so it wins over the top limit when the container is taller than
        // the content.
        if (bottom <= 0) {
            bottom = 0;
            top = chVideoControllerLayoutHeight - height;
        }
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        mVideoContainer.setLayoutParams(params);
    }

    /**
     * 显示视频的工具栏
     *
     * @param originVideo
     */
    private void showToolsPop(CHVideoView originVideo) {
        RoomUser myUser = CHRoomInterface.getInstance().getMySelf();
        if (myUser == null || originVideo == null) {
            return;
        }
        // A teacher gets self controls on teacher tiles and student controls on student tiles; a
        // student gets a popup only on their own tile; other roles get nothing.
        if (myUser.role == RoomUser.ROLE_TYPE_TEACHER) {//老师
            if (originVideo.getRole() == RoomUser.ROLE_TYPE_TEACHER) {//老师控制自己的工具
                CHToolsPopupWindow.getInstance().showTeacherControlSelfView(originVideo, true, 0);
            } else if (originVideo.getRole() == RoomUser.ROLE_TYPE_STUDENT) {//老师控制学生
                CHToolsPopupWindow.getInstance().showTeacherControlStuView(originVideo, true, 0);
            }
        } else if (myUser.role == RoomUser.ROLE_TYPE_STUDENT) {//学生控制自己的工具
            if (originVideo.getPeerId().equals(myUser.peerId)) {
                CHToolsPopupWindow.getInstance().showStuTransformView(originVideo, true);//学生转播
            }
        }
    }

    /**
     * 麦克风音量监听
     *
     * @param originVideoView
     * @param volumLevel
     */
    public void updateVolume(CHVideoView originVideoView, int volumLevel) {
        if (originVideoView == null || TextUtils.isEmpty(originVideoView.getPeerId())) {
            return;
        }
        // The video id of the source view is used as the map key to find the matching tile.
        String sourceId = originVideoView.getVideoId();
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        CHVideoView videoView = mPopVideoItems.get(sourceId);
        RoomUser user = CHRoomInterface.getInstance().getUser(originVideoView.getPeerId());
        if (user == null || videoView == null) {
            return;
        }
        // Volume is mapped to three levels: up to 50 is 1, 51 to 100 is 2, and 101 to 255 is 3.
        // For example, 80 gives level 2, and values above 255 leave the level unchanged.
        if (volumLevel <= 50) {
            videoView.setMicVolume(1);
        } else if (volumLevel <= 100) {
            videoView.setMicVolume(2);
        } else if (volumLevel <= 255) {
            videoView.setMicVolume(3);
        }
    }

    /**
     * 改变视频流状态，是否有音视频
     *
     * @param video
     * @param joinId
     */
    private void changeVideoState(CHVideoView video, String joinId) {
        RoomUser myUser = CHRoomInterface.getInstance().getMySelf();
        RoomUser hasVideoRoomUser = CHRoomInterface.getInstance().getUser(joinId);
        // When a tile has no match, changePopVideoState passes null here, and the method returns
        // without touching any tile.
        if (myUser == null || hasVideoRoomUser == null || video == null) {
            return;
        }

        // Below Android M, tiles of other users whose role is not 0 show the low-version state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!hasVideoRoomUser.peerId.equals(myUser.peerId) && hasVideoRoomUser.role != 0) {
                video.showLowVersionState();
            }
        }
        // An afail value of 0 shows the user's mic state; any other value is shown as a failure
        // code.
        if (hasVideoRoomUser.mic.afail == 0) {
            video.onChangeMic(hasVideoRoomUser);
        } else {
            video.setAFailStatus(hasVideoRoomUser.mic.afail);
        }
        //视频流
        RoomUser.CameraInfo cameraInfo = hasVideoRoomUser.mCameraInfos.get(video.getSourceId());
        if (cameraInfo != null) {
            int vfail = cameraInfo.vfail;//视频失败原因
            int mute = cameraInfo.mute;//视频是否关闭
            if (mute == 0) {//隐藏默认头像
                video.hidePlaceHolder();
            } else {//显示头像，显示没有摄像头
                video.showClassCameraClose();
                video.hideLoadData();
            }
            if (vfail == 0) {//隐藏视频失败控件
                video.hideVideoStatus();
            } else {//显示视频失败控件
                video.setVFailStatus(vfail);
                video.hideLoadData();
            }
        }
        // Each property-driven overlay changes only when its key is present, so a missing key
        // keeps the tile's current state.
        if (hasVideoRoomUser.properties.containsKey("medialinebad")) {
            boolean medialinebad = Tools.isTrue(hasVideoRoomUser.properties.get("medialinebad"));
            video.setNetBadVisibility(medialinebad ? VISIBLE : GONE);
        }
        if (hasVideoRoomUser.properties.containsKey("isInBackGround")) {
            boolean isInBackGround = Tools.isTrue(hasVideoRoomUser.properties.get("isInBackGround"));
            if (isInBackGround) {//进入后台
                if (hasVideoRoomUser.role == 2) {
                    video.setHome(TextResourceUtil.getStrings(mContext, R.string.home_key_tips));
                }
            } else {
                video.hideHome();
            }
        }
        String penColor = (String) hasVideoRoomUser.properties.get("primaryColor");//笔颜色
        // The pen colour is shown only when the colour is set and candraw is true.
        if (!TextUtils.isEmpty(penColor) && Tools.isTrue(hasVideoRoomUser.properties.get("candraw"))) {
            video.setPenColor(penColor);
        }
        // Roles other than 0, 1 and 5 show a gift count, which defaults to "0" when the property
        // is missing.
        if (hasVideoRoomUser.role != 0 && hasVideoRoomUser.role != 1 && hasVideoRoomUser.role != 5) {
            if (hasVideoRoomUser.properties.containsKey("giftnumber")) {
                int giftNum = Tools.objectToInt(hasVideoRoomUser.properties.get("giftnumber"));
                video.setGift(String.valueOf(giftNum));
            } else {
                video.setGift(String.valueOf(0));
            }
        } else {
            video.hideGift();
        }
        // Room type 6 hides the gift after the role check, overriding it.
        if (RoomInfo.getInstance().getRoomType() == 6) {
            video.hideGift();
        }
        if (hasVideoRoomUser.properties.containsKey("isVideoMirror")) {
            boolean isVideoMirror = Tools.isTrue(hasVideoRoomUser.properties.get("isVideoMirror"));
            video.mSurfaceView.setMirror(isVideoMirror);
        }
    }

    /**
     * 改变视频状态
     *
     * @param originVideo 源视频
     */
    public void changePopVideoState(CHVideoView originVideo) {
        // Returns early while the view is hidden, so state changes made in that time appear only
        // after the next rebuild.
        if (!isVisibility()) {
            return;
        }
        if (originVideo == null || TextUtils.isEmpty(originVideo.getPeerId()))
            return;
        String sourceId = originVideo.getVideoId();
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        CHVideoView videoView = mPopVideoItems.get(sourceId);
        changeVideoState(videoView, originVideo.getPeerId());
    }

    /**
     * 更新控制分组显示状态
     *
     * @param sourceId
     * @param state
     */
    public void updateIvGroupStatus(String sourceId, int state) {
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        CHVideoView videoView = mPopVideoItems.get(sourceId);
        if (videoView == null) return;
        // Only states 0, 1 and 2 change the group indicator; other values leave it as it is.
        if (state == 0) {
            videoView.hideVideoGroup();
        } else if (state == 1) {
            videoView.setVideoGroupDiscuss();
        } else if (state == 2) {
            videoView.setVideoGroupPrivateChat();
        }
    }

    @Override
    public void selectPopVideoType(int type) {//type==1 显示老师，type==2 显示全体人员
        // Controller callback: the container is resized before the tiles are repositioned, for the
        // same reason as in showPopVideoLayout.
        mSelectType = type;
        layoutVideoContainer();
        layoutVideo();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction is not masked, so pointer actions from a second finger fall to the default
        // branch and end the gesture like UP or CANCEL.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                mDx = (int) (moveX - mDownX);
                mDy = (int) (moveY - mDownY);
                // Any offset of even one pixel counts as a drag and suppresses the tap popup.
                if (Math.abs(mDx) > 0 || Math.abs(mDy) > 0) {
                    mIsMove = true;
                    moveVideoContainer();
                }
                break;
            default:
                if (v instanceof CHVideoView && !mIsMove) {
                    CHVideoView originVideo = (CHVideoView) v;
                    showToolsPop(originVideo);
                }
                //重置数据
                mDx = mDy = 0;
                mIsMove = false;
                break;
        }
        // Consuming every event is what makes the tile receive the MOVE and UP events after DOWN.
        return true;
    }

    /**
     * The public show, add and remove methods use this as their on switch.
     */
    public boolean isVisibility() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        // Teacher tiles are stopped separately and then the list is cleared, so that both
        // collections are empty afterwards.
        unPlayVideo();
        if (mTeacherVideoViewList.size() > 0) {
            for (CHVideoView videoView : mTeacherVideoViewList) {
                if (videoView == null) continue;
                videoView.unPlayVideo(videoView.getPeerId());
            }
            mTeacherVideoViewList.clear();
        }
        mVideoContainer.removeAllViews();
        mVideoContainer.setVisibility(GONE);
        mControllerView.reset();
        mPopVideoItems.clear();
        // The view's own visibility is left unchanged, so later show calls still work if it
        // remains visible.
        mSelectType = CHPopVideoControllerView.TYPE_POP_VIDEO_ONLY_TEACHER;//默认老师视频
    }
}
