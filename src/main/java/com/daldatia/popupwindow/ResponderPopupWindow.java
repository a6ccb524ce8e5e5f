/*
 * Runs a classroom "contest" popup with three panels: a teacher start panel, a student countdown
 * and commit button, and a result panel. A teacher's start click publishes ShowContest_v1.
 * pubContestSubsort then publishes the Contest and sort-subscription messages and starts a
 * 10-second arc animation, while updateContest refreshes the committed/total count. On students,
 * showStudentView runs a three-tick countdown on a background HandlerThread that hops to the UI
 * thread, and the center label then allows one commit per round. When the arc ends, onAnimFinish
 * closes sorting, picks the first sorted entry as winner and publishes ContestResult_v1, which
 * updateStuResult shows.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.base.PopupWindowCH;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.toolview.CHArcView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

/**
 * One object serves as dismiss, click, checkbox and arc-animation listener, so each callback tells
 * its sources apart by view id or by the current user's role.
 */
public class ResponderPopupWindow implements
        PopupWindow.OnDismissListener,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        CHArcView.OnArcViewListener {
    /**
     * Built lazily by getInstance and cleared by resetInstance; after a reset the next getInstance
     * returns an object that needs init again.
     */
    private static ResponderPopupWindow instance;
    private Context mContext;

    private View mRootView;
    private PopupWindowCH mYSPopupWindow;

    private ImageView mClose;
    private CHArcView mArcView;
    private TextView mTvCenter;

    private RelativeLayout mRlStart;
    private CheckBox mCbSpeak;
    private TextView mStart;

    private RelativeLayout mRlResult;
    private TextView mTvNum;
    private TextView mTvResult;
    private TextView mRestart;

    /**
     * The countdown tick's message id is EVENT_BASE + 1, i.e. 0x1001; it is the only message the
     * handler acts on.
     */
    private final int EVENT_BASE = 0x1000;
    private final int EVENT_STU_COUNT_DOWN = EVENT_BASE + 1;
    /**
     * Bound to the looper of a HandlerThread made in initData; it stays null until init and is
     * nulled again by resetInstance.
     */
    private ResponderHandler mHandler = null;
    /**
     * Seconds left in the student countdown; set to 3 by receiveResponder and onDismiss and
     * decremented once per tick on the UI thread.
     */
    private int mCountDownNum = 3;

    /**
     * Mirrors the checkbox; onAnimFinish puts the winner on stage only while it is true.
     */
    private boolean isContestSpeak;

    /**
     * Peers passed to startContest; onAnimFinish skips staging a winner already in this list or
     * when the list already fills the room's video slots.
     */
    private List<String> mPeerIds = new ArrayList<>();

    /**
     * Set true by onAnimFinish and false by pubContestSubsort; while true, updateContest drops
     * updates and updateBigRoomNum writes to the result count instead of the center label.
     */
    private volatile boolean isStop;//是否停止抢答,默认为false
    /**
     * Last value from updateBigRoomNum; getRoomNum uses it only in big rooms.
     */
    private int mBigRoomNumber = 0;
    /**
     * Sorted commits, replaced wholesale by updateContest; onDismiss sets it to null, and
     * startContest gives it a fresh empty array.
     */
    private JSONArray mSpeakUserArray = new JSONArray();
    /**
     * Guards pubSendContestMsg so a user commits at most once; cleared only in pubContestSubsort.
     */
    private boolean isFlage;

    /**
     * Private so every caller goes through getInstance.
     */
    private ResponderPopupWindow() {
        // empty
    }

    public static synchronized ResponderPopupWindow getInstance() {
        if (instance == null) {
            instance = new ResponderPopupWindow();
        }
        return instance;
    }

    /**
     * Tears down the state without dismissing the popup: stops the arc, forgets peers, drops the
     * pending tick and quits the countdown thread's looper.
     */
    public void resetInstance() {
        if (mArcView != null) {
            mArcView.stop();
        }
        if (mPeerIds != null) {
            mPeerIds.clear();
        }
        if (mHandler != null) {
            mHandler.removeMessages(EVENT_STU_COUNT_DOWN);
            // Quitting the looper ends the HandlerThread, so the handler cannot be reused and is
            // nulled.
            mHandler.getLooper().quit();
            mHandler = null;
        }

        instance = null;
    }

    /**
     * Order matters: initView creates the views that initData styles and initListener wires. The
     * context must be an Activity, because showPopupWindow and the countdown cast it to one.
     */
    public void init(Context context) {
        mContext = context;
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // Inflated with no parent, so the popup is the only owner of this view tree.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.pop_responder, null);
        mClose = (ImageView) mRootView.findViewById(R.id.ys_arc_close);
        mArcView = (CHArcView) mRootView.findViewById(R.id.ys_arc);
        mTvCenter = (TextView) mRootView.findViewById(R.id.ys_arc_tv_center);

        mRlStart = (RelativeLayout) mRootView.findViewById(R.id.rl_start);
        mCbSpeak = (CheckBox) mRootView.findViewById(R.id.ys_arc_speak);
        mStart = (TextView) mRootView.findViewById(R.id.ys_arc_start);

        mRlResult = (RelativeLayout) mRootView.findViewById(R.id.rl_result);
        mTvNum = (TextView) mRootView.findViewById(R.id.ys_arc_num);
        mTvResult = (TextView) mRootView.findViewById(R.id.ys_arc_result);
        mRestart = (TextView) mRootView.findViewById(R.id.ys_arc_restart);

        mYSPopupWindow = new PopupWindowCH(mContext);
        mYSPopupWindow.setOnDismissListener(this);
        mYSPopupWindow.initPop(mRootView);
        // Touches outside the popup neither dismiss it nor are taken by it as focus, so the
        // contest can only be closed through the close button or dismiss.
        mYSPopupWindow.setOutsideTouchable(false);
        mYSPopupWindow.setFocusable(false);
        mYSPopupWindow.setTouchable(true);
    }

    private void initData() {
        // The countdown timing runs on this background thread; each tick posts its view updates
        // back to the UI thread.
        HandlerThread mThread = new HandlerThread("thread_responder");
        mThread.start();
        mHandler = new ResponderHandler(mThread.getLooper());

        int padding = (int) mContext.getResources().getDimension(R.dimen.dp_12);
        ViewUtils.setDrawable(mContext, mCbSpeak, 0, R.drawable.selector_responder_stage, padding);
    }

    private void initListener() {
        mClose.setOnClickListener(this);
        mStart.setOnClickListener(this);
        mRestart.setOnClickListener(this);
        mTvCenter.setOnClickListener(this);
        mArcView.setOnArcViewListener(this);
        mCbSpeak.setOnCheckedChangeListener(this);
    }

    /**
     * Shows the popup centered on the Activity's decor view and dims the background to 0.4;
     * onDismiss restores it to 1.0.
     */
    private void showPopupWindow() {
        if (mYSPopupWindow.isShowing()) {
            return;
        }
        // Showing is posted to the decor view rather than done at once, so it runs on the UI
        // thread's queue after the current work.
        final View rootView = ((Activity) mContext).getWindow().getDecorView();
        rootView.post(new Runnable() {
            @Override
            public void run() {
                mYSPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                ViewUtils.setPopAlpha(mContext, 0.4f);
            }
        });
    }

    /**
     * The number is stored even when the popup is hidden, so a later getRoomNum still sees it.
     * Only teacher and hidden roles refresh the text: after stop the result count, before stop the
     * center label (e.g. 4 commits of 30 gives "contesting" then "4 / 30").
     */
    public void updateBigRoomNum(int number) {
        mBigRoomNumber = number;
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (mYSPopupWindow == null || !mYSPopupWindow.isShowing()) {
            return;
        }
        boolean isIdentity = (roomUser.role == RoomUser.ROLE_TYPE_TEACHER ||
                roomUser.role == RoomUser.ROLE_TYPE_HIDDEN);
        // During the contest the passed number is shown directly, while after stop the total comes
        // from getRoomNum, which can differ outside big rooms.
        if (isIdentity && mSpeakUserArray != null) {
            if (isStop && mTvNum != null) {
                String text = mSpeakUserArray.length() + " / " + getRoomNum();
                mTvNum.setText(text);
            } else if (!isStop && mTvCenter != null) {
                String text = mContext.getResources().getString(R.string.contesting)
                        + "\n" + mSpeakUserArray.length() + " / " + number;
                mTvCenter.setText(text);
            }
        }
    }

    /**
     * Total shown after the slash: the big-room count pushed through updateBigRoomNum, or the size
     * of RoomInfo's member list otherwise.
     */
    private int getRoomNum() {
        int number = 0;
        if (RoomSession.isBigroom) {
            number = mBigRoomNumber;
        } else {
            number = RoomInfo.getInstance().getMemberList(false).size();
        }

        return number;
    }

    /**
     * Moves the showing popup to a random spot within the content area. For example, with screen
     * width 1920, content 1600 and popup 400, randomX is drawn from 0..1200 and the margin is
     * (1920 - 1600) / 2 = 160. A popup at x 760 with randomX 300 gives offset 760 - 160 - 300 =
     * 300.
     */
    private void updatePopupWindow() {
        int rootWidth = mRootView.getMeasuredWidth();
        int rootHeight = mRootView.getMeasuredHeight();
        int screenW = ClassSizeInfo.getInstance().getScreenWidth();
        int screenH = ClassSizeInfo.getInstance().getScreenHeight();
        int contentW = ClassSizeInfo.getInstance().getContentWidth();
        int contentH = ClassSizeInfo.getInstance().getContentHeight();

        // Ranges subtract the popup's measured size so the random origin keeps the popup inside
        // the content width and height.
        int randomX = Tools.getRandom(0, contentW - rootWidth);
        int randomY = Tools.getRandom(0, contentH - rootHeight);

        int[] location = new int[2];
        mRootView.getLocationOnScreen(location);//获取在屏幕中的位置，区别于原点坐标
        int pointX = location[0];
        int pointY = location[1];

        // Half the difference between screen and content size, i.e. the margin of a content area
        // centered on the screen.
        int centerX = (screenW - contentW) / 2;
        int centerY = (screenH - contentH) / 2;

        int offsetX = pointX - centerX - randomX;
        int offsetY = pointY - centerY - randomY;

        // The -1 width and height keep the current size; the final true forces the update.
        if (mYSPopupWindow.isShowing()) {
            // -1 保持当前宽高不变
            mYSPopupWindow.update(offsetX, offsetY, -1, -1, true);
        }
    }

    /*******************老师**********************/
    public void sendResponder() {
        // Teacher entry point: large arc at full progress, start panel shown, result panel and
        // center label hidden, and stage-on-win unchecked.
        showPopupWindow();
        int size = (int) mContext.getResources().getDimension(R.dimen.dp_208);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mArcView.getLayoutParams();
        params.height = size;
        params.width = size;
        mArcView.setLayoutParams(params);
        mArcView.setProgress(100);

        isContestSpeak = false;
        mCbSpeak.setChecked(false);
        mRlResult.setVisibility(View.GONE);
        mTvCenter.setVisibility(View.GONE);
        mRlStart.setVisibility(View.VISIBLE);

        int centerColor = SkinCompatResources.getColor(mContext, R.color.ch_color2);
        int progressColor = SkinCompatResources.getColor(mContext, R.color.ch_color4);
        int backgroundColor = SkinCompatResources.getColor(mContext, R.color.ch_color2);
        mArcView.setArcColor(centerColor, progressColor, backgroundColor);
    }

    /*******************学生**********************/
    private void receiveResponder() {
        // Student view: small arc with thinner strokes, close button hidden, and the center label
        // disabled until the countdown ends.
        int size = (int) mContext.getResources().getDimension(R.dimen.dp_103);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mArcView.getLayoutParams();
        params.height = size;
        params.width = size;
        mArcView.setLayoutParams(params);
        mArcView.setArcWidth((int) mContext.getResources().getDimension(R.dimen.dp_6));
        mArcView.setArcDivideWidth((int) mContext.getResources().getDimension(R.dimen.dp_3));
        mArcView.postInvalidate();

        mRlStart.setVisibility(View.GONE);
        mRlResult.setVisibility(View.GONE);
        mTvCenter.setVisibility(View.VISIBLE);
        mClose.setVisibility(View.GONE);
        mTvCenter.setEnabled(false);

        // The 3-tick count matches the 3000 ms arc: ticks show 3, 2 and 1 a second apart, and the
        // fourth tick enables the commit label.
        mCountDownNum = 3;
        mArcView.setProgress(100);
        mArcView.setDuration(3000);

        int centerColor = SkinCompatResources.getColor(mContext, R.color.ch_color2);
        int progressColor = SkinCompatResources.getColor(mContext, R.color.ch_color4);
        int backgroundColor = SkinCompatResources.getColor(mContext, R.color.ch_color2);
        mArcView.setArcColor(centerColor, progressColor, backgroundColor);
        mArcView.start();

        // The first tick is sent with no delay; later ticks are scheduled by the handler itself.
        mHandler.sendEmptyMessage(EVENT_STU_COUNT_DOWN);
        showPopupWindow();
    }

    /*********************老师+隐身********************/
    private void startContest(String peerId, List<String> pubUserList) {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        boolean isIdentity = (roomUser.role == RoomUser.ROLE_TYPE_TEACHER ||
                roomUser.role == RoomUser.ROLE_TYPE_HIDDEN);
        if (!isIdentity) {
            return;
        }
        showPopupWindow();
        mPeerIds.clear();
        mPeerIds.addAll(pubUserList);

        mClose.setVisibility(View.GONE);
        // A fresh array is needed because onDismiss nulls this field and the center text reads its
        // length.
        mSpeakUserArray = new JSONArray();
        mArcView.setDuration(10000);
        mArcView.start();

        mRlStart.setVisibility(View.GONE);
        mRlResult.setVisibility(View.GONE);
        mTvCenter.setVisibility(View.VISIBLE);
        mTvCenter.setEnabled(false);
        mTvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.sp_16));
        String str = mContext.getResources().getString(R.string.contesting)
                + "\n" + mSpeakUserArray.length() + " / " + getRoomNum();
        mTvCenter.setText(str);
    }

    /**
     * Takes the server's sorted list from the "sortResult" key and redraws the count; ignored
     * after the round has stopped.
     */
    public void updateContest(JSONObject array) {
        if (isStop || array == null) {
            return;
        }

        mSpeakUserArray = array.optJSONArray("sortResult");
        String str = mContext.getResources().getString(R.string.contesting)
                + "\n" + mSpeakUserArray.length() + " / " + getRoomNum();
        mTvCenter.setText(str);
        mTvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.sp_16));
    }

    /**
     * Student side of the result broadcast by pubSendResultMsg; every other role returns at once.
     */
    public void updateStuResult(String peerId, JSONObject data) {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser.role != RoomUser.ROLE_TYPE_STUDENT) {
            return;
        }

        if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
            mClose.setVisibility(View.VISIBLE);
        }
        String name = Tools.optString(data, "nickName");
        int centerColor = SkinCompatResources.getColor(mContext, R.color.ch_color2);
        int progressColor = SkinCompatResources.getColor(mContext, R.color.ch_color4);
        int backgroundColor = SkinCompatResources.getColor(mContext, R.color.ch_color4);
        mArcView.setArcColor(centerColor, progressColor, backgroundColor);
        // An empty or missing nickName, as sent when nobody committed, shows the no-winner text.
        if (!TextUtils.isEmpty(name)) {
            String result = name + "\n" + mContext.getResources().getString(R.string.contest_success);
            mTvCenter.setText(result);
        } else {
            mTvCenter.setText(mContext.getResources().getString(R.string.contest_nobody));
        }
        mTvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.sp_16));
        mTvCenter.setEnabled(false);
    }

    /**
     * Close removes the ShowContest message for everyone before dismissing. Start publishes it and
     * stays disabled until pubContestSubsort re-enables it. Restart goes back to the start panel.
     * The center label is the student's commit button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ys_arc_close) {
            delContestMsg();
            dismiss();
        } else if (id == R.id.ys_arc_start) {
            pubSendOpenContestMsg();
            mStart.setEnabled(false);
        } else if (id == R.id.ys_arc_restart) {
            mRlResult.setVisibility(View.GONE);
            mRlStart.setVisibility(View.VISIBLE);
            mClose.setVisibility(View.VISIBLE);
            isContestSpeak = false;
            mCbSpeak.setChecked(false);
        } else if (id == R.id.ys_arc_tv_center) {
            mTvCenter.setEnabled(false);
            mTvCenter.setText(mContext.getResources().getString(R.string.contest_wait));
            pubSendContestMsg();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.ys_arc_speak) {
            isContestSpeak = isChecked;
        }
    }

    @Override
    public void onAnimFinish() {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser != null && roomUser.role == 2) {
            int centerColor = SkinCompatResources.getColor(mContext, R.color.ch_color4);
            int progressColor = SkinCompatResources.getColor(mContext, R.color.ch_color4);
            int backgroundColor = SkinCompatResources.getColor(mContext, R.color.ch_color4);
            mArcView.setArcColor(centerColor, progressColor, backgroundColor);
            return;
        }
        // Set before the unsubscribe so late sort updates arriving through updateContest are
        // dropped.
        isStop = true;//更新状态，让老师端不再刷新人员和更新

        pubContestDel();//结束抢答
        mClose.setVisibility(View.VISIBLE);
        mRlStart.setVisibility(View.GONE);
        mTvCenter.setVisibility(View.GONE);
        mRlResult.setVisibility(View.VISIBLE);
        mArcView.setProgress(100);
        String str = mSpeakUserArray.length() + " / " + getRoomNum();
        mTvNum.setText(str);
        String nickName = "";
        if (mSpeakUserArray.length() > 0) {
            Iterator<String> iterator;
            // Each sortResult entry is a one-key object mapping peerId to nickname, the shape
            // pubSendContestMsg sends; index 0 is the first in sort order.
            JSONObject object = mSpeakUserArray.optJSONObject(0);//取出排序第一的id和name
            if (object != null) {
                iterator = object.keys();
                String peerId = iterator.next();
                String nick = Tools.optString(object, peerId);
                nickName = nick;
                int maxVideoCount = RoomInfo.getInstance().getMaxVideo();
                // For example, with a video limit of 7, a winner is staged while 6 listed peers
                // publish but not at 7, and never when already in the list.
                if (isContestSpeak && !mPeerIds.contains(peerId) && mPeerIds.size() < maxVideoCount) {//学生发言并且上面不存在；上面没有超过最大窗口数；
                    // In an all-muted room the winner is staged with its mic marked muted, keeping
                    // its current afail value; otherwise only publishstate is set.
                    if (RoomSession.isAllNoAudio) {//房间全体禁音
                        RoomUser targetUser = CHRoomInterface.getInstance().getUser(peerId);
                        // An unknown winner is not put on stage, but the result is still sent
                        // and the result text is still set.
                        if (targetUser != null) {
                            HashMap<String, Object> tempMap = new HashMap<>();
                            JSONObject msgMic = new JSONObject();
                            try {
                                msgMic.put("mute", 1);
                                msgMic.put("afail", targetUser.mic.afail);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            tempMap.put("publishstate", 1);
                            tempMap.put("mic", msgMic);
                            CHRoomInterface.getInstance().changeUserProperty(targetUser.peerId, MsgType.__all.name(), tempMap);
                        }
                    } else {
                        CHRoomInterface.getInstance().changeUserProperty(peerId, MsgType.__all.name(), "publishstate", 1);
                    }
                }
            }
        }
        // Sent even with an empty name so students leave the waiting state and see the no-winner
        // text.
        pubSendResultMsg(nickName);

        if (!TextUtils.isEmpty(nickName)) {
            mTvResult.setText(nickName);
        } else {
            mTvResult.setText(mContext.getResources().getString(R.string.contest_nobody));
        }
    }

    @Override
    public void onDismiss() {
        mArcView.stop();
        mSpeakUserArray = null;

        mCountDownNum = 3;
        isContestSpeak = false;
        if (mHandler != null)
            mHandler.removeMessages(EVENT_STU_COUNT_DOWN);
        ViewUtils.setPopAlpha(mContext, 1.0f);
    }

    /**
     * Only asks the window to close; the cleanup happens in onDismiss through the listener.
     */
    public void dismiss() {
        if (mYSPopupWindow != null && mYSPopupWindow.isShowing()) {
            mYSPopupWindow.dismiss();
        }
    }

    /**
     * 发布开启抢答消息
     */
    private void pubSendOpenContestMsg() {
        // Same message id and name that delContestMsg deletes, so close undoes this publish.
        CHRoomInterface.getInstance().pubMsg("ShowContest_v1", "ShowContest", MsgType.__all.name(), null, true, "", "");
    }

    /*******************老师抢答排序**********************/
    public void pubContestSubsort(String peerId, List<String> pubUserList) {
        mStart.setEnabled(true);
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        boolean isIdentity = roomUser != null && (roomUser.role == 0
                || roomUser.role == 1);
        if (isIdentity) {
            try {
                JSONObject extensionObj = new JSONObject();
                extensionObj.put("maxSort", 300);
                extensionObj.put("subInterval", 1000);
                JSONObject associatedMsgObj = new JSONObject();
                associatedMsgObj.put("type", "useSort");
                CHRoomInterface.getInstance().pubMsg("Contest_v1", "Contest", MsgType.__all.name()
                        , extensionObj.toString(), true, "", "", associatedMsgObj
                        .toString());
                JSONObject dataObj = new JSONObject();
                dataObj.put("min", 1);
                dataObj.put("max", 300);
                JSONObject associatedMsgObj1 = new JSONObject();
                associatedMsgObj1.put("type", "subSort");
                CHRoomInterface.getInstance().pubMsg("ContestSubsort_v1", "ContestSubsort"
                        , MsgType.__none.name(), dataObj.toString(), false, "Contest", "", associatedMsgObj1
                                .toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Clearing both flags before startContest lets this device commit again and accept count
        // updates for the new round.
        isFlage = false;//新一轮抢答，更新
        isStop = false;//新一轮排序开始，更新状态，可继续刷新
        startContest(peerId, pubUserList);
    }

    /*******************学生显示抢答界面**********************/
    public void showStudentView() {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser != null && roomUser.role == RoomUser.ROLE_TYPE_STUDENT) {
            receiveResponder();
        }
    }

    /**
     * 删除抢答排序消息
     */
    private void pubContestDel() {
        // Undoes pubContestSubsort: an unsubSort on the same ContestSubsort_v1 id, then deletion
        // of Contest_v1.
        try {
            JSONObject associatedMsgObj = new JSONObject();
            associatedMsgObj.put("type", "unsubSort");
            CHRoomInterface.getInstance().pubMsg("ContestSubsort_v1", "ContestSubsort"
                    , MsgType.__none.name(), "", false, "Contest", "", associatedMsgObj
                            .toString());
            CHRoomInterface.getInstance().delMsg("Contest_v1", "Contest", MsgType.__all.name(), "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*******************学生点亮**********************/
    private void pubSendContestMsg() {
        // Publishes this user's commit once per round under a random UUID id, so each commit is
        // its own message linked to "Contest".
        try {
            if (!isFlage) {
                RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
                JSONObject associatedMsgObj = new JSONObject();
                associatedMsgObj.put("type", "sort");//sort:排序添加
                associatedMsgObj.put("modify", 0);
                JSONObject actionsObj = new JSONObject();
                // Own peerId mapped to own nickname, the single-key entry onAnimFinish later reads
                // back from sortResult.
                actionsObj.put(roomUser.peerId, roomUser.nickName);
                associatedMsgObj.put("actions", actionsObj);
                CHRoomInterface.getInstance().pubMsg("ContestCommit_v1", Tools.getUUID()
                        , MsgType.__none.name(), "", false, "Contest", roomUser.peerId, associatedMsgObj
                                .toString());
                isFlage = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***************当前看到抢答结果的人发送一个消息***************/
    private void pubSendResultMsg(String nickName) {
        // Broadcasts the winner's name, or an empty string, under ContestResult_v1;
        // updateStuResult reads the same "nickName" key.
        try {
            JSONObject object = new JSONObject();
            object.put("nickName", nickName);
            CHRoomInterface.getInstance().pubMsg("ContestResult_v1", "ContestResult", MsgType.__all.name()
                    , object.toString(), false, "", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*********************删除抢答***************************/
    private void delContestMsg() {
        CHRoomInterface.getInstance().delMsg("ShowContest_v1", "ShowContest", MsgType.__all.name(), "");
    }

    /**
     * Runs the countdown on the background looper. Each tick posts its UI work to the Activity and
     * reschedules itself one second later.
     */
    private class ResponderHandler extends Handler {
        private ResponderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_STU_COUNT_DOWN:
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // At zero the label becomes the enabled commit button and pending
                            // ticks are removed; this is the only place where the loop stops,
                            // apart from onDismiss and resetInstance.
                            if (mCountDownNum <= 0) {
                                mTvCenter.setEnabled(true);
                                mTvCenter.setText(mContext.getResources().getString(R.string.contest_get));
                                mTvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.sp_25));
                                removeMessages(EVENT_STU_COUNT_DOWN);
                                return;
                            }

                            mTvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.sp_48));
                            mTvCenter.setText(String.valueOf(mCountDownNum));
                            // Repositioning on every visible number makes the student popup jump
                            // to a new random place each second.
                            updatePopupWindow();
                            mCountDownNum--;
                        }
                    });
                    // Scheduled from the handler thread regardless of the count, so stopping
                    // relies on the removal done inside the posted runnable.
                    sendEmptyMessageDelayed(EVENT_STU_COUNT_DOWN, 1000);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
