/*
 * Runs the portrait live-class screen: a main video view for the role 0 user, a row of up to four
 * extra video tiles, and a four-tab pager of document, room, chat and question pages. Room
 * callbacks arrive through the BaseActivityCH overrides. User joins, property changes and stream
 * events update mMicStuMap and the video views, while onPubMsg dispatches published messages by
 * name to popups, vote overlays and tab red points. Events that open overlays while the controller
 * is full screen first return to portrait and are buffered in mHomeMessageBuffer, then replayed
 * from onConfigurationChanged. releaseResources clears the shared tile map and popup singletons
 * and runs on connection loss, reconnect, leave and destroy.
 */
package com.daldatia.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live room activity
 */
public class LiveActivity extends BaseActivityCH implements LiveMessagesAdapter.OnChatListImageClickListener,
        ViewPager.OnPageChangeListener, VideoControllerView.OnVideoControllerListener, OnCHVideoListener {

    /**
     * Root frame for views added at runtime: the vote overlay, the full-screen image view and the
     * message page's root. Its size also bounds the lucky-draw result popup.
     */
    private FrameLayout mLive;
    /**
     * mVideoArea holds the main video and the student row and is resized on orientation changes;
     * mDocArea holds the tabs and pager and is hidden in landscape.
     */
    private RelativeLayout mVideoArea, mDocArea;
    private VideoControllerView mVideoController;
    private DocPageFragment mDocPage;
    private LivePageFragemnt mClassRoomPage;
    private MessagePageFragment mMessagePage;
    private QuestionPageFragment mQuestionPage;
    private CHViewPager mViewPager;
    /**
     * Created lazily by doVoteStart and set back to null whenever it is removed. A non-null value
     * does not by itself mean the overlay is on screen, so callers also check isShow.
     */
    private VoteView mVoteView;
    private FullScreenImageView mFullScreenImageView;
    private TabLayout mTabLayout;
    private List<String> mTabs = new ArrayList<>();
    /**
     * Published messages that arrived while full screen, each kept as the seven onPubMsg arguments
     * in order and replayed once the configuration turns portrait. Both the writer and the replay
     * loop lock RoomSession.class.
     */
    private List<RoomCacheMessage> mHomeMessageBuffer = Collections.synchronizedList(new ArrayList<RoomCacheMessage>());
    /**
     * Gap in pixels between student tiles, set to 2dp in initUI; it is used for both the row width
     * and the width of each tile.
     */
    private int MIC_MARGIN = 0;
    private CHVideoView mVideoView;

    private int mStudentNums;
    /**
     * Id of the latest RaiseHandStart message; a Server_Sort_Result is only accepted when its id
     * is this value with a Server_ prefix.
     */
    private String mHandMsgId;
    private CHLoading mLoadingView;
    private GestureViewBinder mBinder;
    /**
     * Tiles keyed by peer id. addYSVideoView caps the map at four entries and never adds role 0
     * users, and each entry is also a child of mLlMicStu.
     */
    private Map<String, CHVideoView> mMicStuMap = new HashMap<>();
    /**
     * Peer id of the most recent role 0 user to join, used to restore that user's camera on the
     * main view after a shared screen stops.
     */
    private String mCurPeerId;
    private LinearLayout mLlMicStu;

    @Override
    public int setLayoutResourceID() {
        return R.layout.activity_live_ch;
    }

    @Override
    public void initUI() {
        StatusBarUtils.setColor(this, getResources().getColor(R.color.wangxiao_bg));

        // Titles in pager order. Indexes 0 to 3 map to the document, room, chat and question
        // fragments, and the red-point calls use these indexes: 1 for room, 2 for chat and 3 for
        // questions.
        mTabs.add(getString(R.string.file));
        mTabs.add(getString(R.string.room));
        mTabs.add(getString(R.string.chat));
        mTabs.add(getString(R.string.inquiry));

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
        // The main view starts in the same state that onUserLeft restores when the role 0 user
        // leaves.
        mVideoView.showLiveNoAdmin();
        mVideoView.setVideoMode(true);
        mVideoView.hideLoadData();

        // Order matters: mTabs must already hold the titles the adapter receives, tabs only exist
        // after setupWithViewPager links the TabLayout, and mMessagePage is assigned inside
        // setupWithViewPager before setRootView uses it.
        setupWithViewPager();
        addTabToTabLayout();
        bindListener();
        //Message binding layer
        mMessagePage.setRootView(mLive);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
        // The height follows the width and the base-class ratio. With mWid 1080 and ratios 9 and
        // 16, 1080 * 9 = 9720 and 9720 / 16 = 607 after integer division.
        params.height = mWid * wHidRatio / mWidRatio;
        mVideoArea.setLayoutParams(params);

        // Sizes the student row now so that tiles added later can read its height and width.
        layoutMicStu();

        // Attaches gesture handling to the main video inside the video area. Later stream switches
        // call mBinder.reset(), and every use checks for null.
        mBinder = GestureViewBinder.bind(this, mVideoArea, mVideoView);
        if (mBinder != null) {
            mBinder.setFullGroup(true);
        }
    }

    private void bindListener() {
        // Registers this activity for page changes and for the controller's close and full-screen
        // callbacks, and gives the tools popup singleton this activity as its context.
        mViewPager.addOnPageChangeListener(this);
        mVideoController.setOnVideoControllerListener(this);
        CHToolsPopupWindow.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The loading view is only shown here when RoomSession reports the user is not yet in the
        // room; onJoinChannelSuccess hides it.
        if (!RoomSession.isInRoom) {
            mLoadingView.show();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        // Tears down all streams and tiles first, then covers the screen with the loading view,
        // which onJoinChannelSuccess hides again.
        releaseResources();
        mLoadingView.show();
    }

    private void addYSVideoView(RoomUser roomUser) {
        final String peerId = roomUser.peerId;
        // Rejects a fifth tile, a peer that already has one, and role 0 users, who use the main
        // view instead. Callers must therefore re-read the tile with getMicStu, which returns null
        // when this method refused it.
        if (mMicStuMap.size() >= 4 || mMicStuMap.containsKey(peerId) || roomUser.role == 0) {
            return;
        }
        // The layout pass is posted, so it runs after this method has put the new tile in
        // mMicStuMap and counts it. For example, adding the third tile makes the posted pass see
        // three tiles and shrink the main view.
        doLayoutVideoVideo();

        final CHVideoView videoView = new CHVideoView(this);
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        videoView.hideGift();
        if (mVideoView != null) {
            mVideoView.hideLoadData();
        }

        videoView.setName(roomUser.nickName);
        videoView.setPenVisibility(View.GONE);
        videoView.setPeerId(peerId);
        // New tiles go in at index 0, so the newest tile comes first in the row and older ones
        // shift toward the end.
        mLlMicStu.addView(videoView, 0);
        mMicStuMap.put(peerId, videoView);
        // Only a click on the local user's own tile opens the tools popup's transform view; clicks
        // on other tiles do nothing.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current video object is your own
                if (roomUser.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId)) {
                    CHToolsPopupWindow.getInstance().showStuTransformView(videoView, false);
                }
            }
        });
        // Each tile takes a quarter of the row after three gaps; with a 1068 px row and a 6 px
        // margin that is (1068 - 18) / 4 = 262 px. The right margin is only added once a second
        // tile exists, because new tiles go in on the left and the gap separates them from the
        // tile to their right.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.mVideoView.getLayoutParams();
        params.height = mLlMicStu.getHeight();
        params.width = (mLlMicStu.getWidth() - MIC_MARGIN * 3) / 4;
        if (mMicStuMap.size() > 1) {
            params.rightMargin = MIC_MARGIN;
        }
        videoView.mVideoView.setLayoutParams(params);
    }

    private void removeYSVideoView(RoomUser roomUser) {
        final String peerId = roomUser.peerId;
        // Peers with no tile and role 0 users return without change. A tile's video is stopped
        // before the tile is detached, and the posted layout pass then sees the smaller count.
        if (!mMicStuMap.containsKey(peerId)) {
            return;
        }
        if (roomUser.role == 0) {
            return;
        }
        CHVideoView videoView = mMicStuMap.get(peerId);
        if (videoView == null) {
            return;
        }
        videoView.unPlayVideo(roomUser.peerId);
        mLlMicStu.removeView(videoView);
        mMicStuMap.remove(peerId);
        doLayoutVideoVideo();
    }

    /**
     * Null means the peer has no tile, either because it never published or because addYSVideoView
     * refused it.
     */
    private CHVideoView getMicStu(String peerId) {
        if (!mMicStuMap.containsKey(peerId)) {
            return null;
        }
        return mMicStuMap.get(peerId);
    }

    private void doLayoutVideoVideo() {
        // Dismisses the tools popup first, then defers the work with post so the heights read
        // below come from a finished layout and the tile map already holds the latest change.
        if (mVideoArea == null || mLlMicStu == null || mVideoView == null) {
            return;
        }
        CHToolsPopupWindow.getInstance().dismiss();
        mVideoArea.post(new Runnable() {
            @Override
            public void run() {
                int videoAreaHeight, videoAreaWidth;
                // -1 is MATCH_PARENT, so with two or fewer tiles the main view fills the area and
                // the row aligns to the right edge.
                int height = -1, width = -1;
                final RelativeLayout.LayoutParams micParams = (RelativeLayout.LayoutParams) mLlMicStu.getLayoutParams();
                // With more than two students the main video shrinks and the student row is centered
                if (mMicStuMap.size() > 2) {
                    // Example: a 607 px area, a 149 px row and a 6 px bottom margin leave 607 -
                    // 149 - 12 = 446 px for the main view, and ratios 16 and 9 give a width of 446
                    // * 16 / 9 = 792.
                    videoAreaHeight = mVideoArea.getHeight() - micParams.height - 2 * micParams.bottomMargin;
                    videoAreaWidth = videoAreaHeight * mWidRatio / wHidRatio;
                    height = videoAreaHeight;
                    width = videoAreaWidth;
                    mLlMicStu.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Both branches toggle the same pair of rules, so each removes the other's
                    // rule before adding its own and the two alignments are never set together.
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

    /**
     * Size the row of student videos
     */
    private void layoutMicStu() {
        // The row width leaves one margin at each side, and the height matches one tile's width at
        // the video ratio. With mWid 1080 and a 6 px margin, (1080 - 18) / 4 = 265 and 265 * 9 /
        // 16 = 149 px for ratios 9 and 16; the division by four happens before the ratio.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlMicStu.getLayoutParams();
        params.width = mWid - 2 * MIC_MARGIN;
        params.height = (mWid - 3 * MIC_MARGIN) / 4 * wHidRatio / mWidRatio;
        mLlMicStu.setLayoutParams(params);
    }

    /**
     * Highlight the selected tab title
     */
    private void selectTab(int position) {
        // Marks only the title at the given index as selected. Tabs without a custom view are
        // skipped.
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
            text.setSelected(i == position);
        }
    }

    /**
     * Add tab label bar
     */
    private void addTabToTabLayout() {
        // Runs after setupWithViewPager has created one tab per page. Each tab gets its own
        // inflated view, which holds the title and the red point that setRemindRedpointState
        // toggles.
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

    private void setRemindRedpointState(int tabIndex, int visibility) {
        // Indexes outside the tab list and tabs without custom views are ignored.
        if (mTabLayout == null || tabIndex < 0 || tabIndex >= mTabs.size()) {
            return;
        }
        TabLayout.Tab tab = mTabLayout.getTabAt(tabIndex);
        if (tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        if (customView == null) {
            return;
        }
        View redPoint = customView.findViewById(R.id.v_tab_redpoint);
        // A red point is only shown on a tab the user is not viewing and only hidden on the tab
        // being viewed. A chat message while page 2 is open shows nothing, and onPageSelected(2)
        // passes GONE while the current item equals 2, so the point clears.
        if (visibility == View.VISIBLE && mViewPager.getCurrentItem() != tabIndex ||
                visibility == View.GONE && mViewPager.getCurrentItem() == tabIndex) {
            redPoint.setVisibility(visibility);
        }
    }

    private void setupWithViewPager() {
        // Fragments are added in the same order as mTabs so the adapter pairs each title with its
        // page. The fields keep direct references for the callbacks.
        List<Fragment> mFragments = new ArrayList<>();
        mFragments.add(mDocPage = DocPageFragment.newInstance());
        mFragments.add(mClassRoomPage = LivePageFragemnt.newInstance());
        mFragments.add(mMessagePage = MessagePageFragment.newInstance());
        mFragments.add(mQuestionPage = QuestionPageFragment.newInstance());
        // DocPageFragment callback
        mDocPage.setListener(this);

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addTitlesAndFragments(mTabs, mFragments);

        mViewPager.setAdapter(adapter);
        // A limit of 4 with four pages keeps every fragment alive, so notifyDataSetChanged calls
        // reach pages that are not visible.
        mViewPager.setOffscreenPageLimit(4);
        //Interface linkage
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onUserJoined(RoomUser roomUser, boolean inListUse) {
        // Flags the chat tab for joins that are not role 4 and not part of the initial user list.
        // A role 0 join binds the main view to that peer and records it in mCurPeerId.
        if (roomUser.role != 4 && !inListUse) {
            setRemindRedpointState(2, View.VISIBLE);
        }
        if (roomUser.role == 0 && mVideoView != null) {
            mCurPeerId = roomUser.peerId;
            mVideoView.setPeerId(roomUser.peerId);
            mVideoView.showLiveTeacherJoinRoomState();
        }
        if (mMessagePage != null) {
            mMessagePage.notifyDataSetChanged();
        }
    }

    @Override
    public void onUserLeft(RoomUser roomUser) {
        // When the role 0 user leaves, the main view returns to its no-admin state and stops that
        // user's video; any other role only loses its tile if it has one. Role 4 departures do not
        // flag the chat tab.
        if (roomUser != null) {
            if (roomUser.role != 4) {
                setRemindRedpointState(2, View.VISIBLE);
            }
            if (roomUser.role == 0) {
                if (mVideoView != null) {
                    mVideoView.showLiveNoAdmin();
                    mVideoView.hideTeacherJoinRoomState();
                    mVideoView.unPlayVideo(roomUser.peerId);
                }
            } else {
                if (mMicStuMap.containsKey(roomUser.peerId)) {
                    removeYSVideoView(roomUser);
                }
            }
        }
        if (mMessagePage != null) {
            mMessagePage.notifyDataSetChanged();
        }
    }

    @Override
    public void onSetProperty(RoomUser roomUser, Map<String, Object> map, String fromId) {
        // Only non-empty changes for a known user are handled. Each changed key is dispatched on
        // its own, so one update can touch publishing, network, chat, mic and camera state.
        if (map == null || map.size() <= 0) {
            return;
        }
        if (roomUser == null) {
            return;
        }
        Set<Map.Entry<String, Object>> set = map.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            String attName = entry.getKey();
            if ("publishstate".equals(attName)) {
                changerPublihState(roomUser);
            } else if ("medialinebad".equals(attName)) {
                changeUserNetWork(roomUser, entry.getValue());
            } else if ("disablechat".equals(attName)) {
                if (roomUser.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId)) {
                    // The chat ban only applies when the change targets the local user. The value
                    // is cast to Boolean, and the second argument 2 differs from the 1 used for
                    // the room-wide LiveAllNoChatSpeaking signal.
                    mMessagePage.setChatState((Boolean) entry.getValue(), 2);
                }
            } else if ("mic".equals(attName)) {
                changerVideoMic(roomUser);
            } else if ("cameras".equals(attName)) {
                changeUserVideo(roomUser);
            }
        }
    }

    private void changerVideoMic(RoomUser roomUser) {
        // Only role 2 users with a tile are updated; a non-zero afail shows the failure status
        // instead of the mic level.
        if (roomUser.role == 2) {
            CHVideoView micStu = getMicStu(roomUser.peerId);
            if (micStu != null) {
                if (roomUser.mic.afail != 0) {
                    micStu.setAFailStatus(roomUser.mic.afail);
                } else {
                    micStu.onChangeMic(roomUser);
                }
            }
        }
    }

    private void changeUserVideo(RoomUser roomUser) {
        // Only the first camera id is consulted. While RoomSession.isShareScreen is set, the main
        // view is left unchanged. Otherwise vfail takes precedence, mute 0 clears the placeholders
        // and any other mute shows the no-video state. Student tiles get the same treatment.
        if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
            int vfail = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).vfail;
            int mute = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).mute;
            if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
                if (!RoomSession.isShareScreen) {
                    if (vfail != 0) {
                        mVideoView.setVFailStatus(vfail);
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
                CHVideoView micStu = getMicStu(roomUser.peerId);
                if (micStu != null) {
                    if (vfail != 0) {
                        micStu.setVFailStatus(vfail);
                    } else {
                        if (mute == 0) {
                            micStu.hideLoadData();
                            micStu.hidePlaceHolder();
                        } else {
                            micStu.showLiveNoVideo();
                        }
                    }
                }
            }
        }
    }

    private void changeUserNetWork(RoomUser roomUser, Object obj) {
        // Nothing happens when there are no tiles or this user has none. Tools.isTrue reads the
        // value to choose between showing and hiding the bad-network mark.
        if (mMicStuMap == null || mMicStuMap.size() <= 0) {
            return;
        }
        boolean isNet = Tools.isTrue(obj);
        if (mMicStuMap.containsKey(roomUser.peerId)) {
            RoomUser user = CHRoomInterface.getInstance().getMySelf();
            CHVideoView videoView = mMicStuMap.get(roomUser.peerId);
            if (videoView != null && user != null) {
                videoView.setNetBadVisibility(isNet ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onAudioVolumeIndication(String volumePeerId, int totalVolume) {
        // Volume only drives tiles, so unknown users, empty ids and role 0 users are ignored.
        RoomUser roomUser = CHRoomInterface.getInstance().getUser(volumePeerId);
        if (roomUser == null) {
            return;
        }
        if (TextUtils.isEmpty(volumePeerId)) {
            return;
        }
        if (roomUser.role == 0) {
            return;
        }

        CHVideoView micStu = getMicStu(volumePeerId);
        if (micStu == null) {
            return;
        }
        // Maps volume to three levels: 0 to 50 gives 1, 51 to 100 gives 2 and 101 to 255 gives 3.
        // For example, 80 gives level 2; values above 255 leave the tile unchanged.
        if (totalVolume <= 50) {
            micStu.setMicVolume(1);
        } else if (totalVolume <= 100) {
            micStu.setMicVolume(2);
        } else if (totalVolume <= 255) {
            micStu.setMicVolume(3);
        }
    }

    @Override
    public void onInjectStreamStatus(String uid, int mediaType, String sourceId, String streamId, int status, String attributes) {
        // Leaves full screen first. The attributes string is parsed to a map. Status 0 starts
        // playback, 4 stops it, and 9 and 10 pass true and false to the pause calls. Each goes to
        // the document page when RoomSession.isPublishMp4 is set and to the controller's audio bar
        // otherwise.
        if (mVideoController.isFullScreen()) {
            // Set vertical screen
            setScreenPortrait();
        }
        HashMap<String, Object> attrMap = Tools.stringToHashMap(attributes);
        if (status == 0) {
            if (RoomSession.isPublishMp4) {
                // fileid is passed as a string, or null when the attributes lack it; a true pause
                // attribute puts the newly started video straight into the paused state.
                mDocPage.playVideo(streamId, attrMap.get("fileid") == null ? null : String.valueOf(attrMap.get("fileid")));
                boolean pause = Tools.isTrue(attrMap.get("pause"));
                if (pause) {
                    mDocPage.setPauseState();
                }
            } else {
                mVideoController.showMp3(true);
            }
        } else if (status == 4) {
            mDocPage.stopVideo();
            mVideoController.showMp3(false);
        } else if (status == 9) {
            if (RoomSession.isPublishMp4) {
                mDocPage.pauseMedia(true);
            } else {
                mVideoController.pauseMp3(true);
            }
        } else if (status == 10) {
            if (RoomSession.isPublishMp4) {
                mDocPage.pauseMedia(false);
            } else {
                mVideoController.pauseMp3(false);
            }
        }
    }

    @Override
    public void onRemoteVideoStateChanged(String userId, int mediaType, String sourceId, String streamId, int state, int reason) {

        // Branches on mediaType: 6 swaps the main view between the shared screen and the camera, 3
        // handles camera streams for the main view and tiles, and 5 hands the stream to the
        // document page's movie fragment.
        if (mediaType == 6) {
            if (state == 0) {
                // When the screen stream stops, the main view goes back to the user in mCurPeerId.
                // If that user still has publishstate 1, its stored stream is replayed and
                // changeUserVideo reapplies mute and failure state; otherwise the no-video state
                // shows.
                unPlayScreen(streamId);
                RoomUser user = CHRoomInterface.getInstance().getUser(mCurPeerId);
                if (user == null) return;
                // Watch the video after cutting back
                if (user.publishstate == 1) {
                    mVideoView.setSurfaceViewVisibility(View.VISIBLE);
                    mVideoView.playRemoteVideo(mVideoView.getStreamId());
                    changeUserVideo(user);
                } else {
                    mVideoView.showLiveNoVideo();
                }
            } else if (state == 1) {
                // The camera stream is stopped on the main view before the screen stream is played
                // into it.
                if (mVideoView != null) {
                    mVideoView.unPlayRemoteVideo(mVideoView.getStreamId());
                }
                playScreen(streamId);
            }
        } else if (mediaType == 3) {
            RoomUser user = CHRoomInterface.getInstance().getUser(userId);
            if (user == null) return;
            if (state == 1) {
                // A role 0 camera only goes to the main view while no screen is shared. The
                // controller intercept is turned on and the gesture binder reset, as in
                // unPlayScreen.
                if (user.role == 0 && !RoomSession.isShareScreen) {
                    mVideoView.setSurfaceViewVisibility(View.VISIBLE);
                    mVideoView.setStreamId(streamId);
                    mVideoView.playRemoteVideo(mVideoView.getStreamId());
                    mVideoView.hideTeacherJoinRoomState();
                    mVideoController.setIntercept(true);
                    if (mBinder != null) {
                        mBinder.reset();
                    }
                } else if (user.role == 2 || user.role == 1) {
                    if (!mMicStuMap.containsKey(user.peerId)) {
                        addYSVideoView(user);
                    }
                    CHVideoView micStu = getMicStu(user.peerId);
                    if (micStu == null) {
                        return;
                    }
                    micStu.setPeerId(userId);
                    micStu.setStreamId(streamId);
                    micStu.playRemoteVideo(micStu.getStreamId());
                }
            } else if (state == 0) {
                // Only a ROLE_TYPE_TEACHER stream is stopped here; tiles are removed through
                // publishstate changes or onUserLeft instead.
                if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
                    mVideoView.unPlayRemoteVideo(mVideoView.getStreamId());
                }
            }
        } else if (mediaType == 5) {
            // Stopping removes the movie fragment and stops the remote stream through the room
            // interface; starting lets the document page prepare the fragment for the stream.
            if (state == 0) {
                mDocPage.removeMovieFragment();
                CHRoomInterface.getInstance().stopPlayRemoteVideo(streamId);
            } else if (state == 1) {
                mDocPage.readyForMovieFragment(streamId);
            }
        }
    }

    @Override
    public void onFirstRemoteVideoFrame(String uid, int mediaType, String sourceId, String streamId, int width, int height) {
        // The first frame of a camera stream clears the loading and placeholder on every view
        // bound to that stream id, main view and tiles alike. For mediaType 4 it only ends the
        // document page's video loading.
        if (mediaType == 3) {
            if (streamId.equals(mVideoView.getStreamId())) {
                mVideoView.hideLoadData();
                mVideoView.hidePlaceHolder();
            }
            for (CHVideoView value : mMicStuMap.values()) {
                if (streamId.equals(value.getStreamId())) {
                    value.hideLoadData();
                    value.hidePlaceHolder();
                }
            }
        } else if (mediaType == 4) {
            if (mDocPage != null) {
                mDocPage.hideMp4Loading();
            }
        }
    }

    @Override
    public void onFirstLocalVideoFrame(String sourceId, int width, int height) {
        // The local camera's first frame clears the loading state of the tile whose peer id is the
        // local user's, which changerPublihState set earlier.
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }
        for (CHVideoView value : mMicStuMap.values()) {
            if (mySelf.peerId.equals(value.getPeerId())) {
                value.hideLoadData();
                value.hidePlaceHolder();
            }
        }
    }

    @Override
    public void onMovieStateChanged(String mediaFile, int movieState, int movieError) {
        // The base class handles the change first. The change is then forwarded to the document
        // page while it exists, since onLeaveChannel sets it to null.
        super.onMovieStateChanged(mediaFile, movieState, movieError);
        if (mDocPage != null) {
            mDocPage.onMovieStateChanged(mediaFile, movieState, movieError);
        }
    }

    /**
     * Show screen sharing
     */
    private void playScreen(String streamId) {
        // Plays the shared screen into the main view and turns the controller intercept off;
        // unPlayScreen turns it back on.
        if (mVideoView != null) {
            mVideoView.setSurfaceViewVisibility(View.VISIBLE);
            mVideoView.playRemoteVideo(streamId, 2);
            mVideoView.hidePlaceHolder();
        }
        mVideoController.setIntercept(false);
    }

    /**
     * Stop screen sharing
     */
    private void unPlayScreen(String streamId) {
        // Hides the main surface after stopping the stream. The restore branch in
        // onRemoteVideoStateChanged makes it visible again only when the camera is still
        // published.
        mVideoView.unPlayRemoteVideo(streamId);
        mVideoView.setSurfaceViewVisibility(View.GONE);
        mVideoController.setIntercept(true);
        if (mBinder != null) {
            mBinder.reset();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Buffered messages are only replayed once the device is portrait again. By then
        // setScreenPortrait has cleared the controller's full-screen flag, so each replayed
        // onPubMsg takes its non-full-screen branch and shows its overlay. The list is cleared
        // after the loop so each message is replayed once.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mHomeMessageBuffer != null && mHomeMessageBuffer.size() > 0) {
                synchronized (RoomSession.class) {
                    for (RoomCacheMessage roomCacheMessage : mHomeMessageBuffer) {
                        Object[] objects = roomCacheMessage.getObjects();
                        // Indexes follow the order used when buffering: id, name, timestamp, data,
                        // inList flag, sender id and extra data. The timestamp was boxed to Long
                        // when buffered.
                        onPubMsg((String) objects[0], (String) objects[1], (Long) objects[2], (String) objects[3], (Boolean) objects[4], (String) objects[5], (String) objects[6]);
                    }
                    mHomeMessageBuffer.clear();
                }
            }
        }
        // Re-runs the posted tile layout for every orientation change, since the video area's
        // height changes.
        doLayoutVideoVideo();
    }

    /**
     * Applies a user's current properties to a tile: a low-version state for remote non-role-0
     * users below Android M, the bad-network mark, the mic level or audio failure, and any failure
     * on the first camera. A null tile, as passed after removal, returns at once.
     */
    private void changeVideoItemState(RoomUser roomUser, CHVideoView videoItem) {
        if (videoItem == null) {
            return;
        }
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && !roomUser.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId) && roomUser.role != 0) {
            videoItem.showLowVersionState();
        }
        if (roomUser.properties != null) {

            if (roomUser.properties.containsKey("medialinebad")) {
                boolean isNet = Tools.isTrue(roomUser.properties.get("medialinebad"));
                if (videoItem != null) {
                    videoItem.setNetBadVisibility(isNet ? View.VISIBLE : View.GONE);
                }
            }
        }
        if (roomUser.mic != null) {
            if (roomUser.mic.afail == 0) {
                videoItem.onChangeMic(roomUser);
            } else {
                videoItem.setAFailStatus(roomUser.mic.afail);
            }
        }
        if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
            // Only a non-zero vfail changes the tile; otherwise the first-frame callbacks clear
            // the placeholder.
            int status = roomUser.getCameraInfo(roomUser.mCameraIds.get(0)).vfail;
            if (status != 0) {
                videoItem.hideLoadData();
                videoItem.setVFailStatus(status);
            }
        }
    }

    /**
     * Full screen callback
     *
     * @param fullScreen Is it full screen
     */
    @Override
    public void switchFullscreen(boolean fullScreen) {
        // Going full screen hides every video surface, the tile row, the video area and the tab
        // strip and disables pager swiping; leaving restores them. The window flag and orientation
        // are set to match.
        mViewPager.setScroll(!fullScreen);
        mVideoView.setSurfaceViewVisibility(fullScreen ? View.GONE : View.VISIBLE);
        mVideoView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        for (int i = 0; i < mLlMicStu.getChildCount(); i++) {
            CHVideoView child = (CHVideoView) mLlMicStu.getChildAt(i);
            child.setSurfaceViewVisibility(fullScreen ? View.GONE : View.VISIBLE);
        }
        mLlMicStu.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        mVideoArea.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        mTabLayout.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        LinearLayout.LayoutParams paramsVideo = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
        // A zero height collapses the video area while full screen; leaving restores the
        // ratio-based height that initUI used.
        paramsVideo.height = fullScreen ? 0 : mWid * wHidRatio / mWidRatio;
        mVideoArea.setLayoutParams(paramsVideo);

        LinearLayout.LayoutParams viewPagerLayoutParams = (LinearLayout.LayoutParams) mDocArea.getLayoutParams();
        // -1 is MATCH_PARENT, so the document area spans the width in both states.
        viewPagerLayoutParams.width = -1;
        mDocArea.setLayoutParams(viewPagerLayoutParams);

        setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * SET UP VERTICAL SCREEN
     */
    private void setScreenPortrait() {
        // Set vertical screen
        mVideoController.setFullScreen(false);
        // Reverses setScreenLandscape: shows the document area, drops the full-screen flag and
        // restores the portrait height from the ratio, for example 607 px for a 1080 px width with
        // ratios 9 and 16. Many events call this before buffering themselves.
        mDocArea.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
        params.height = mWid * wHidRatio / mWidRatio;
        params.width = mWid;
        mVideoArea.setLayoutParams(params);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Move the full screen control back to the original playpointer
        AnimationUtil.getInstance(this).movePosition(mVideoArea, mDocArea);
    }

    /**
     * Setting horizontal screens
     */
    private void setScreenLandscape() {
        // Set horizontal screen
        mVideoController.setFullScreen(true);
        // In landscape the area height is set to mWid and the width follows the ratio; with mWid
        // 1080 and ratios 16 and 9 the width is 1080 * 16 / 9 = 1920.
        mDocArea.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoArea.getLayoutParams();
        params.height = mWid;
        params.width = params.height * mWidRatio / wHidRatio;
        params.gravity = Gravity.CENTER;
        mVideoArea.setLayoutParams(params);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Move the full screen control to full screen
        AnimationUtil.getInstance(this).recoveryPosition(mVideoArea, mDocArea);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and handled in priority order: an open vote overlay, then the
        // chat view, then full screen. Only when none applies does the sign-out dialog appear.
        // Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLive != null && mVoteView != null) {
                if (mVoteView.isShow()) {
                    mLive.removeView(mVoteView);
                    mVoteView = null;
                    return true;
                }
            }
            if (mMessagePage != null && mMessagePage.isChatShow()) {
                mMessagePage.removeChatView();
                return true;
            }
            if (mVideoController != null && mVideoController.isFullScreen()) {
                // Set vertical screen
                setScreenPortrait();
                return true;
            }
            DialogTool.signOutLiveDialog(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onLeaveChannel() {
        // Tears down in order: streams and tiles, the whiteboard, the room observer, the warm-up
        // video, the fragment references, local media, and finally the room interface before
        // finishing. Later callbacks that check the fragment fields for null then skip them.
        releaseResources();
        GardaVexWhiteBoardKit.getInstance().destroyInstance();
        CHRoomInterface.getInstance().registerRoomObserver(null);
        if (mDocPage != null) {
            mDocPage.stopWarmVideo();
            mDocPage = null;
        }
        mClassRoomPage = null;
        mMessagePage = null;
        mQuestionPage = null;
        CHRoomInterface.getInstance().enableLocalVideo("", false);
        CHRoomInterface.getInstance().enableLocalAudio(false);
        CHRoomInterface.getInstance().destroy();
        finish();
    }

    @Override
    public void onChatMessageArrival(RoomUser roomUser, String msg, String extraData) {

        // A null message is dropped. Everything else comes from extraData, parsed as JSON: time,
        // type, sender nickname, role, sender id and the private-chat target.
        if (msg == null) {
            return;
        }

        JSONObject jsonObject = Tools.objectToJsonObject(extraData);
        String time = Tools.optString(jsonObject, "time");
        String msgtype = Tools.optString(jsonObject, "msgtype");
        String nickname = Tools.optString(jsonObject, "nickname");
        int role = jsonObject.optInt("role");
        JSONObject sender = jsonObject.optJSONObject("sender");

        String peerId = "";
        if (sender != null) {
            peerId = Tools.optString(sender, "id");
        }
        // Private chat
        String toUserNickname = Tools.optString(jsonObject, "toUserNickname");
        // Private chat
        String toUserID = Tools.optString(jsonObject, "toUserID");

        RoomUser self = CHRoomInterface.getInstance().getMySelf();
        if (self == null) {
            return;
        }

        // An image message carries a file name that must split into exactly two parts at the dot.
        // -1 is inserted before the extension, so a.png becomes a-1.png, and RoomVariable.protocol
        // and host are put in front. Names with no dot or several dots are not added to any list.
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
            // Text message, public or private
            boolean isPrivateChat = false;
            // An empty toUserID marks a public message: it becomes the controller's current
            // message, its target nickname is cleared and it feeds the danmu. A non-empty toUserID
            // marks a private chat, which skips the danmu.
            if (TextUtils.isEmpty(toUserID)) {
                mVideoController.setmCurrentMessage(msg);
                toUserNickname = null;
            } else {
                isPrivateChat = true;
            }
            MessageBean messageBean;
            // A message whose sender id equals the local peer id is stored as a self message under
            // the local nickname. Messages from other role 0 senders also go to adminMessages.
            // Every text message ends up in RoomSession.messages.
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
            if (!isPrivateChat) {
                mVideoController.addDanmu();
            }
        }

        // The chat tab's red point is set even for images that were not stored, unless the chat
        // tab is already open.
        if (mMessagePage != null) {
            mMessagePage.notifyDataSetChanged();
            setRemindRedpointState(2, View.VISIBLE);
        }
    }

    /**
     * Room connecting status
     *
     * @param state Room and server connection status
     */
    @Override
    public void onConnectionStateChanged(int state) {
        // Reconnecting shows the reconnect state and releases all streams and tiles; a failed
        // connection closes the activity. Other states do nothing.
        if (state == RtcEnginePlus.CONNECTION_STATE_RECONNECTING) {
            ShowOrHideReconnect(true);
            releaseResources();
        } else if (state == RtcEnginePlus.CONNECTION_STATE_FAILED) {
            finish();
        }
    }

    /**
     * Cache Home messages
     */
    private void addHomeMessageToBuffer(Object... objects) {
        // Stores the varargs as one entry. Callers must pass them in onPubMsg parameter order,
        // because the replay casts them by index.
        synchronized (RoomSession.class) {
            if (mHomeMessageBuffer != null) {
                RoomCacheMessage roomCacheMessage = new RoomCacheMessage();
                roomCacheMessage.setObjects(objects);
                mHomeMessageBuffer.add(roomCacheMessage);
            }
        }
    }

    @Override
    public void onPubMsg(String id, String namePub, long pubMsgTS, String dataPub, boolean inListPub, String fromID, String extraDataMsg) {
        // Dispatches each published message by name and ignores unknown names. Notice and question
        // messages update LiveRoomManage and flag tab 1 or 3. Draw, roll-call and vote messages
        // dismiss the tools popup and, when full screen, return to portrait and buffer themselves
        // for replay.
        switch (namePub) {
            case "ClassBegin":
                acceptSignalingClassBegin();
                break;
            case "LiveNoticeBoard":
            case "LiveNoticeInform":
                LiveRoomManage.getInstance().onRemotePub(namePub, pubMsgTS, dataPub);
                if (mClassRoomPage != null) {
                    mClassRoomPage.notifyDataSetChanged();
                    setRemindRedpointState(1, View.VISIBLE);
                }
                break;
            case "LiveQuestions":
                LiveRoomManage.getInstance().onRemotePub(namePub, pubMsgTS, dataPub);
                if (mQuestionPage != null) {
                    mQuestionPage.notifyDataSetChanged();
                    setRemindRedpointState(3, View.VISIBLE);
                }
                break;
            case "LiveGivigGifts":
                // Gift messages are only added when the chat page exists. num is parsed as an
                // integer from the data, and the time is formatted by Tools.getTimeHHmm.
                JSONObject mapdata = Tools.objectToJsonObject(dataPub);
                if (mMessagePage != null) {
                    String time = Tools.getTimeHHmm(pubMsgTS);
                    String nickname = Tools.optString(mapdata, "nickname");
                    int num = Integer.parseInt(Tools.optString(mapdata, "num"));
                    RoomSession.messages.add(new MessageBean.MessageItemForGifts(time, num, nickname));
                    mMessagePage.notifyDataSetChanged();
                }
                break;
            case "LiveLuckDraw":
                CHToolsPopupWindow.getInstance().dismiss();
                if (mVideoController.isFullScreen()) {
                    setScreenPortrait();
                    addHomeMessageToBuffer(id, namePub, pubMsgTS, dataPub, inListPub, fromID, extraDataMsg);
                } else {
                    doLiveLuckDraw(dataPub);
                }
                break;
            case "LiveLuckDrawResult":
                CHToolsPopupWindow.getInstance().dismiss();
                if (mVideoController.isFullScreen()) {
                    setScreenPortrait();
                    addHomeMessageToBuffer(id, namePub, pubMsgTS, dataPub, inListPub, fromID, extraDataMsg);
                } else {
                    doLiveLuckDrawResult(dataPub, pubMsgTS);
                }
                break;
            case "LiveCallRoll":
                CHToolsPopupWindow.getInstance().dismiss();
                if (mVideoController.isFullScreen()) {
                    setScreenPortrait();
                    addHomeMessageToBuffer(id, namePub, pubMsgTS, dataPub, inListPub, fromID, extraDataMsg);
                } else {
                    doLiveCallRoll(pubMsgTS, dataPub, inListPub);
                }
                break;
            case "VoteStart":
                CHToolsPopupWindow.getInstance().dismiss();
                acceptSignalingVoteStart(id, namePub, pubMsgTS, dataPub, inListPub, fromID, extraDataMsg);
                break;
            case "PublicVoteResult":
                CHToolsPopupWindow.getInstance().dismiss();
                acceptSignalingVoteResult(id, namePub, pubMsgTS, dataPub, inListPub, fromID, extraDataMsg);
                break;
            case "LiveAllNoChatSpeaking":
                mMessagePage.setChatState(true, 1);
                break;
            case "Notice_ChangeMediaLine":
                CHToolsPopupWindow.getInstance().dismiss();
                showNetWork();
                break;
            case "Server_Sort_Result":
                // A sort result is only applied when its id is Server_ plus the stored
                // RaiseHandStart id, so results for any other hand raise are ignored.
                if (mHandMsgId != null && id.equals("Server_" + mHandMsgId)) {
                    if (mVideoController != null) {
                        JSONObject object = Tools.objectToJsonObject(extraDataMsg);
                        mVideoController.acceptSortResult(object, mStudentNums);
                    }
                }
                break;
            case "RaiseHandStart":
                acceptRaiseHandStart(id);
                break;
            // Barrage turns the danmu on; deleting it in onDelMsg turns it off.
            case "Barrage":
                if (mVideoController != null) {
                    mVideoController.openDanmu(true, true);
                }
                break;
            case "LocalMovieStateChanged":
                JSONObject data = Tools.objectToJsonObject(dataPub);
                acceptLocalMovieStateChanged(data);
                break;
        }
    }

    private void acceptRaiseHandStart(String id) {
        // Remembers the message id so the later Server_Sort_Result can be matched, saves it with
        // SendingSignalling, sends a positive raise-hand result at once and shows the hand view on
        // the controller.
        mHandMsgId = id;
        SendingSignalling.getInstance().saveMessageId(id);
        SendingSignalling.getInstance().sendRaiseHandResult(true);
        if (mVideoController != null) {
            mVideoController.setHandView();
        }
    }

    @Override
    public void onDelMsg(String id, String nameDel, long delMsgTS) {
        // Handles removals by name after the base class. Each one closes the popup or overlay its
        // publish opened, or lifts the room-wide chat ban; removing ClassBegin leaves the room.
        super.onDelMsg(id, nameDel, delMsgTS);
        switch (nameDel) {
            case "LiveLuckDraw":
                LuckDrawPopupWindow.getInstance().dismiss();
                break;
            case "LiveCallRoll":
                TimerPopupWindow.getInstance().closePupWindow();
                break;
            case "LiveAllNoChatSpeaking":
                mMessagePage.setChatState(false, 1);
                break;
            case "VoteStart":
                removeVote();
                break;
            case "ClassBegin":
                CHRoomInterface.getInstance().leaveRoom();
                break;
            case "Barrage":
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
        // The attributes field is itself a string that is parsed into a map; only audio shows the
        // audio bar here.
        String attributes = Tools.optString(data, "attributes");
        boolean isVideo = Tools.isTrue(Tools.stringToHashMap(attributes).get("isVideo"));
        // If it is a video, wait for the video screen to return
        if (!isVideo) {
            mVideoController.showMp3(true);
        }
    }

    private void acceptDelLocalMovieStateChanged(String id) {
        // Hides the audio bar whatever the id.
        mVideoController.showMp3(false);
    }

    /**
     * At class start the question and chat pages refresh their state and the document page stops
     * its warm-up video; each step is skipped once its fragment is gone.
     */
    private void acceptSignalingClassBegin() {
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

    /**
     * Change user publishstate property
     */
    private void changerPublihState(RoomUser roomUser) {
        // Role 0 users only switch the main view between no video (publishstate 0) and a cleared
        // placeholder (1). For other users, 1 makes sure a tile exists and 0 removes it; other
        // values leave tiles alone. The controller is told about every change.
        int publishState = roomUser.publishstate;
        CHVideoView videoItem;
        if (roomUser.role == 0) {

            if (mVideoView != null) {
                if (publishState == 0) {
                    mVideoView.showLiveNoVideo();
                } else if (publishState == 1) {
                    mVideoView.hidePlaceHolder();
                }
            }
        } else {
            if (publishState == 1) {
                if (!mMicStuMap.containsKey(roomUser.peerId)) {
                    addYSVideoView(roomUser);
                }
                videoItem = getMicStu(roomUser.peerId);
                // The local user's tile is bound to the first camera id and plays the local
                // preview directly. A remote user's tile shows no video until its stream starts in
                // onRemoteVideoStateChanged.
                final RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
                if (videoItem != null && mySelf != null) {
                    if (roomUser.peerId.equals(mySelf.peerId)) {
                        videoItem.setPeerId(roomUser.peerId);
                        if (roomUser.mCameraIds != null && roomUser.mCameraIds.size() > 0) {
                            String sourceId = roomUser.mCameraIds.get(0);
                            videoItem.setSourceId(sourceId);
                        }
                        videoItem.hidePlaceHolder();
                        videoItem.hideLoadData();
                        videoItem.playLocalVideo();
                    } else {
                        videoItem.showLiveNoVideo();
                    }
                }
                // Runs even when the tile was refused, because changeVideoItemState returns on a
                // null tile.
                changeVideoItemState(roomUser, videoItem);
            } else if (publishState == 0) {
                removeYSVideoView(roomUser);
                // After removal there is no tile, so the call below returns immediately.
                videoItem = null;
                changeVideoItemState(roomUser, videoItem);
            }
        }

        if (mVideoController != null) {
            mVideoController.upDate(roomUser);
        }
    }

    /**
     * Vote start
     */
    private void acceptSignalingVoteStart(String id, String namePub, long pubMsgTS, Object dataPub, boolean inListPub, String fromID, String extraDataMsg) {
        // A status of isSetVoteInfo only closes any shown vote. Data that is not valid JSON is
        // logged and still treated as a vote start.
        try {
            JSONObject jsonObject = new JSONObject((String) dataPub);
            String status = Tools.optString(jsonObject, "status");
            if ("isSetVoteInfo".equals(status)) {
                removeVote();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // While full screen the vote is buffered; this method runs again through onPubMsg after
        // rotation.
        if (mVideoController.isFullScreen()) {
            setScreenPortrait();
            addHomeMessageToBuffer(id, namePub, pubMsgTS, dataPub, inListPub, fromID, extraDataMsg);
            return;
        }
        // Closes popups owned by the chat and question pages before the overlay is added.
        if (mMessagePage != null) {
            mMessagePage.dismissPopup();
        }
        if (mQuestionPage != null) {
            mQuestionPage.dismissPopup();
        }

        doVoteStart((String) dataPub, pubMsgTS, false);
    }

    /**
     * Follows the vote-start flow without the status check and tells doVoteStart to show results.
     */
    private void acceptSignalingVoteResult(String id, String namePub, long pubMsgTS, Object dataPub, boolean inListPub, String fromID, String extraDataMsg) {
        if (mVideoController.isFullScreen()) {
            setScreenPortrait();
            addHomeMessageToBuffer(id, namePub, pubMsgTS, dataPub, inListPub, fromID, extraDataMsg);
            return;
        }

        if (mMessagePage != null) {
            mMessagePage.dismissPopup();
        }
        if (mQuestionPage != null) {
            mQuestionPage.dismissPopup();
        }

        doVoteStart((String) dataPub, pubMsgTS, true);
    }

    /**
     * Closes any vote overlay and opens the roll-call timer popup, sized to the pager.
     */
    private void doLiveCallRoll(long pubMsgTS, String dataPub, boolean inListPub) {
        removeVote();
        TimerPopupWindow.getInstance().initPopupWindow(this, mViewPager.getWidth(), mViewPager.getHeight(), pubMsgTS, dataPub, inListPub);
    }

    /**
     * Expects a winners object that itself holds a winners array. Each winner's buddyname is
     * listed. When a buddyid equals the local peer id, a notice is added to
     * LiveRoomManage.mRoomNotice and the room tab is flagged. Then any vote closes, and the result
     * popup shows over mLive with the time from Tools.getTimeMMddHHmm.
     */
    private void doLiveLuckDrawResult(String dataPub, long ts) {
        try {
            JSONObject jsonObject = new JSONObject(dataPub);

            List<String> data = new ArrayList<>();
            JSONObject winners = jsonObject.optJSONObject("winners");

            String time = Tools.getTimeMMddHHmm(ts);

            JSONArray array = winners.optJSONArray("winners");
            for (int i = 0; i < array.length(); i++) {
                JSONObject ob = (JSONObject) array.get(i);
                String buddyname = Tools.optString(ob, "buddyname");
                String buddyid = Tools.optString(ob, "buddyid");
                data.add(buddyname);
                if (CHRoomInterface.getInstance().getMySelf().peerId.equals(buddyid)) {
                    // This user is among the winners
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
            LuckDrawPopupWindow.getInstance().showLuckDrawDatas(this, mLive.getWidth(), mLive.getHeight(), data, time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a luckyState of pub shows the drawing popup; other states and invalid JSON change
     * nothing.
     */
    private void doLiveLuckDraw(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String luckyState = Tools.optString(jsonObject, "luckyState");
            if ("pub".equals(luckyState)) {
                removeVote();
                LuckDrawPopupWindow.getInstance().showLucking(this, mViewPager.getWidth(), mViewPager.getHeight());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the vote view if one exists. Removing it before adding avoids adding a view that
     * still has a parent, which Android rejects. -1 by -1 makes it fill mLive.
     */
    private void doVoteStart(String dataPub, long pubMsgTS, boolean isResult) {
        if (mVoteView == null) {
            mVoteView = new VoteView(this);
        }
        mVoteView.setDatas(mLive, dataPub, pubMsgTS, isResult);
        mLive.removeView(mVoteView);
        mLive.addView(mVoteView, -1, -1);
    }


    /**
     * Only removes a vote that is shown. The reference is dropped so the next vote builds a new
     * view.
     */
    private void removeVote() {
        if (mVoteView != null && mVoteView.isShow()) {
            mLive.removeView(mVoteView);
            mVoteView = null;
        }
    }


    @Override
    protected void onDestroy() {
        // Releases streams and unregisters the room observer; mVideoView is cleared after
        // releaseResources has stopped its stream.
        super.onDestroy();
        releaseResources();
        CHRoomInterface.getInstance().registerRoomObserver(null);
        if (mVideoView != null) {
            mVideoView = null;
        }
    }

    /**
     * Resets the session fields, stops the main and tile streams, empties the tile row and map,
     * and resets the popup singletons and LiveRoomManage. It is called on connection loss,
     * reconnecting, leaving and destroy, so it can run more than once; later runs find the map
     * empty.
     */
    private void releaseResources() {
        mStudentNums = 0;
        mCurPeerId = "";
        mHandMsgId = "";
        mVideoController.release();
        if (mVideoView != null) {
            mVideoView.unPlayRemoteVideo(mVideoView.getStreamId());
        }

        if (mMicStuMap != null && mLlMicStu != null) {
            Set<String> keySet = mMicStuMap.keySet();
            for (String peerId : keySet) {
                CHVideoView videoView = mMicStuMap.get(peerId);
                if (videoView != null) {
                    videoView.unPlayVideo(peerId);
                }
            }
            // The row's views are removed and the map cleared together so both stay in step for
            // the next addYSVideoView.
            mLlMicStu.removeAllViews();
            mMicStuMap.clear();
        }
        // Release the popup windows and the room state
        TimerPopupWindow.getInstance().closePupWindow();
        TimerPopupWindow.getInstance().resetInstance();
        LuckDrawPopupWindow.getInstance().resetInstance();
        LiveRoomManage.getInstance().reset();
    }

    @Override
    public void onChatListImageClick(String image) {
        // Creates the full-screen image view once, bound to mLive, and reuses it for each image
        // clicked in the chat list.
        if (mFullScreenImageView == null) {
            mFullScreenImageView = new FullScreenImageView(this, mLive);
        }
        mFullScreenImageView.show(image);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Clearing runs after the pager has moved, so the check in setRemindRedpointState that the
        // tab is current passes.
        setRemindRedpointState(position, View.GONE);
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onJoinChannelSuccess() {
        // Hides the loading view shown by onStart or onConnectionLost.
        mLoadingView.hide();
        // Enable chat before class when pre-class interaction is allowed
        if (mMessagePage != null && RoomControler.isPreClassInteraction()) {
            mMessagePage.updateViewState(false);
        }
    }

    @Override
    public void close() {
        // From full screen the controller's close returns to portrait; otherwise it asks to sign
        // out, as the back key does.
        if (mVideoController.isFullScreen()) {
            // Set vertical screen
            setScreenPortrait();
        } else {
            DialogTool.signOutLiveDialog(this);
        }
    }

    @Override
    public void fullScreen(boolean fullScreen) {
        // Routes the controller's full-screen toggle to the landscape or portrait layout.
        if (fullScreen) {
            setScreenLandscape();
        } else {
            setScreenPortrait();
        }
    }

    @Override
    public void exitFullScreen(boolean isShowPage, String cFileId) {
    }
}
