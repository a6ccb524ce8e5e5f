/*
 * Drives a room screen that plays one remote or injected media stream in a main video view, shows
 * up to five small video tiles for users who publish, and hosts four tabbed pages (file, room,
 * chat, inquiry) in a view pager. Room callbacks arrive here one by one (user joins and leaves,
 * property changes, stream state changes, chat and signalling messages) and update shared state:
 * mMicStuMap with its tiles, mLocalMovieMap, the RoomSession message lists and the red points on
 * the tabs. Signalling that would open a popup or overlay while the video is full screen first
 * switches back to portrait, is kept in mHomeMessageBuffer, and is replayed by
 * onConfigurationChanged once the portrait configuration arrives. initUI must build the fragments
 * before the tabs and listeners are wired up. releaseResources tears down playback, tiles and
 * popups when the connection is lost, while it reconnects, when the channel is left and when the
 * activity is destroyed.
 */
package com.daldatia.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.rtc.RtcEnginePlus;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.google.android.material.tabs.TabLayout;
import com.daldatia.R;
import com.daldatia.adapter.LiveMessagesAdapter;
import com.daldatia.adapter.MyFragmentPagerAdapter;
import com.daldatia.base.BaseActivityCH;
import com.daldatia.bean.ListRoomItemBean;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.DialogTool;
import com.daldatia.fragment.DocPageFragment;
import com.daldatia.fragment.LivePageFragemnt;
import com.daldatia.fragment.MessagePageFragment;
import com.daldatia.fragment.QuestionPageFragment;
import com.daldatia.listener.OnCHVideoListener;
import com.daldatia.manage.LiveRoomManage;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.popupwindow.LuckDrawPopupWindow;
import com.daldatia.popupwindow.TimerPopupWindow;
import com.daldatia.utils.AnimationUtil;
import com.daldatia.utils.StatusBarUtils;
import com.daldatia.view.CHLoading;
import com.daldatia.view.CHViewPager;
import com.daldatia.view.FullScreenImageView;
import com.daldatia.view.video.CHVideoView;
import com.daldatia.view.video.VideoControllerView;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomCacheMessage;
import com.ralvovo.listener.GestureViewBinder;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***************************
 * 伪直播
 ****************************/

public class PseudoLiveActivity extends BaseActivityCH implements LiveMessagesAdapter.OnChatListImageClickListener, ViewPager.OnPageChangeListener, VideoControllerView.OnVideoControllerListener, OnCHVideoListener {
    /**
     * Tab titles in the order file, room, chat, inquiry. Index i here is the same page as fragment
     * i in setupWithViewPager and the index passed to setRemindRedpointState, so 1 is the room
     * page, 2 the chat page and 3 the inquiry page.
     */
    private List<String> mTabs = new ArrayList<>();
    /**
     * Gap in pixels between tiles in the mic strip, set from 2dp in initUI. Because it is static,
     * every instance shares the last value, and it must be set before layoutMicStu or
     * doLayoutLvStuVideoView run.
     */
    private static int MIC_MARGIN;
    private FullScreenImageView mFullScreenImageView;
    /**
     * Signalling held back while full screen; each entry stores the seven onPubMsg arguments in
     * call order (id, namePub, ts, data, inList, fromID, ext). Both the writer and the replay also
     * lock RoomSession.class, so a message cannot be added while the replay loop walks the list.
     */
    private List<RoomCacheMessage> mHomeMessageBuffer = Collections.synchronizedList(new ArrayList<RoomCacheMessage>());
    /**
     * Maps a streamId to the attribute map from the last LocalMovieStateChanged message for it.
     * Its "isVideo" entry decides whether the stream is played in the main view or replaced by the
     * audio placeholder.
     */
    private volatile Map<String, Map<String, Object>> mLocalMovieMap = new HashMap<>();

    private RelativeLayout mVideoArea;
    private RelativeLayout mDocArea;
    private TabLayout mTabLayout;
    private CHViewPager mViewPager;
    private VideoControllerView mVideoController;
    private FrameLayout mLive;
    private LinearLayout mLlMicStu;

    private MessagePageFragment mMessagePage;
    private LivePageFragemnt mClassRoomPage;
    private DocPageFragment mDocPage;
    private QuestionPageFragment mQuestionPage;

    private CHLoading mLoadingView;

    private CHVideoView mVideoView;
    /**
     * Maps peerId to that user's tile in mLlMicStu. addVideoView never lets it grow past five
     * entries, and its size picks both the column count (4 or 5) and whether the main video
     * shrinks.
     */
    private Map<String, CHVideoView> mMicStuMap = new HashMap<>();
    /**
     * Stays null when GestureViewBinder.bind returns null, so every use checks it; reset each time
     * the main stream stops.
     */
    private GestureViewBinder mBinder;
    /**
     * Handed to acceptSortResult with each Server_Sort_Result and zeroed by releaseResources.
     */
    private int studentNums;

    private VoteView mVoteView;
    /**
     * Id of the last RaiseHandStart message. A Server_Sort_Result is applied only when its id
     * equals "Server_" plus this value.
     */
    private String mHandMsgId;

    @Override
    public int setLayoutResourceID() {
        return R.layout.activity_pseudo_live;
    }

    @Override
    public void initUI() {
        StatusBarUtils.setColor(this, getResources().getColor(R.color.wangxiao_bg));
        mTabs.add(getString(R.string.file));
        mTabs.add(getString(R.string.room));
        mTabs.add(getString(R.string.chat));
        mTabs.add(getString(R.string.inquiry));
        // Two density-independent pixels turned into screen pixels; for example on a 3x density
        // screen this gives 6.
        MIC_MARGIN = ScreenUtils.getInstance().dp2px(2.0F);
        mVideoArea = findViewById(R.id.fl_video_area);
        mDocArea = findViewById(R.id.ll_Doc_area);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);
        mVideoController = findViewById(R.id.controller);
        mLive = findViewById(R.id.live);
        mLlMicStu = findViewById(R.id.ll_mic_stu);
        mLoadingView = findViewById(R.id.loading);
        mVideoView = findViewById(R.id.ys_video);
        // The main view starts with the default placeholder and no loading indicator, until a
        // stream state callback calls playScreen.
        mVideoView.showPseudoLiveDefaultPH();
        mVideoView.setVideoMode(true);
        mVideoView.hideLoadData();
        mVideoController.setVisibilityIconFull();
        setupWithViewPager();
        // Runs after setupWithViewPager because TabLayout creates one tab per adapter page there;
        // before that getTabAt returns null and no custom view would be set.
        addTabToTabLayout();
        bindListener();
        mMessagePage.setRootView(mLive);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
        // The video area height follows the aspect ratio from the screen width. Example with mWid
        // 1080, mWidRatio 16 and wHidRatio 9: 1080 * 9 / 16 = 607 after integer division.
        params.height = mWid * wHidRatio / mWidRatio;
        mVideoArea.setLayoutParams(params);
        // Sizes the empty strip for four columns so it has a height before any tile exists.
        layoutMicStu(4);
        // Attaches gesture handling for the main video inside mVideoArea; unPlayScreen resets it
        // whenever the stream stops.
        mBinder = GestureViewBinder.bind(this, mVideoArea, mVideoView);
        if (mBinder != null) {
            mBinder.setFullGroup(true);
        }
    }

    private void bindListener() {
        // This activity gets page changes so it can clear the red point and mark the selected tab
        // title.
        mViewPager.addOnPageChangeListener(this);
        mVideoController.setOnVideoControllerListener(this);//播放控制器
        // The tools popup is a single shared instance; it is given this activity before any tile
        // click calls showStuTransformView.
        CHToolsPopupWindow.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The loading view stays up until onJoinChannelSuccess hides it; it is only shown when the
        // session is not already in a room.
        if (!RoomSession.isInRoom) {
            mLoadingView.show();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        // Stops all playback and drops every tile, then covers the screen with the loading view
        // until the room is joined again.
        releaseResources();
        mLoadingView.show();
    }

    /********  创建删除上麦视频  ***************/
    private void addVideoView(final RoomUser roomUser) {
        final String peerId = roomUser.peerId;
        // Refuses a sixth tile and a second tile for the same peerId, so the map size stays in
        // 0..5 and a repeated publish event does nothing.
        if (mMicStuMap.size() >= 5 || mMicStuMap.containsKey(peerId)) {
            return;
        }
        final CHVideoView videoView = new CHVideoView(this);
        // Both z-order calls keep the tile's video surface drawn above the main video surface it
        // overlaps.
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        videoView.hideGift();
        if (mVideoView != null) {
            mVideoView.hideLoadData();
        }
        videoView.setName(roomUser.nickName);
        videoView.setPenVisibility(View.GONE);//白板画笔
        videoView.setPeerId(peerId);
        // Added at index 0, so the newest tile appears first in the strip.
        mLlMicStu.addView(videoView, 0);
        mMicStuMap.put(peerId, videoView);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有点击自己的视频才弹出工具窗
                boolean isTeacher = roomUser.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId);
                if (isTeacher) {
                    CHToolsPopupWindow.getInstance().showStuTransformView(videoView, false);
                }
            }
        });

        // Tile sizes are set first, then the main video is resized; both depend on the new map
        // size.
        doLayoutLvStuVideoView();

        doLayoutVideoView();
    }

    private void removeVideoView(RoomUser roomUser) {
        // Does nothing when the user has no tile, so calling it for any leaving or unpublishing
        // user is harmless.
        String peerId = roomUser.peerId;
        if (!mMicStuMap.containsKey(peerId)) {
            return;
        }
        CHVideoView videoView = mMicStuMap.get(peerId);
        if (videoView == null) {
            return;
        }
        // Playback is stopped while the view is still attached, then the view and its map entry
        // are removed together so the two never disagree.
        videoView.unPlayVideo(roomUser.peerId);
        mLlMicStu.removeView(videoView);
        mMicStuMap.remove(peerId);

        doLayoutLvStuVideoView();

        doLayoutVideoView();
    }

    private CHVideoView getMicStu(String peerId) {
        // Returns null when the user has no tile; callers check for null and skip the update.
        if (!mMicStuMap.containsKey(peerId)) {
            return null;
        }
        return mMicStuMap.get(peerId);
    }

    private void doLayoutLvStuVideoView() {
        // Up to four tiles use four equal columns, five tiles use five. Example with a strip 1068
        // pixels wide and MIC_MARGIN 6: four columns give (1068 - 18) / 4 = 262 each, five give
        // (1068 - 24) / 5 = 208 each. A single tile keeps the four-column width.
        if (mMicStuMap.size() <= 4) {
            layoutMicStu(4);
        } else {
            layoutMicStu(5);
        }
        Iterator<Map.Entry<String, CHVideoView>> it = mMicStuMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, CHVideoView> entry = it.next();
            final CHVideoView videoView = entry.getValue();
            if (videoView != null) {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                if (mMicStuMap.size() <= 4) {
                    // getWidth is the measured width, so the result depends on the strip having
                    // been laid out at least once.
                    params.width = (mLlMicStu.getWidth() - 3 * MIC_MARGIN) / 4;
                } else {
                    params.width = (mLlMicStu.getWidth() - 4 * MIC_MARGIN) / 5;
                }
                params.height = mLlMicStu.getLayoutParams().height;
                // A single tile gets no right margin; with two or more, every tile gets MIC_MARGIN
                // on its right.
                params.rightMargin = mMicStuMap.size() > 1 ? MIC_MARGIN : 0;
                videoView.setLayoutParams(params);
            }
        }
    }

    private void doLayoutVideoView() {
        // Guards the calls that run before initUI has found the views.
        if (mVideoArea == null || mLlMicStu == null || mVideoView == null) {
            return;
        }
        // The popup is dismissed because it is anchored to a tile that is about to move.
        CHToolsPopupWindow.getInstance().dismiss();
        // Posted so the measure runs after the tile change is laid out and mVideoArea.getHeight()
        // is current.
        mVideoArea.post(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout.LayoutParams micParams = (RelativeLayout.LayoutParams) mLlMicStu.getLayoutParams();
                // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so with two or fewer tiles the
                // main video fills the area and the strip sits at the right edge.
                int height = -1;
                int width = -1;
                // With three or more tiles the main video shrinks to leave room for the strip, and
                // the strip is centred. Example: area 607 high, strip 149 high, bottomMargin 10
                // gives height 607 - 149 - 20 = 438 and width 16 * 438 / 9 = 778.
                if (mMicStuMap.size() > 2) {
                    height = mVideoArea.getHeight() - micParams.height - micParams.bottomMargin * 2;
                    width = mWidRatio * height / wHidRatio;
                    mLlMicStu.setGravity(Gravity.CENTER_HORIZONTAL);
                    micParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    micParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    mLlMicStu.setGravity(Gravity.END);
                    micParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    micParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                mLlMicStu.setLayoutParams(micParams);
                RelativeLayout.LayoutParams liveParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
                liveParams.height = height;
                liveParams.width = width;
                liveParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mVideoView.setLayoutParams(liveParams);
            }
        });

    }

    private void layoutMicStu(int column) {
        // The strip spans the screen width less two margins, and its height is one column's width
        // scaled by the aspect ratio. Example with mWid 1080, MIC_MARGIN 6, four columns and 16:9:
        // (1080 - 18) / 4 = 265, then 265 * 9 / 16 = 149.
        final RelativeLayout.LayoutParams micParams = (RelativeLayout.LayoutParams) mLlMicStu.getLayoutParams();
        micParams.width = mWid - MIC_MARGIN * 2;
        micParams.height = (mWid - MIC_MARGIN * (column - 1)) / column * wHidRatio / mWidRatio;
        mLlMicStu.setLayoutParams(micParams);
    }

    /**
     * 选中tab
     *
     * @param index
     */
    private void selectTab(int index) {
        // Marks only the title at index as selected; tabs without a custom view are skipped.
        for (int i = 0; i < mTabs.size(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            View customView = tab.getCustomView();
            if (customView == null) {
                continue;
            }
            TextView text = customView.findViewById(R.id.tv_tab_title);
            text.setSelected(i == index);
        }
    }

    private void addTabToTabLayout() {
        // Replaces each tab created from the adapter with a layout that has a title and a red
        // point view, both looked up again by id in selectTab and setRemindRedpointState.
        for (int i = 0; i < mTabs.size(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            View tabview = View.inflate(this, R.layout.layout_live_tab, null);
            TextView title = tabview.findViewById(R.id.tv_tab_title);
            title.setText(mTabs.get(i));
            tab.setCustomView(tabview);
        }
    }

    private void setRemindRedpointState(int index, int show) {
        // Ignores indexes outside the tab range and tabs that have no custom view yet.
        if (mTabLayout == null || index < 0 || index >= mTabs.size()) {
            return;
        }
        final TabLayout.Tab tab = mTabLayout.getTabAt(index);
        if (tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        if (customView == null) {
            return;
        }
        View redPoint = customView.findViewById(R.id.v_tab_redpoint);
        // A red point is only shown on a tab that is not on screen and only hidden on the tab that
        // is on screen. New messages for the page being viewed therefore leave no dot, and
        // onPageSelected clears the dot when the user arrives.
        if ((show == View.VISIBLE && mViewPager.getCurrentItem() != index) || (show == View.GONE && mViewPager.getCurrentItem() == index)) {
            redPoint.setVisibility(show);
        }
    }

    private void setupWithViewPager() {
        // Fragment order must match mTabs order, because the adapter pairs titles and fragments by
        // position and other code addresses pages by index.
        List<Fragment> mFragments = new ArrayList<>();
        mFragments.add(mDocPage = DocPageFragment.newInstance());
        mFragments.add(mClassRoomPage = LivePageFragemnt.newInstance());
        mFragments.add(mMessagePage = MessagePageFragment.newInstance());
        mFragments.add(mQuestionPage = QuestionPageFragment.newInstance());
        mDocPage.setListener(this);

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addTitlesAndFragments(mTabs, mFragments);
        mViewPager.setAdapter(adapter);
        // A limit of four keeps all four pages alive, so the fragment fields stay valid for
        // notifyDataSetChanged while another page is visible.
        mViewPager.setOffscreenPageLimit(4);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onUserJoined(RoomUser roomUser, boolean inListUse) {
        // Users of role 4 and users reported with inListUse set do not light the chat tab dot; the
        // message page is refreshed either way.
        if (roomUser.role != 4 && !inListUse) {
            setRemindRedpointState(2, View.VISIBLE);
        }

        if (mMessagePage != null) {
            mMessagePage.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserLeft(RoomUser roomUser) {
        if (roomUser != null) {
            // Any leaving user other than role 4 lights the chat tab dot.
            if (roomUser.role != 4) {
                setRemindRedpointState(2, View.VISIBLE);

            }
            // A leaving user who still has a tile loses it here, which also stops its playback.
            if (mMicStuMap.containsKey(roomUser.peerId)) {//离开的用户在视频列表中则移除
                removeVideoView(roomUser);
            }
        }
        if (mMessagePage != null) {
            mMessagePage.notifyDataSetChanged();
        }
    }


    @Override
    public void onSetProperty(RoomUser roomUser, Map<String, Object> properties, String type) {
        // Nothing happens for a missing user or an empty property map.
        if (properties == null || properties.size() <= 0 || roomUser == null) {
            return;
        }

        // Each changed key is handled on its own, so one event can update the publish state,
        // network, chat, mic and camera in turn.
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String attName = entry.getKey();
            if ("publishstate".equals(attName)) {
                changerPublihState(roomUser);
            } else if ("medialinebad".equals(attName)) {//网络状态控制
                changeUserNetWork(roomUser, entry.getValue());
            } else if ("disablechat".equals(attName)) {//禁言
                // A disablechat change only affects the chat box when it is about the local user;
                // the value is cast to Boolean, so it must be a boolean.
                if (roomUser.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId)) {
                    mMessagePage.setChatState((Boolean) entry.getValue(), 2);
                }
            } else if ("mic".equals(attName)) {//改变语音状态，需要更新
                changerVideoMic(roomUser);
            } else if ("cameras".equals(attName)) {//改变视频状态
                changeUserVideo(roomUser);
            }
        }

    }

    /**
     * @param roomUser
     */
    private void changerVideoMic(RoomUser roomUser) {
        // Only users of role 2 who already have a tile get a mic update.
        if (roomUser.role == 2) {
            CHVideoView videoView = getMicStu(roomUser.peerId);
            if (videoView != null) {
                int afail = roomUser.mic.afail;
                // A nonzero afail code is shown instead of the mic state; otherwise the mic shows
                // open when mute is 0.
                if (afail != 0) {
                    videoView.setAFailStatus(roomUser.mic.afail);
                } else {
                    videoView.openMic(roomUser.mic.mute == 0);
                }
            }
        }
    }

    /**
     * 用户改变视频状态
     *
     * @param roomUser
     */
    private void changeUserVideo(RoomUser roomUser) {
        // Only the first camera id is read; a user with no camera ids causes no change.
        if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
            int vFail = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).vfail;
            int mute = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).mute;
            if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
                // While the screen is shared, the teacher's camera state does not touch the main
                // view, because that view shows only one of the two.
                if (!RoomSession.isShareScreen) {//老师有视频和共享屏幕两种，但是不是同时存在的，只构建一个界面
                    // The failure code wins over the mute flag; with no failure, mute 0 reveals
                    // the video and any other value shows the no-video placeholder.
                    if (vFail != 0) {
                        mVideoView.setVFailStatus(vFail);
                    } else {
                        if (mute == 0) {
                            mVideoView.hideLoadData();
                            mVideoView.hidePlaceHolder();
                        } else {
                            mVideoView.showLiveNoVideo();
                        }
                    }
                }
            } else if (roomUser.role == RoomUser.ROLE_TYPE_STUDENT) {
                // Student camera changes only reach users who already have a tile.
                CHVideoView videoView = getMicStu(roomUser.peerId);
                if (videoView != null) {
                    if (vFail != 0) {
                        videoView.setVFailStatus(vFail);
                    } else {
                        if (mute == 0) {
                            videoView.hideLoadData();
                            videoView.hidePlaceHolder();
                        } else {
                            videoView.showLiveNoVideo();
                        }
                    }
                }
            }
        }
    }

    private void changeUserNetWork(RoomUser roomUser, Object properties) {
        //设置网路状态
        if (mMicStuMap != null && mMicStuMap.size() > 0) {
            boolean netBad = Tools.isTrue(properties);
            if (mMicStuMap.containsKey(roomUser.peerId)) {
                RoomUser localUser = CHRoomInterface.getInstance().getMySelf();
                CHVideoView videoItem = mMicStuMap.get(roomUser.peerId);
                if (videoItem != null && localUser != null) {
                    videoItem.setNetBadVisibility(netBad ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onAudioVolumeIndication(String peerId, int audioLevel) {
        RoomUser roomUser = CHRoomInterface.getInstance().getUser(peerId);
        // Unknown users, an empty peerId and role 0 users are ignored, as are users without a
        // tile.
        if (roomUser == null || TextUtils.isEmpty(peerId) || roomUser.role == 0) {
            return;
        }
        CHVideoView videoItem = getMicStu(peerId);
        if (videoItem == null) {
            return;
        }
        // Maps the level to three volume steps: 0 to 50 is step 1, 51 to 100 is step 2, 101 to 255
        // is step 3; a level above 255 leaves the indicator unchanged.
        if (audioLevel <= 50) {
            videoItem.setMicVolume(1);
        } else if (audioLevel <= 100) {
            videoItem.setMicVolume(2);
        } else if (audioLevel <= 255) {
            videoItem.setMicVolume(3);
        }
    }

    @Override
    public void onInjectStreamStatus(String uid, int mediaType, String sourceId, String streamId, int status, String attributes) {
        //返回竖屏状态
        if (mVideoController.isFullScreen()) {
            setScreenPortrait();
        }
        //解析attributes
        HashMap<String, Object> attrMap = Tools.stringToHashMap(attributes);

        // Status 0 restarts the stream when isPublishMp4 is set and shows the audio placeholder
        // when it is not; status 4 stops it and shows the default placeholder; status 10 only
        // plays, and only when isPublishMp4 is set. Other codes are ignored.
        if (status == 0) {
            if (RoomSession.isPublishMp4) {
                // Unplaying before playing restarts the view cleanly even if the same stream is
                // already shown.
                unPlayScreen(streamId);
                playScreen(streamId);
                // A true pause attribute keeps the surface playing but shows the loading cover.
                boolean pause = Tools.isTrue(attrMap.get("pause"));
                if (pause) {
                    mVideoView.showPseudoLiveMp4Loading();
                }
            } else {
                unPlayScreen(streamId);
                mVideoView.showPseudoLiveDefaultMp3();
            }
        } else if (status == 4) {
            unPlayScreen(streamId);
            mVideoView.showPseudoLiveDefaultPH();
        } else if (status == 10) {
            if (RoomSession.isPublishMp4) {
                playScreen(streamId);
            }
        }
    }

    /**
     * 监听远端视频状态变化，开始播放则进行播放，停止则显示默认图
     *
     * @param userId
     * @param mediaType
     * @param sourceId
     * @param streamId
     * @param state
     * @param reason
     */

    @Override
    public void onRemoteVideoStateChanged(String userId, int mediaType, String sourceId, String streamId, int state, int reason) {

        // Three media types are handled: 6 plays straight into the main view, 3 goes to user
        // tiles, 5 looks up mLocalMovieMap. Any other type is ignored.
        if (mediaType == 6) {

            if (state == 0) {
                unPlayScreen(streamId);
                mVideoView.showPseudoLiveDefaultPH();
            } else if (state == 1) {
                unPlayScreen(streamId);
                playScreen(streamId);
            }

        } else if (mediaType == 3) {

            RoomUser roomUser = CHRoomInterface.getInstance().getUser(userId);
            if (roomUser == null) {
                return;
            } else {
                //有发布权限的用户加入视频列表
                if (state == 1 && roomUser.publishstate == 1) {
                    if (!mMicStuMap.containsKey(roomUser.peerId)) {
                        addVideoView(roomUser);
                    }
                    CHVideoView videoView = getMicStu(roomUser.peerId);
                    if (videoView == null) {
                        return;
                    } else {
                        // The tile keeps this peerId and streamId, and onFirstRemoteVideoFrame
                        // finds it again by the streamId stored here.
                        videoView.setPeerId(userId);
                        videoView.setStreamId(streamId);
                        videoView.playRemoteVideo(videoView.getStreamId());
                    }
                }
            }
        } else if (mediaType == 5) {
            // Streams with no LocalMovieStateChanged entry are ignored; the entry decides between
            // video playback and the audio placeholder.
            Map<String, Object> mp4 = mLocalMovieMap.get(streamId);
            if (mp4 != null) {
                boolean isVideo = Tools.isTrue(mp4.get("isVideo"));
                if (isVideo) {
                    if (state == 0) {
                        unPlayScreen(streamId);
                        mVideoView.showPseudoLiveDefaultPH();
                    } else if (state == 1) {
                        unPlayScreen(streamId);
                        playScreen(streamId);
                    }
                } else {
                    if (state == 0) {
                        unPlayScreen(streamId);
                        mVideoView.showPseudoLiveDefaultPH();
                    } else if (state == 1) {
                        unPlayScreen(streamId);
                        mVideoView.showPseudoLiveDefaultMp3();
                    }
                }
            }
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String uid, int mediaType, String sourceId, final String streamId, int width, int height) {
        // Only tiles whose stored streamId matches lose their loading cover and placeholder when
        // the first frame arrives.
        if (mediaType == 3) {
            for (CHVideoView videoView : mMicStuMap.values()) {
                if (streamId.equals(videoView.getStreamId())) {//根据streamId识别视频回调
                    videoView.hideLoadData();
                    videoView.hidePlaceHolder();
                }
            }
        }

    }

    @Override
    public void onFirstLocalVideoFrame(final String sourceId, int width, int height) {
        // The local camera's first frame uncovers the tile whose peerId is the local user's.
        RoomUser localUser = CHRoomInterface.getInstance().getMySelf();
        if (localUser == null) {
            return;
        }
        for (CHVideoView view : mMicStuMap.values()) {
            if (localUser.peerId.equals(view.getPeerId())) {
                view.hideLoadData();
                view.hidePlaceHolder();
            }
        }
    }

    /**
     * 影片播放状态变化，转发给文档页
     *
     * @param filename
     * @param state
     * @param code
     */
    @Override
    public void onMovieStateChanged(String filename, int state, int code) {
        // The base handling runs first, then the document page receives the same arguments.
        super.onMovieStateChanged(filename, state, code);
        if (mDocPage != null) {
            mDocPage.onMovieStateChanged(filename, state, code);
        }
    }

    /**
     * 开始播放远端流
     *
     * @param streamId
     */
    private void playScreen(String streamId) {
        // Sets the stream on the main view, shows its surface and plays it with the extra argument
        // 2, then removes the placeholder.
        if (mVideoView != null) {
            mVideoView.setStreamId(streamId);
            mVideoView.setSurfaceViewVisibility(View.VISIBLE);
            mVideoView.playRemoteVideo(streamId, 2);
            mVideoView.hidePlaceHolder();
        }
        //防止滑动冲突，接管下面的手势
        mVideoController.setIntercept(false);
    }

    /**
     * 停止播放远端流
     *
     * @param streamId
     */
    private void unPlayScreen(String streamId) {
        // Stops the stream and hides the surface; the caller chooses which placeholder to show
        // next.
        mVideoView.unPlayRemoteVideo(streamId);
        mVideoView.setSurfaceViewVisibility(View.GONE);
        //防止滑动冲突，接管下面的手势
        mVideoController.setIntercept(true);
        // Clears any zoom or pan left by gestures, so the next stream starts unscaled.
        if (mBinder != null) {
            mBinder.reset();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Buffered signalling is replayed only once the new configuration is portrait, which
        // setScreenPortrait asked for before buffering it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mHomeMessageBuffer != null && mHomeMessageBuffer.size() > 0) {
                synchronized (RoomSession.class) {
                    for (RoomCacheMessage roomCacheMessage : mHomeMessageBuffer) {
                        // Element positions follow the order used by addHomeMessageToBuffer;
                        // element 2 is the boxed long timestamp and element 4 the boxed inList
                        // flag.
                        Object[] objects = roomCacheMessage.getObjects();
                        // 投票消息缓存的扩展数据是JSONObject，统一转成字符串
                        onPubMsg((String) objects[0], (String) objects[1],
                                (Long) objects[2], (String) objects[3], (boolean) objects[4],
                                (String) objects[5], objects[6] != null ? objects[6].toString() : null);
                    }
                    // Cleared inside the lock, so each buffered message is replayed once.
                    mHomeMessageBuffer.clear();
                }
            }
        }
        // Runs on every configuration change, because the video area size changes with
        // orientation.
        doLayoutVideoView();
    }

    /**
     * Applies a user's stored state to a tile: the low-version warning, the network warning, then
     * mic and camera failures. A null tile returns at once.
     */
    private void changeVideoItemState(RoomUser localUser, CHVideoView videoItem) {
        if (videoItem == null) return;
        // On Android releases below 6.0 (API 23), other users who are not role 0 are marked on
        // their tile.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//判断版本过低
            if (!localUser.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId) && localUser.role != 0) {
                videoItem.showLowVersionState();
            }
        }
        if (localUser.properties != null && localUser.properties.containsKey("medialinebad")) {
            boolean netBad = Tools.isTrue(localUser.properties.get("medialinebad"));
            if (videoItem != null) {
                videoItem.setNetBadVisibility(netBad ? View.VISIBLE : View.GONE);
            }
        }
        // A nonzero afail code hides the loading cover and shows the failure; a user with no mic
        // info is shown with the mic closed.
        if (localUser.mic != null) {//设置音频控制状态
            int afail = localUser.mic.afail;
            if (afail != 0) {
                videoItem.hideLoadData();
                videoItem.setAFailStatus(afail);
            } else {
                videoItem.onChangeMic(localUser);
            }
        } else {
            videoItem.openMic(false);
        }

        // Only the first camera's vfail is applied; when it is 0 the video state is left as it
        // was.
        if (localUser.mCameraIds != null && localUser.mCameraIds.size() > 0) {//设置视频状态
            int vfail = localUser.getCameraInfo(localUser.mCameraIds.get(0)).vfail;
            if (vfail != 0) {
                videoItem.hideLoadData();
                videoItem.setVFailStatus(vfail);
            }
        }
    }

    @Override
    public void switchFullscreen(boolean mIsFullScreen) {
        // Full screen turns off page swiping and hides the main video, every tile surface, the
        // strip, the video area and the tabs; leaving full screen shows them again.
        mViewPager.setScroll(!mIsFullScreen);
        mVideoView.setSurfaceViewVisibility(mIsFullScreen ? View.GONE : View.VISIBLE);
        mVideoView.setVisibility(mIsFullScreen ? View.GONE : View.VISIBLE);
        for (int i = 0; i < mLlMicStu.getChildCount(); i++) {
            final CHVideoView childAt = (CHVideoView) mLlMicStu.getChildAt(i);
            childAt.setSurfaceViewVisibility(mIsFullScreen ? View.GONE : View.VISIBLE);
        }
        mLlMicStu.setVisibility(mIsFullScreen ? View.GONE : View.VISIBLE);
        mVideoArea.setVisibility(mIsFullScreen ? View.GONE : View.VISIBLE);
        mTabLayout.setVisibility(mIsFullScreen ? View.GONE : View.VISIBLE);
        if (mIsFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LinearLayout.LayoutParams paramsVideo = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
        // In full screen the video area is given no height; otherwise it returns to the
        // width-based aspect height set in initUI.
        paramsVideo.height = mIsFullScreen ? 0 : mWid * wHidRatio / mWidRatio;

        mVideoArea.setLayoutParams(paramsVideo);
        LinearLayout.LayoutParams viewPagerLayoutParams = (LinearLayout.LayoutParams) mDocArea.getLayoutParams();
        viewPagerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mDocArea.setLayoutParams(viewPagerLayoutParams);
        // The orientation request leads to onConfigurationChanged, which lays out the video again.
        setRequestedOrientation(mIsFullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setScreenPortrait() {
        // Clearing the controller's full-screen flag first matters, because onKeyDown, close and
        // the buffering checks in onPubMsg read it.
        mVideoController.setFullScreen(false);
        mDocArea.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
        // Restores the portrait size, for example 1080 wide and 1080 * 9 / 16 = 607 high with a
        // 16:9 ratio.
        params.height = mWid * wHidRatio / mWidRatio;
        params.width = mWid;
        mVideoArea.setLayoutParams(params);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Animates the video and document areas back into the portrait arrangement after the size
        // change.
        AnimationUtil.getInstance(this).movePosition(mVideoArea, mDocArea);
    }

    private void setScreenLandscape() {
        mVideoController.setFullScreen(true);
        mDocArea.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
        // The portrait width becomes the landscape height, and the width follows the ratio.
        // Example: mWid 1080 and 16:9 give 1080 high and 1080 * 16 / 9 = 1920 wide, centred.
        params.height = mWid;
        params.width = params.height * mWidRatio / wHidRatio;
        params.gravity = Gravity.CENTER;
        mVideoArea.setLayoutParams(params);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AnimationUtil.getInstance(this).recoveryPosition(mVideoArea, mDocArea);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: close the vote view, then the chat view, then leave
        // full screen, and otherwise show the sign-out dialog. Back is consumed in every case and
        // never closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mVoteView != null && mVoteView.isShow()) {
                mLive.removeView(mVoteView);
                mVoteView = null;
                return true;
            } else if (mMessagePage.isChatShow()) {
                mMessagePage.removeChatView();
                return true;
            } else {
                if (mVideoController.isFullScreen()) {
                    //返回竖屏状态
                    setScreenPortrait();
                    return true;
                }
                DialogTool.signOutLiveDialog(PseudoLiveActivity.this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * @brief 离开频道
     */
    @Override
    public void onLeaveChannel() {
        // Teardown order: release playback and tiles, destroy the whiteboard state, stop room
        // callbacks, stop the warm-up video, drop the page references, turn off local video and
        // audio, destroy the room interface and finish.
        releaseResources();
        GardaVexWhiteBoardKit.getInstance().destroyInstance();//销毁课件的状态
        CHRoomInterface.getInstance().registerRoomObserver(null);
        if (mDocPage != null) {
            mDocPage.stopWarmVideo();
            mDocPage = null;
        }
        mClassRoomPage = null;
        mMessagePage = null;
        mQuestionPage = null;

        //关闭本地视频和音频
        CHRoomInterface.getInstance().enableLocalVideo("", false);
        CHRoomInterface.getInstance().enableLocalAudio(false);

        CHRoomInterface.getInstance().destroy();
        finish();
    }


    /**
     * 聊天消息
     */
    @Override
    public void onChatMessageArrival(RoomUser roomUser, String msg, String extraData) {
        // A null message is dropped; message fields come from the JSON in extraData, and a message
        // is also dropped when the local user is unknown.
        if (msg == null) {
            return;
        }

        JSONObject jsonObject = Tools.objectToJsonObject(extraData);
        String time = Tools.optString(jsonObject, "time");
        String msgtype = Tools.optString(jsonObject, "msgtype");
        String nickname = Tools.optString(jsonObject, "nickname");
        // Messages whose role is 0 are also copied into RoomSession.adminMessages.
        int role = jsonObject.optInt("role");
        JSONObject sender = jsonObject.optJSONObject("sender");
        String peerId = "";
        if (sender != null) {
            peerId = Tools.optString(sender, "id");
        }
        String toUserNickname = Tools.optString(jsonObject, "toUserNickname");
        String toUserID = Tools.optString(jsonObject, "toUserID");
        RoomUser self = CHRoomInterface.getInstance().getMySelf();
        if (self == null) {
            return;
        }
        // For image messages msg holds a file name that must split into exactly two parts on the
        // dot. Example: "abc.png" becomes "abc-1.png", appended to protocol and host; "a.b.png" or
        // a name without a dot adds nothing.
        if (msgtype.equals("onlyimg")) {
            String[] files = msg.split("\\.");
            if (files.length == 2) {
                String imgName = files[0] + "-1." + files[1];
                String imageUrl = RoomVariable.protocol + RoomVariable.host + imgName;
                MessageBean.MessageItemForImages messageBean = new MessageBean.MessageItemForImages(peerId, nickname, time, msgtype, false, imageUrl);
                RoomSession.messages.add(messageBean);
                if (role == 0) {
                    RoomSession.adminMessages.add(messageBean);
                }
            }
        } else {
            boolean isPrivateChat = false;
            // A message with no target user is public: it becomes the controller's current
            // message, and the target nickname is cleared so it is not shown.
            if (TextUtils.isEmpty(toUserID)) {//非私聊
                mVideoController.setmCurrentMessage(msg);
                toUserNickname = null;
            } else {
                isPrivateChat = true;
            }
            MessageBean messageBean;
            // The local user's own messages use the local nickname and go to myselfMessages;
            // everyone else's use the sender nickname from the extra data.
            if (self.peerId.equals(peerId)) {
                messageBean = new MessageBean.MessageItemForSelf(self.peerId, self.nickName, time, msgtype, msg, isPrivateChat, toUserNickname);
                RoomSession.myselfMessages.add(messageBean);
            } else {
                messageBean = new MessageBean.MessageItemForOthers(peerId, nickname, time, msgtype, msg, isPrivateChat);
                if (role == 0) {
                    RoomSession.adminMessages.add(messageBean);
                }
            }
            RoomSession.messages.add(messageBean);
            // Only public messages trigger a danmu on the video.
            if (!isPrivateChat) {//私聊不显示弹幕
                mVideoController.addDanmu();
            }
        }

        // Refreshes the chat list and lights the chat tab dot, unless the chat page is the one on
        // screen.
        if (mMessagePage != null) {
            mMessagePage.notifyDataSetChanged();
            setRemindRedpointState(2, View.VISIBLE);
        }
    }

    @Override
    public void onConnectionStateChanged(int state) {
        // While reconnecting, the reconnect view is shown and playback is dropped; a failed
        // connection closes the activity. Other states are ignored.
        if (state == RtcEnginePlus.CONNECTION_STATE_RECONNECTING) {
            ShowOrHideReconnect(true);
            releaseResources();
        } else if (state == RtcEnginePlus.CONNECTION_STATE_FAILED) {
            finish();
        }
    }

    /**
     * Wraps the arguments as given; onConfigurationChanged reads them back by position, so callers
     * must pass them in onPubMsg order.
     */
    private void addHomeMessageToBuffer(Object... object) {
        synchronized (RoomSession.class) {
            if (mHomeMessageBuffer != null) {
                RoomCacheMessage roomCacheMessage = new RoomCacheMessage();
                roomCacheMessage.setObjects(object);
                mHomeMessageBuffer.add(roomCacheMessage);
            }
        }
    }

    @Override
    public void onPubMsg(String id, String namePub, long ts, String data, final boolean inList, String fromID, String ext) {
        // ext is parsed once here, and the vote handlers receive it as a JSONObject.
        JSONObject extJsonOjbect = Tools.objectToJsonObject(ext);
        // Messages with names not listed here are ignored.
        switch (namePub) {
            //接受信令开始上课
            case "ClassBegin"://上课信令
                // Starting the class refreshes the question and chat pages and stops the warm-up
                // video.
                acceptSignalingClassBegin();
                break;
            case "LiveNoticeBoard"://公告
            case "LiveNoticeInform":
                // Notices and questions are stored by LiveRoomManage; the matching page is
                // refreshed and its tab dot lit.
                LiveRoomManage.getInstance().onRemotePub(namePub, ts, data);
                if (mClassRoomPage != null) {
                    mClassRoomPage.notifyDataSetChanged();
                    setRemindRedpointState(1, View.VISIBLE);
                }
                break;
            case "LiveQuestions"://问答
                LiveRoomManage.getInstance().onRemotePub(namePub, ts, data);
                if (mQuestionPage != null) {
                    mQuestionPage.notifyDataSetChanged();
                    setRemindRedpointState(3, View.VISIBLE);
                }
                break;
            case "LiveGivigGifts"://打赏礼物
                JSONObject mapdata = Tools.objectToJsonObject(data);
                if (mMessagePage != null) {
                    String giftTime = Tools.getTimeHHmm(ts);
                    String nickName = Tools.optString(mapdata, "nickname");
                    // num is parsed as an integer before the gift entry is added.
                    int num = Integer.parseInt((Tools.optString(mapdata, "num")));
                    RoomSession.messages.add(new MessageBean.MessageItemForGifts(giftTime, num, nickName));
                    mMessagePage.notifyDataSetChanged();
                }
                break;
            case "LiveLuckDraw"://抽奖开始
                // The lucky draw, draw result and roll call each dismiss the tools popup; in full
                // screen they switch to portrait, store the message and return, to be replayed
                // after the rotation.
                CHToolsPopupWindow.getInstance().dismiss();
                //返回竖屏状态
                if (mVideoController.isFullScreen()) {
                    setScreenPortrait();
                    //存在则加入消息队列
                    addHomeMessageToBuffer(id, namePub, ts, data, inList, fromID, ext);
                    return;
                }
                doLiveLuckDraw(data);
                break;
            case "LiveLuckDrawResult"://抽奖开奖
                CHToolsPopupWindow.getInstance().dismiss();
                if (mVideoController.isFullScreen()) {
                    setScreenPortrait();
                    //存在则加入消息队列
                    addHomeMessageToBuffer(id, namePub, ts, data, inList, fromID, ext);
                    return;
                }
                doLiveLuckDrawResult(data, ts);
                break;
            case "LiveCallRoll"://点名开始
                CHToolsPopupWindow.getInstance().dismiss();
                if (mVideoController.isFullScreen()) {
                    setScreenPortrait();
                    //存在则加入消息队列
                    addHomeMessageToBuffer(id, namePub, ts, data, inList, fromID, ext);
                    return;
                }
                doLiveCallRoll(ts, data, inList);
                break;
            case "VoteStart"://投票开始
                // Votes follow the same full-screen buffering, inside acceptSignalingVoteStart and
                // acceptSignalingVoteResult.
                CHToolsPopupWindow.getInstance().dismiss();
                acceptSignalingVoteStart(id, namePub, ts, data, inList, fromID, extJsonOjbect);
                break;
            case "PublicVoteResult"://投票结果
                CHToolsPopupWindow.getInstance().dismiss();
                acceptSignalingVoteResult(id, namePub, ts, data, inList, fromID, extJsonOjbect);
                break;
            case "LiveAllNoChatSpeaking"://全员禁言
                // Mode 1 is used for the room-wide chat ban; a ban on one user in onSetProperty
                // uses mode 2.
                mMessagePage.setChatState(true, 1);
                break;
            case "Notice_ChangeMediaLine"://弱网更新mediaLine
                CHToolsPopupWindow.getInstance().dismiss();
                showNetWork();
                break;
            case "Server_Sort_Result"://取值等待数
                // Only the reply to the last raise-hand message is used; results for older or
                // unknown ids are dropped.
                if (mHandMsgId != null && id.equals("Server_" + mHandMsgId)) {
                    if (mVideoController != null) {
                        mVideoController.acceptSortResult(extJsonOjbect, studentNums);
                    }
                }
                break;
            case "RaiseHandStart"://举手开始
                acceptRaiseHandStart(id);
                break;
            case "Barrage": //直播间弹幕
                if (mVideoController != null) {
                    // Turns danmu on; onDelMsg turns it off for the same message name.
                    mVideoController.openDanmu(true, true);
                }
                break;
            case "LocalMovieStateChanged":
                JSONObject data1 = Tools.objectToJsonObject(data);
                acceptLocalMovieStateChanged(data1);
                break;
        }
    }

    private void acceptRaiseHandStart(String id) {
        // The id is saved before the result is sent, so a later Server_Sort_Result can be matched
        // to it.
        mHandMsgId = id;
        SendingSignalling.getInstance().saveMessageId(id);
        SendingSignalling.getInstance().sendRaiseHandResult(true);
        if (mVideoController != null) {
            mVideoController.setHandView();
        }
    }

    @Override
    public void onDelMsg(String id, String namePub, long ts) {
        super.onDelMsg(id, namePub, ts);
        switch (namePub) {
            case "LiveLuckDraw"://删除抽奖
                LuckDrawPopupWindow.getInstance().dismiss();
                break;
            case "LiveCallRoll"://删除点名
                TimerPopupWindow.getInstance().closePupWindow();
                break;
            case "LiveAllNoChatSpeaking"://删除全员禁言
                mMessagePage.setChatState(false, 1);
                break;
            case "VoteStart"://删除投票
                removeVote();
                break;
            case "ClassBegin"://下课信令
                // Removing ClassBegin means the class has ended, so the room is left.
                CHRoomInterface.getInstance().leaveRoom();
                break;
            case "Barrage": //直播间弹幕
                if (mVideoController != null) {
                    mVideoController.openDanmu(false, false);
                }
                break;
            case "LocalMovieStateChanged":
                acceptDelLocalMovieStateChanged(id);
                break;
        }
    }

    private void acceptLocalMovieStateChanged(JSONObject data) {
        // Stores the parsed attributes under the stream id, replacing any earlier entry for that
        // stream.
        String streamId = Tools.optString(data, "streamId");//音/视频流ID
        String attributes = Tools.optString(data, "attributes");
        HashMap<String, Object> map = Tools.stringToHashMap(attributes);
        mLocalMovieMap.put(streamId, map);
    }

    private void acceptDelLocalMovieStateChanged(String id) {

    }

    /**
     * 接受信令开始上课
     */
    private void acceptSignalingClassBegin() {
        // Each page is updated only if it still exists, since onLeaveChannel sets the page fields
        // to null.
        if (mQuestionPage != null) {
            mQuestionPage.updateViewState();
        }
        if (mMessagePage != null) {
            mMessagePage.updateViewState(false);
        }
        if (mDocPage != null) {
            mDocPage.stopWarmVideo();
        }
    }

    private void changerPublihState(RoomUser roomUser) {
        // Publish state 1 makes sure the user has a tile; publish state 0 removes it. Other values
        // only update the controller.
        if (roomUser.publishstate == 1) {//1代表开始发布
            if (!mMicStuMap.containsKey(roomUser.peerId)) {
                addVideoView(roomUser);
            }

            CHVideoView videoView = getMicStu(roomUser.peerId);
            RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
            if (videoView != null && mySelf != null) {
                // The local user's tile plays the local camera, using the first camera id as its
                // source; other users show the no-video placeholder until
                // onRemoteVideoStateChanged starts their stream.
                if (roomUser.peerId.equals(mySelf.peerId)) {//如果是自己，则本地展示视频
                    videoView.setPeerId(roomUser.peerId);
                    if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
                        String streamId = roomUser.mCameraIds.get(0);
                        videoView.setSourceId(streamId);
                    }

                    videoView.hidePlaceHolder();
                    videoView.hideLoadData();
                    videoView.playLocalVideo();
                } else {
                    videoView.showLiveNoVideo();
                }
            }

            // Applies the failure and network state after the tile is set up, so it overrides the
            // uncovered view.
            changeVideoItemState(roomUser, videoView);
        } else if (roomUser.publishstate == 0) {//移除视频
            removeVideoView(roomUser);
            changeVideoItemState(roomUser, null);
        }
        if (mVideoController != null) {
            // The controller receives every publish state change, including users without a tile.
            mVideoController.upDate(roomUser);
        }
    }

    //投票开始
    private void acceptSignalingVoteStart(String id, String namePub, long ts, Object data, boolean inList, String fromID, JSONObject ext) {
        //进行数据处理
        try {
            // A vote with status isSetVoteInfo removes the current vote and stops. Data that is
            // not valid JSON is logged and handled as a normal vote start.
            JSONObject dataJson = new JSONObject((String) data);
            String status = Tools.optString(dataJson, "status");
            if ("isSetVoteInfo".equals(status)) {
                removeVote();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // In full screen the vote is stored and replayed after the switch to portrait, like the
        // other overlay messages.
        if (mVideoController.isFullScreen()) {
            //返回竖屏状态
            setScreenPortrait();
            //存在则加入消息队列
            addHomeMessageToBuffer(id, namePub, ts, data, inList, fromID, ext);
            return;
        }
        // Open popups on the chat and question pages are closed so the vote view is not hidden
        // behind them.
        if (mMessagePage != null) mMessagePage.dismissPopup();
        if (mQuestionPage != null) mQuestionPage.dismissPopup();
        // false opens the vote for answering; acceptSignalingVoteResult passes true to show the
        // results in the same view.
        doVoteStart((String) data, ts, false);
    }

    //投票结果

    private void acceptSignalingVoteResult(String id, String namePub, long ts, Object data, boolean inList, String fromID, JSONObject ext) {
        if (mVideoController.isFullScreen()) {
            //返回竖屏状态
            setScreenPortrait();
            //存在则加入消息队列
            addHomeMessageToBuffer(id, namePub, ts, data, inList, fromID, ext);
            return;
        }
        if (mMessagePage != null) mMessagePage.dismissPopup();
        if (mQuestionPage != null) mQuestionPage.dismissPopup();
        doVoteStart((String) data, ts, true);
    }

    /**
     * 点名
     *
     * @param ts
     * @param data
     * @param inList
     */
    private void doLiveCallRoll(long ts, String data, boolean inList) {
        // Any open vote is removed first, then the roll call popup is sized to the view pager.
        removeVote();
        TimerPopupWindow.getInstance().initPopupWindow(this, mViewPager.getWidth(),
                mViewPager.getHeight(), ts, data, inList);
    }

    /**
     * 中奖显示
     */
    private void doLiveLuckDrawResult(String data, long ts) {
        try {
            // Reads winners.winners as an array of objects with buddyname and buddyid; a
            // JSONException is logged and no popup is shown.
            JSONObject jsonObject = new JSONObject(data);
            List<String> data_array = new ArrayList<>();
            JSONObject winners = jsonObject.optJSONObject("winners");
            String time = Tools.getTimeMMddHHmm(ts);
            JSONArray array = winners.optJSONArray("winners");
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = (JSONObject) array.get(i);
                String buddyname = Tools.optString(ob, "buddyname");
                String buddyid = Tools.optString(ob, "buddyid");
                data_array.add(buddyname);
                // When the local user is a winner, a notice is added to the room page and its tab
                // dot is lit.
                if (CHRoomInterface.getInstance().getMySelf().peerId.equals(buddyid)) {
                    String content = getResources().getString(R.string.luck_inform);
                    ListRoomItemBean.NoticeItemBean inform = new ListRoomItemBean.NoticeItemBean("LiveNoticeInform", content, Tools.getTimeHHmm(ts));
                    LiveRoomManage.mRoomNotice.add(inform);
                    if (mClassRoomPage != null) {
                        mClassRoomPage.notifyDataSetChanged();
                        setRemindRedpointState(1, View.VISIBLE);
                    }
                }
            }
            removeVote();
            // The popup lists every winner name with the time formatted from ts, sized to the live
            // container.
            LuckDrawPopupWindow.getInstance().showLuckDrawDatas(PseudoLiveActivity.this, mLive.getWidth(), mLive.getHeight(), data_array, time);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始抽奖
     */
    private void doLiveLuckDraw(String data) {
        try {
            JSONObject dataJson = new JSONObject(data);
            String luckyState = Tools.optString(dataJson, "luckyState");
            // Only the "pub" lucky state shows the drawing popup; other states are ignored.
            if ("pub".equals(luckyState)) {
                removeVote();
                LuckDrawPopupWindow.getInstance().showLucking(PseudoLiveActivity.this, mViewPager.getWidth(), mViewPager.getHeight());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进行投票
     */
    private void doVoteStart(String data, long state, boolean isResult) {
        // The vote view is created once and reused until removeVote or the back key drops it.
        if (mVoteView == null) {
            mVoteView = new VoteView(PseudoLiveActivity.this);
        }
        mVoteView.setDatas(mLive, data, state, isResult);
        // Removing before adding avoids the exception Android throws when a view that already has
        // a parent is added again, and brings the view to the top.
        mLive.removeView(mVoteView);
        mLive.addView(mVoteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 删除投票
     */
    private void removeVote() {
        // A vote view that is not shown is kept.
        if (mVoteView != null && mVoteView.isShow()) {
            mLive.removeView(mVoteView);
            mVoteView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback and tiles are released and room callbacks stopped when the activity is
        // destroyed.
        releaseResources();
        CHRoomInterface.getInstance().registerRoomObserver(null);
        if (mVideoView != null) {
            mVideoView = null;
        }
    }

    //释放资源
    private void releaseResources() {
        // Clears the raise-hand state, so a sort result that arrives later no longer matches a
        // current request.
        studentNums = 0;
        mHandMsgId = "";
        mVideoController.release();
        if (mVideoView != null) {
            mVideoView.unPlayRemoteVideo(mVideoView.getStreamId());
        }
        if (mMicStuMap != null && mLlMicStu != null) {
            Set<String> keySet = mMicStuMap.keySet();
            // Each tile's playback is stopped with its own peerId before all tiles are removed
            // from the strip and the map.
            for (String peerId : keySet) {
                CHVideoView videoView = mMicStuMap.get(peerId);
                if (videoView != null) {
                    videoView.unPlayVideo(peerId);
                }
            }
            mLlMicStu.removeAllViews();
            mMicStuMap.clear();
        }
        // Popup singletons and room data are reset so the next join starts empty.
        TimerPopupWindow.getInstance().closePupWindow();
        TimerPopupWindow.getInstance().resetInstance();
        LuckDrawPopupWindow.getInstance().resetInstance();
        LiveRoomManage.getInstance().reset();
    }

    @Override
    public void onChatListImageClick(String bigImgUrl) {
        // The full-screen image view is created on the first click and reused for later images.
        if (mFullScreenImageView == null) {
            mFullScreenImageView = new FullScreenImageView(PseudoLiveActivity.this, mLive);
        }
        mFullScreenImageView.show(bigImgUrl);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Arriving on a page clears its red point, then its title is marked as selected.
        setRemindRedpointState(position, View.GONE);
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onJoinChannelSuccess() {
        //隐藏loading
        mLoadingView.hide();
        if (mMessagePage != null) {
            if (RoomControler.isPreClassInteraction()) {
                mMessagePage.updateViewState(false);
            }
        }
    }

    @Override
    public void close() {
        // In full screen, close returns to portrait; otherwise it asks whether to leave.
        if (mVideoController.isFullScreen()) {
            setScreenPortrait();
        } else {
            DialogTool.signOutLiveDialog(PseudoLiveActivity.this);
        }
    }

    @Override
    public void fullScreen(boolean show) {
        // true switches to landscape full screen, false back to portrait.
        if (show) {
            setScreenLandscape();
        } else {
            setScreenPortrait();
        }
    }

    @Override
    public void exitFullScreen(boolean isShowPage, String fileId) {

    }
}
