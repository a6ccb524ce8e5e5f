/*
 * Drives a singleton answer-question popup for a room, in which the teacher builds and publishes
 * options and students submit choices. Flow starts at getInstance and init, then runs through
 * show, acceptAnswer, updateStatis and acceptAnswerResult, which switch one PopupWindowCH between
 * three views: option selection, per-option statistics and a per-user details list. Teacher
 * actions publish or delete room messages through CHRoomInterface. A HandlerThread-backed
 * AnswerHandler polls every five seconds for counts (AnswerGetResult) and for details over HTTP.
 * Shared flags such as isResult, isDetails, isFinishAnswer and isPublishAnswer, plus the answer
 * button's current text, decide which step runs next.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.adapter.AnswerAdapter;
import com.daldatia.adapter.AnswerDetailsAdapter;
import com.daldatia.base.PopupWindowCH;
import com.daldatia.bean.AnswerBean;
import com.daldatia.bean.AnswerDetailsBean;
import com.daldatia.common.RoomVariable;
import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题弹窗
 */

public class AnswerPopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /********************************视图元素********************************/
    /**
     * 选择答案
     */
    private LinearLayout mLlOption;//选择答案框架
    /**
     * Grid of option cells fed by mAnswerAdapter from mOptionsList; the adapter's list, not
     * mOptionsList, is what checked and right states are read from later.
     */
    private GridView mGvOption;
    private TextView mTvAddOption;//增加答案
    private TextView mTvDelOption;//删除答案
    private TextView mTvExplain;//答案说明

    /**
     * 统计数据
     */
    private LinearLayout mLlStatis;//统计答案框架
    /**
     * Shows the answer_number string followed by the total number of answering users.
     */
    private TextView mTvCount;//答题人数
    /**
     * Elapsed time of the current round; its seconds are read back as the duration when results
     * are published.
     */
    private Chronometer mTvTimer;//答题时间
    private TextView mTvDetails;//查看答题详情
    /**
     * Filled with one inflated row per option by initStatisContainer; each row's tag is the option
     * name.
     */
    private LinearLayout mLlStatisContainer;//统计数据容器
    private LinearLayout mLlDetailsContainer;//答题详情容器
    private ListView mLvDetails;//答题列表
    private TextView mTvNoData;
    /**
     * Holds getAnswer(1) text, meaning the options flagged right.
     */
    private TextView mTvRightAnwser;//显示正确答案
    /**
     * Holds getAnswer(2) text, meaning the options this user has checked; shown to students only.
     */
    private TextView mTvMyAnwser;//显示我的答案
    private CheckBox mCbPublish;//公布答案Checkbox

    /**
     * 共用按钮
     */
    private ImageView mIvClose;//关闭视图
    /**
     * Its displayed text doubles as the teacher's state: release, then end, then restart; onClick
     * compares the text to pick the action.
     */
    private TextView mTvAnswerBtn;//答题操作按钮

    /**
     * 消息模型
     */
    private AnswerAdapter mAnswerAdapter;
    /**
     * Options in display order, named with single letters starting at A; names are also the keys
     * of count JSON objects.
     */
    private List<AnswerBean> mOptionsList = new ArrayList<>();//选择题数据源
    private AnswerDetailsAdapter mAnswerDetailsAdapter;
    /**
     * Per-user rows filled from the HTTP details reply or from a published result's detailData.
     */
    private List<AnswerDetailsBean> mDetailsList = new ArrayList<>();//答题统计列表数据源

    /**
     * 展示窗口
     */
    private PopupWindowCH mPopupWindow;
    private Context mContext;
    private PopShowInterface onShowListener;

    /**
     * Toggled by the details button; while true, updateStatis skips switching back to the
     * statistics view.
     */
    private boolean isDetails;//是否点击查看详情进入答题详情界面
    /**
     * True once a result is shown or accepted, which makes the teacher button read restart and
     * hides the publish checkbox.
     */
    private boolean isResult;//点击结束按钮后进入结果界面
    /**
     * Sent as modify 1 in AnswerCommit after a student chooses to change a submitted answer.
     */
    private boolean isChangeAnswer;//是否改过答案
    /**
     * Set when the teacher ends a round with publish checked, so the next teacher-side
     * updateStatis fetches details and publishes instead of redrawing.
     */
    private boolean isFinishAnswer;//结束答题后是否需要获取详情并公布结果
    /**
     * Round start in seconds, not milliseconds; used as starttime in the details request and to
     * turn each row's ts into a relative time.
     */
    private long mAnwserStartTime;
    /**
     * Single shared instance; resetInstance clears it so the next getInstance builds a new object.
     */
    private static AnswerPopupWindow instance = null;
    /**
     * Message codes for AnswerHandler, 4097 for the count poll and 4098 for the details poll.
     */
    private final int EVENT_BASE = 4096;
    private final int EVENT_ANSWER_GET_RESULT = EVENT_BASE + 1;
    private final int EVENT_ANSWER_GET_DETAILS = EVENT_BASE + 2;
    /**
     * Bound to a background looper; null until initData and again after resetInstance.
     */
    private AnswerHandler mHandler = null;
    private String mRightAnswer;//正确答案
    /**
     * Mirrors the publish checkbox; reset to false when the teacher closes or restarts.
     */
    private boolean isPublishAnswer;
    private int mTotalCount;
    /**
     * Latest per-option counts keyed by option name, as received in updateStatis or a result.
     */
    private JSONObject mAnswerData = new JSONObject();//答题统计参数，用于显示统计图
    /**
     * When true, teacher action controls are hidden so only the viewing parts stay visible.
     */
    private boolean disableClick;//禁用点击事件，用于播放课件时的流程节点控制
    /**
     * Page number and total count from the last details reply, republished as detailPageInfo.
     */
    private int current;//第几页数据
    private int total;//总数
    /**
     * Identifies the round in every message and request; a new value is generated on show and on
     * restart.
     */
    private String mAnwserId = "";//答题id

    /**
     * Private so instances come only from getInstance.
     */
    private AnswerPopupWindow() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still get one instance.
     */
    public static synchronized AnswerPopupWindow getInstance() {
        if (instance == null) {
            instance = new AnswerPopupWindow();
        }
        return instance;
    }

    /**
     * 重置实例
     */
    public void resetInstance() {
        // Stops both pending polls and quits the handler's looper, ending its HandlerThread; a
        // later instance must call init again to get a new thread.
        if (mHandler != null) {
            mHandler.removeMessages(EVENT_ANSWER_GET_RESULT);
            mHandler.removeMessages(EVENT_ANSWER_GET_DETAILS);
            mHandler.getLooper().quit();
            mHandler = null;
        }
        instance = null;
    }

    /**
     * Order matters: initView creates the views that initData attaches adapters to, and
     * initListener registers on those same views.
     */
    public void init(Context context, PopShowInterface listener) {
        this.mContext = context;
        this.onShowListener = listener;
        initView();
        initData();
        initListener();
    }

    public void dismiss() {
        // Clears the result and modify flags so the next showing starts from a fresh state;
        // onDismiss then handles polling and dimming.
        isResult = false;
        isChangeAnswer = false;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void initView() {
        // The popup content is inflated once per init; all view fields point into this tree for
        // the life of the instance.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_answer, null);
        mIvClose = (ImageView) view.findViewById(R.id.ys_anwser_close);
        mLlOption = (LinearLayout) view.findViewById(R.id.ys_answer_option_layout);
        mGvOption = (GridView) view.findViewById(R.id.ys_answer_option);
        mTvAddOption = (TextView) view.findViewById(R.id.ys_answer_add);
        mTvDelOption = (TextView) view.findViewById(R.id.ys_answer_del);
        mTvExplain = (TextView) view.findViewById(R.id.ys_answer_option_explain);
        mLlStatis = (LinearLayout) view.findViewById(R.id.ys_answer_statistics_layout);
        mTvCount = (TextView) view.findViewById(R.id.ys_answer_count);
        mTvTimer = (Chronometer) view.findViewById(R.id.ys_answer_time);
        mTvDetails = (TextView) view.findViewById(R.id.ys_answer_detail);
        mLlStatisContainer = (LinearLayout) view.findViewById(R.id.ys_answer_statistics_container);
        mLlDetailsContainer = (LinearLayout) view.findViewById(R.id.ys_answer_detail_container);
        mLvDetails = (ListView) view.findViewById(R.id.ys_answer_details_lv);
        mTvNoData = (TextView) view.findViewById(R.id.ys_answer_nodata);
        mTvRightAnwser = (TextView) view.findViewById(R.id.ys_answer_right);
        mTvMyAnwser = (TextView) view.findViewById(R.id.ys_answer_my);
        mCbPublish = (CheckBox) view.findViewById(R.id.ys_anwser_cb);
        mTvAnswerBtn = (TextView) view.findViewById(R.id.ys_answer_btn);

        mPopupWindow = new PopupWindowCH(mContext);
        mPopupWindow.setOnDismissListener(this);//窗口消失监听
        mPopupWindow.initPop(view);
        // Not outside-touchable and not focusable, so taps outside never close it and closing
        // happens only through dismiss or the close icon.
        mPopupWindow.setOutsideTouchable(false);//点击外部区域不关闭窗口
        mPopupWindow.setFocusable(false);//不获取焦点
        mPopupWindow.setTouchable(true);//窗口内可触摸
    }

    private void initData() {
        // Polling runs on its own thread so the repeating AnswerHandler work does not occupy the
        // main looper.
        HandlerThread threadAnswer = new HandlerThread("thread_answer");
        threadAnswer.start();
        mHandler = new AnswerHandler(threadAnswer.getLooper());

        initOptions();
        mAnswerAdapter = new AnswerAdapter(mContext);
        mAnswerAdapter.setData(mOptionsList);
        mGvOption.setAdapter(mAnswerAdapter);

        mAnswerDetailsAdapter = new AnswerDetailsAdapter(mContext);
        mLvDetails.setAdapter(mAnswerDetailsAdapter);
        // The no-data text shows automatically while the details adapter is empty.
        mLvDetails.setEmptyView(mTvNoData);
    }

    private void initListener() {
        mIvClose.setOnClickListener(this);
        mTvAddOption.setOnClickListener(this);
        mTvDelOption.setOnClickListener(this);
        mTvAnswerBtn.setOnClickListener(this);
        mCbPublish.setOnCheckedChangeListener(this);
        mTvDetails.setOnClickListener(this);
    }

    /**
     * 初始化选项数据，默认四个选项
     */
    private void initOptions() {
        // Rebuilds the default set: the char is incremented four times, giving A, B, C and D, each
        // unchecked, not right, and with count 0.
        mOptionsList.clear();
        char c = "A".charAt(0);
        for (int i = 0; i < 4; i++) {
            mOptionsList.add(new AnswerBean(String.valueOf(c), false, false, 0));
            c++;
        }
    }

    /**
     * 动态填充选项
     */
    private void initStatisContainer() {
        // Rows are rebuilt from scratch so their number and tags match the current options; every
        // row starts at zero people.
        mLlStatisContainer.removeAllViews();
        for (int i = 0; i < mOptionsList.size(); i++) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.pop_answer_statistics_item, null);
            String option = mOptionsList.get(i).getName();
            String answerNum = "0" + mContext.getString(R.string.answer_people);
            ((TextView) itemView.findViewById(R.id.ys_answer_si_option)).setText(option);//统计选项
            ((TextView) itemView.findViewById(R.id.ys_answer_si_num)).setText(answerNum);//统计人数
            // The tag is the option name, which updateStatis uses as the key into the counts JSON.
            itemView.setTag(option);
            mLlStatisContainer.addView(itemView);
        }
    }

    /**
     * 显示选择答案界面
     *
     * @param disableAnswerClick 禁用点击事件，用于播放课件时的流程节点控制
     */
    public void showSelectView(boolean disableAnswerClick) {
        // Stored in a field because showStatisView and showDetailsView also read it later.
        disableClick = disableAnswerClick;
        showPopupWindow();

        //外层视图
        mLlOption.setVisibility(View.VISIBLE);
        mLlStatis.setVisibility(View.GONE);
        mCbPublish.setVisibility(View.GONE);
        mTvRightAnwser.setVisibility(View.GONE);
        mTvMyAnwser.setVisibility(View.GONE);
        mTvAnswerBtn.setVisibility(View.VISIBLE);
        mIvClose.setVisibility(View.VISIBLE);

        // Teachers get add, delete and release; students get commit and no close icon, so a
        // student cannot dismiss the popup here.
        int role = CHRoomInterface.getInstance().getMySelf().role;
        if (role == RoomUser.ROLE_TYPE_TEACHER) {//老师
            mTvAddOption.setVisibility(View.VISIBLE);
            mTvDelOption.setVisibility(View.VISIBLE);
            mTvAnswerBtn.setText(mContext.getString(R.string.answer_release));//发布
            mTvExplain.setText(mContext.getString(R.string.answer_correct));//正确答案

        } else if (role == RoomUser.ROLE_TYPE_STUDENT) {//学生
            mTvAddOption.setVisibility(View.GONE);
            mTvDelOption.setVisibility(View.GONE);
            mTvAnswerBtn.setText(mContext.getString(R.string.answer_commit));//提交答案
            mTvExplain.setText(mContext.getString(R.string.selected_answer_text));
            mIvClose.setVisibility(View.GONE);//学生不能关闭弹窗
        }

        //以下为流程节点控制
        if (disableClick) {
            // Only the teacher's button is hidden in this mode; a student's commit button stays
            // usable.
            if (mTvAnswerBtn.getVisibility() == View.VISIBLE && role == RoomUser.ROLE_TYPE_TEACHER) {
                mTvAnswerBtn.setVisibility(View.GONE);//隐藏操作按钮 仅老师
            }

            if (mCbPublish.getVisibility() == View.VISIBLE) {
                mCbPublish.setVisibility(View.GONE);//隐藏公布答案
            }
        }
    }

    /**
     * 根据消息切换答题界面
     */
    public void acceptAnswer(String anwserId, long startTime, JSONArray options, boolean disableAnswerClick) {
        // Resets the publish choice and re-enables checking for every incoming round.
        mCbPublish.setChecked(false);//默认公布答案为false
        mAnswerAdapter.setCheckable(true);
        boolean isRight;
        mAnwserId = anwserId;
        // The default options are discarded and replaced by the message's options, keeping each
        // one's isRight flag and starting every count at 0.
        mOptionsList.clear();
        showSelectView(disableAnswerClick);
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                JSONObject jsonObject = options.optJSONObject(i);
                String content = Tools.optString(jsonObject, "content");
                isRight = jsonObject.optBoolean("isRight");
                mOptionsList.add(new AnswerBean(content, false, isRight, 0));
            }
        }
        mAnswerAdapter.setData(mOptionsList);
        // Computed after the adapter gets the new list, because getAnswer reads the adapter's
        // list.
        mRightAnswer = getAnswer(1);
        int role = CHRoomInterface.getInstance().getMySelf().role;
        // Rows are pre-built here for this role value; showStatisView also builds them whenever
        // the container is empty.
        if (role == 2) {
            initStatisContainer();
        }
        // Non-students switch to statistics, resume the timer from the round's start seconds and
        // start the five-second count poll immediately.
        if (role != RoomUser.ROLE_TYPE_STUDENT) {//学生无需开启页面刷新实时数据
            showStatisView();
            mAnwserStartTime = startTime;
            startTime(startTime);
            mHandler.sendEmptyMessage(EVENT_ANSWER_GET_RESULT);
        }
    }

    /**
     * 显示统计界面
     */
    private void showStatisView() {
        // Statistics replace the option grid; the details container is hidden until the details
        // button is pressed.
        showPopupWindow();

        mLlOption.setVisibility(View.GONE);
        mLlStatis.setVisibility(View.VISIBLE);
        mLlStatisContainer.setVisibility(View.VISIBLE);
        mLlDetailsContainer.setVisibility(View.GONE);

        mTvRightAnwser.setVisibility(View.VISIBLE);
        mTvRightAnwser.setText(mRightAnswer);

        int role = CHRoomInterface.getInstance().getMySelf().role;
        if (role == RoomUser.ROLE_TYPE_TEACHER) {
            mTvMyAnwser.setVisibility(View.GONE);
            // For the teacher, the button and checkbox are visible only when clicks are allowed,
            // and the checkbox hides once a result is shown.
            if (!disableClick) {
                mTvAnswerBtn.setVisibility(View.VISIBLE);
                mCbPublish.setVisibility(isResult ? View.GONE : View.VISIBLE);
            } else {
                mTvAnswerBtn.setVisibility(View.GONE);
                mCbPublish.setVisibility(View.GONE);
            }

            if (isResult) {
                mTvAnswerBtn.setText(mContext.getString(R.string.answer_restart));
            }
        } else if (role == RoomUser.ROLE_TYPE_STUDENT) {
            mTvMyAnwser.setVisibility(View.VISIBLE);
            mTvAnswerBtn.setVisibility(View.GONE);
            mCbPublish.setVisibility(View.GONE);

            // Students see their own checked options, e.g. with A and C checked the text is the
            // answer_my string followed by A,C.
            mTvMyAnwser.setText(getAnswer(2));
        }
        // Ensures rows exist even when the view is reached without acceptAnswer or release having
        // built them.
        if (mLlStatisContainer.getChildCount() == 0) {
            initStatisContainer();
        }
        // The toggle reads answer_details here and answer_statistics in showDetailsView, matching
        // where the next press goes.
        mTvDetails.setText(mContext.getString(R.string.answer_details));
    }

    /**
     * 显示答题列表界面
     */
    private void showDetailsView() {
        // Same frame as statistics, but the option rows swap out for the per-user list and the
        // publish checkbox is always hidden.
        showPopupWindow();

        mLlOption.setVisibility(View.GONE);
        mLlStatis.setVisibility(View.VISIBLE);
        mLlStatisContainer.setVisibility(View.GONE);
        mLlDetailsContainer.setVisibility(View.VISIBLE);

        mCbPublish.setVisibility(View.GONE);
        mTvRightAnwser.setVisibility(View.VISIBLE);

        int role = CHRoomInterface.getInstance().getMySelf().role;
        if (role == RoomUser.ROLE_TYPE_TEACHER) {
            mTvMyAnwser.setVisibility(View.GONE);

            if (disableClick) {
                mTvAnswerBtn.setVisibility(View.GONE);
            } else {
                mTvAnswerBtn.setVisibility(View.VISIBLE);
            }

            if (isResult) {
                mTvAnswerBtn.setText(mContext.getString(R.string.answer_restart));
            }

        } else if (role == RoomUser.ROLE_TYPE_STUDENT) {
            mTvMyAnwser.setVisibility(View.VISIBLE);
            mTvAnswerBtn.setVisibility(View.GONE);
            mTvMyAnwser.setText(getAnswer(2));
        }
        mTvDetails.setText(mContext.getString(R.string.answer_statistics));
    }

    /**
     * 生成新的答题id并发布打开答题消息
     */
    public void show() {
        // The id joins the prefix, the room serial and a random UUID, so each opened round gets a
        // distinct id within the room.
        mAnwserId = "answer_" + RoomInfo.getInstance().getSerial() + UUID.randomUUID().toString();
        pubSendOpenAnswerMsg();
    }

    /**
     * 更新统计数据；老师结束答题并选择公布时，先获取详情再公布结果
     */
    public void updateStatis(int total, JSONObject values) {
        // Finishing path: when isFinishAnswer is set, the counts are stored and details are
        // fetched with isFinish true, whose success publishes the result; the view is not redrawn
        // here.
        int role = CHRoomInterface.getInstance().getMySelf().role;
        if (role == RoomUser.ROLE_TYPE_TEACHER) {
            if (isFinishAnswer) {
                isFinishAnswer = false;
                mTotalCount = total;
                mAnswerData = values;
                getAnswerDetails(true);
                return;
            }
        }

        // Left alone while the user is browsing details, so a background refresh does not throw
        // them back to statistics.
        if (!isDetails) {
            showStatisView();
        }

        mTotalCount = total;
        mAnswerData = values;
        String answerCount = mContext.getString(R.string.answer_number) + total;
        mTvCount.setText(answerCount);
        // The teacher label follows isResult: restart after a result, otherwise end.
        mTvAnswerBtn.setText(mContext.getString((isResult ? R.string.answer_restart : R.string.answer_end)));
        int childCount = mLlStatisContainer.getChildCount();
        // Each row's bar max is the total users; e.g. total 10 and values {"A":3} gives row A
        // progress 3 of 10 and "3" plus the people text, while rows missing from values show 0.
        for (int index = 0; index < childCount; index++) {
            View childAt = mLlStatisContainer.getChildAt(index);
            String key = (String) childAt.getTag();
            ((ProgressBar) childAt.findViewById(R.id.ys_answer_si_seek)).setMax(total);
            if (values != null && values.has(key)) {
                int answerNum = values.optInt(key);
                String num = answerNum + mContext.getString(R.string.answer_people);
                ((ProgressBar) childAt.findViewById(R.id.ys_answer_si_seek)).setProgress(answerNum);
                ((TextView) childAt.findViewById(R.id.ys_answer_si_num)).setText(num);
            } else {
                String num = "0" + mContext.getString(R.string.answer_people);
                ((ProgressBar) childAt.findViewById(R.id.ys_answer_si_seek)).setProgress(0);
                ((TextView) childAt.findViewById(R.id.ys_answer_si_num)).setText(num);
            }
        }
    }

    /**
     * 接收答题结果并显示
     */
    public void acceptAnswerResult(JSONObject jsdata) {
        // Set before showStatisView so the teacher button shows restart and the publish checkbox
        // hides.
        isResult = true;
        showStatisView();
        mAnwserId = Tools.optString(jsdata, "answerId");
        mTotalCount = jsdata.optInt("totalUsers");
        mAnswerData = jsdata.optJSONObject("selecteds");
        String duration = Tools.optString(jsdata, "duration");
        JSONArray detailData = jsdata.optJSONArray("detailData");
        // The published detailData fully replaces the local list; each entry maps userId,
        // studentname, timestr and selectOpts into one row.
        mDetailsList.clear();
        for (int i = 0; i < detailData.length(); i++) {
            JSONObject object = detailData.optJSONObject(i);
            String userid = Tools.optString(object, "userId");
            String selectOpts = Tools.optString(object, "selectOpts");
            String studentname = Tools.optString(object, "studentname");
            String time = Tools.optString(object, "timestr");
            mDetailsList.add(new AnswerDetailsBean(userid, studentname, time, selectOpts));
        }

        // Shows the published duration text in the chronometer instead of a live count.
        mTvTimer.setText(duration);
        // Reuses the regular statistics path, so bars and totals come from the published
        // selecteds.
        updateStatis(mTotalCount, mAnswerData);
    }

    /**
     * 更新答案详情 刷新界面
     */
    private void updateDetails() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAnswerDetailsAdapter.setData(mDetailsList);
            }
        });
    }

    /**
     * 显示
     */
    private void showPopupWindow() {
        // Returns early when already showing, so repeated view switches don't reposition or re-dim
        // the window.
        if (mPopupWindow.isShowing()) return;
        if (onShowListener != null) {
            onShowListener.isShow(true);
        }
        // The dimension resource is converted to pixels and used as the popup width.
        int width = (int) mContext.getResources().getDimension(R.dimen.dp_400);
        View Parent = ((Activity) mContext).getWindow().getDecorView();
        mPopupWindow.setWidth(width);//宽度为像素值
        // Centered over the activity's decor view, then the background is dimmed to 0.4 alpha;
        // onDismiss restores it to 1.
        mPopupWindow.showAtLocation(Parent, Gravity.CENTER, 0, 0);
        ViewUtils.setPopAlpha(mContext, 0.4f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ys_anwser_close) {
            // Only a teacher's close clears the room's answer messages and resets the options,
            // right answer and publish flag; a close by any other role just hides the window.
            if (CHRoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER) {
                delAnswerResultMsg();
                initOptions();
                isPublishAnswer = false;
                mRightAnswer = "";
            }
            dismiss();
        } else if (id == R.id.ys_answer_add) {
            int size = mOptionsList.size();
            // Adds the letter after the last one while there are 2 to 7 options, so the list tops
            // out at 8, e.g. A through H.
            if (size >= 2 && size < 8) {
                AnswerBean answerBean = mOptionsList.get(size - 1);
                char c = answerBean.getName().charAt(0);
                c++;
                mOptionsList.add(new AnswerBean(String.valueOf(c), false, false, 1));
                mAnswerAdapter.setData(mOptionsList);//更新数据
            }
        } else if (id == R.id.ys_answer_del) {
            int size = mOptionsList.size();
            // Removes the last option while there are 3 to 8, so at least two always remain.
            if (size > 2 && size <= 8) {
                mOptionsList.remove(size - 1);
                mAnswerAdapter.setData(mOptionsList);
            }
        } else if (id == R.id.ys_answer_btn) {
            int role = CHRoomInterface.getInstance().getMySelf().role;
            if (role == RoomUser.ROLE_TYPE_TEACHER) {//老师答题权限
                if (mTvAnswerBtn.getText().equals(mContext.getString(R.string.answer_release))) {//发布
                    // Release: the checked options become the right answers, the timer starts from
                    // zero, rows are built, Answer is published, and the count poll starts.
                    mAnswerAdapter.setCheckable(true);
                    updateRightAnswer();
                    mRightAnswer = getAnswer(1);//显示正确答案
                    startTime(0);
                    initStatisContainer();
                    pubSendAnswerMsg();
                    mHandler.sendEmptyMessage(EVENT_ANSWER_GET_RESULT);
                    mTvAnswerBtn.setText(mContext.getString(R.string.answer_end));

                } else if (mTvAnswerBtn.getText().equals(mContext.getString(R.string.answer_end))) {
                    // End: stops the timer and both polls; with publish checked, one last count
                    // request is sent and isFinishAnswer routes its reply into publishing; the
                    // Answer message is then deleted.
                    mTvTimer.stop();
                    mTvAnswerBtn.setText(mContext.getString(R.string.answer_restart));
                    mCbPublish.setVisibility(View.GONE);
                    mHandler.removeMessages(EVENT_ANSWER_GET_RESULT);
                    mHandler.removeMessages(EVENT_ANSWER_GET_DETAILS);
                    if (isPublishAnswer) {//如果公布答案和详情
                        isFinishAnswer = true;
                        pubAnswerGetResultMsg();
                    }
                    delAnswerMsg();

                } else if (mTvAnswerBtn.getText().equals(mContext.getString(R.string.answer_restart))) {//老师重新开始答题初始化数据
                    // Restart: clears flags and the right answer, deletes the old messages,
                    // restores the default four options, makes a new id and opens a fresh round.
                    isPublishAnswer = false;
                    isResult = false;
                    mRightAnswer = "";
                    delAnswerResultMsg();
                    initOptions();
                    mAnswerAdapter.setData(mOptionsList);
                    mCbPublish.setChecked(false);
                    mAnwserId = "answer_" + RoomInfo.getInstance().getSerial() + UUID.randomUUID().toString();
                    mTvAnswerBtn.setText(mContext.getString(R.string.answer_release));
                    pubSendOpenAnswerMsg();
                }
            } else if (role == RoomUser.ROLE_TYPE_STUDENT) {//学生
                // Students alternate between commit and modify; commit locks the choices and sends
                // them, while modify unlocks them and marks the next commit as a change.
                if (mTvAnswerBtn.getText().equals(mContext.getString(R.string.answer_commit))) {
                    mTvAnswerBtn.setText(mContext.getString(R.string.answer_modify));
                    mAnswerAdapter.setCheckable(false);
                    sendAnswerCommitMsg();
                } else {//修改答案
                    mTvAnswerBtn.setText(mContext.getString(R.string.answer_commit));
                    mAnswerAdapter.setCheckable(true);
                    resetAdapter();//重新选择答案
                    isChangeAnswer = true;
                }
            }
        } else if (id == R.id.ys_answer_detail) {
            // Toggles between details and statistics; only the teacher starts the five-second
            // details poll, and students see whatever list is already held.
            isDetails = !isDetails;
            if (isDetails) {
                showDetailsView();
                updateDetails();

                int role = CHRoomInterface.getInstance().getMySelf().role;
                if (role == RoomUser.ROLE_TYPE_TEACHER) {
                    mHandler.sendEmptyMessage(EVENT_ANSWER_GET_DETAILS);
                }

            } else {
                showStatisView();
            }
        }
    }

    /**
     * 学生重新开始作答
     */
    private void resetAdapter() {
        // Each previously checked option gets count -1, so the next commit can cancel its earlier
        // vote; e.g. A committed and then replaced by B sends A:-1 and B:1.
        if (null != mAnswerAdapter && mAnswerAdapter.getmList().size() > 0) {
            for (int i = 0; i < mAnswerAdapter.getmList().size(); i++) {
                AnswerBean bean = mAnswerAdapter.getmList().get(i);
                if (bean.isChecked()) {//如果是选中状态，即已经作答过一次
                    bean.setCount(-1);//重置统计数
                }
                bean.setChecked(false);
            }
            mAnswerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * <学生端-作答-AnswerCommit>
     * 答案统计数发生变化，上传学生选择记录
     */
    private void sendAnswerCommitMsg() {
        JSONObject actionsJson = new JSONObject();//答案给老师统计（格式如：{"actions":{"A":1,"B":1}}）
        StringBuilder actionsCorrect = new StringBuilder();//答案展示用（格式如：A,B）
        boolean isFlage = false;
        int count = 0;//已选答案数
        try {
            for (int i = 0; i < mAnswerAdapter.getmList().size(); i++) {
                AnswerBean bean = mAnswerAdapter.getmList().get(i);
                if (bean.isChecked()) {//选中状态
                    isFlage = true;
                    // A checked option sends its pending count plus one: 0+1 for a new pick, or
                    // -1+1 = 0 when a re-picked option nets no change.
                    actionsJson.put(bean.getName(), bean.getCount() + 1);
                    if (count == 0) {
                        actionsCorrect.append(bean.getName());
                    } else {
                        actionsCorrect.append(",");
                        actionsCorrect.append(bean.getName());
                    }
                    count++;
                } else {
                    // An unchecked option sends whatever is still pending (-1 if it was deselected
                    // during a modify), then is cleared to 0 once sent so the same change is never
                    // sent twice.
                    actionsJson.put(bean.getName(), bean.getCount());
                }
            }

            // Nothing is published when no option is checked.
            if (!isFlage) return;
            JSONObject jsonAttr = new JSONObject();
            if (isChangeAnswer) {//修改答案
                jsonAttr.put("modify", 1);
            } else {
                jsonAttr.put("modify", 0);
            }
            jsonAttr.put("write2DB", true);
            jsonAttr.put("type", "count");
            jsonAttr.put("actions", actionsJson);

            JSONObject srcJson = new JSONObject();
            srcJson.put("selectOpts", actionsCorrect.toString());
            srcJson.put("nickname", CHRoomInterface.getInstance().getMySelf().nickName);

            // The message is keyed by the round id and carries the display text A,B plus the
            // nickname for the details list; the counts go in the attribute JSON.
            CHRoomInterface.getInstance().pubMsg("AnswerCommit", mAnwserId, MsgType.__none.name(), srcJson.toString(),
                    false, mAnwserId, null, jsonAttr.toString());
            // Only unchecked options are cleared, so a checked option keeps its count until
            // resetAdapter marks it -1 again.
            for (AnswerBean sent : mAnswerAdapter.getmList()) {
                if (!sent.isChecked()) {
                    sent.setCount(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * <全局-主题-Answer>
     * 老师发布答案
     */
    private void pubSendAnswerMsg() {
        // Stores the start in seconds so detail timestamps can later be made relative to it.
        mAnwserStartTime = System.currentTimeMillis() / 1000;
        try {
            JSONObject jsdata = new JSONObject();
            JSONArray opArray = new JSONArray();
            List<AnswerBean> list = mAnswerAdapter.getmList();
            for (int i = 0; i < list.size(); i++) {
                AnswerBean answerBean = list.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("content", answerBean.getName());
                // Each option's isRight comes from its checked state, which updateRightAnswer has
                // just copied into the right flag.
                jsonObject.put("isRight", answerBean.isChecked());
                opArray.put(jsonObject);
            }

            jsdata.put("answerId", mAnwserId);
            jsdata.put("options", opArray);

            JSONObject jsonAttr = new JSONObject();
            jsonAttr.put("write2DB", true);
            jsonAttr.put("type", "useCount");
            CHRoomInterface.getInstance().pubMsg("Answer", mAnwserId, MsgType.__all.name(), jsdata.toString(),
                    true, "", "", jsonAttr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * <全局-主题-Answer>
     * 老师发布打开答题
     */
    private void pubSendOpenAnswerMsg() {
        try {
            JSONObject jsdata = new JSONObject();
            jsdata.put("answerId", mAnwserId);
            // Opens the round with an occupyed status and no options yet; options follow when the
            // teacher presses release.
            jsdata.put("status", "occupyed");

            JSONObject jsonAttr = new JSONObject();
            jsonAttr.put("write2DB", true);
            jsonAttr.put("type", "useCount");
            CHRoomInterface.getInstance().pubMsg("Answer", mAnwserId, MsgType.__all.name(), jsdata.toString(),
                    true, "", "", jsonAttr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * <全局-主题- AnswerGetResult>
     * 老师
     * 请求统计数据
     */
    private void pubAnswerGetResultMsg() {
        // Requests counts for the current round; the request goes out under the user's own peer
        // id, and no response handling happens here.
        String fromid = CHRoomInterface.getInstance().getMySelf().peerId;
        try {
            JSONObject attr = new JSONObject();
            attr.put("type", "getCount");
            CHRoomInterface.getInstance().pubMsg("AnswerGetResult", mAnwserId, fromid, "", false, mAnwserId, "", attr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取答题详情 轮询
     */
    private void getAnswerDetails(final boolean isFinish) {
        // Builds the details URL from the room protocol, host and port; the request asks for page
        // 0 with up to 200 rows between the round start and now, all in seconds.
        String url = RoomVariable.protocol + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/simplifyAnswer";
        RequestParams requestParams = new RequestParams();
        requestParams.put("serial", RoomInfo.getInstance().getSerial());
        requestParams.put("id", mAnwserId);
        requestParams.put("ts", System.currentTimeMillis() / 1000);//秒级时间戳
        requestParams.put("starttime", mAnwserStartTime);//开始时间戳
        requestParams.put("endtime", System.currentTimeMillis() / 1000);//结束时间戳为当前时间戳
        requestParams.put("page", 0);//第几分页
        requestParams.put("pageNum", 200);//每分页数量
        HttpHelp.getInstance().post(url, requestParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {

                JSONArray dataList = response.optJSONArray("data");
                // A reply without a data array leaves the current list untouched.
                if (dataList == null) return;
                mDetailsList.clear();
                current = response.optInt("page");
                total = response.optInt("count");
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject jsonObject = dataList.optJSONObject(i);
                    String userid = Tools.optString(jsonObject, "userid");
                    JSONObject data = null;
                    try {
                        // Each row's data field is itself a JSON string; rows that fail to parse
                        // are skipped and do not clear the rest.
                        data = new JSONObject(Tools.optString(jsonObject, "data"));
                        String selectOpts = Tools.optString(data, "selectOpts");
                        String nickname = Tools.optString(data, "nickname");
                        long ts = jsonObject.optLong("ts");
                        // Row time is its ts minus the round start, e.g. 95 seconds, formatted by
                        // Tools.getmmss.
                        String s = Tools.getmmss(ts - mAnwserStartTime);
                        mDetailsList.add(new AnswerDetailsBean(userid, nickname, s, selectOpts));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A finishing fetch publishes the result instead of refreshing the list.
                if (isFinish) {
                    pubSendAnswerPublicResult();//公布答题结果
                } else {
                    updateDetails();
                }
            }

            // Failures are ignored; the next poll simply tries again.
            @Override
            public void failure(int errorNo, Throwable strMsg, JSONObject rb) {
            }
        });
    }

    /**
     * 发布答题结果
     */
    private void pubSendAnswerPublicResult() {
        try {

            JSONObject selecteds = new JSONObject();
            // Nothing is published when there are no options.
            if (mOptionsList.size() == 0) return;
            for (int i = 0; i < mOptionsList.size(); i++) {
                AnswerBean answerBean = mOptionsList.get(i);
                // Counts come from mAnswerData by option name, and optInt gives 0 for options
                // nobody chose.
                int answerNum = mAnswerData.optInt(answerBean.getName());
                selecteds.put(answerBean.getName(), answerNum);
            }

            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < mDetailsList.size(); i++) {
                AnswerDetailsBean answerDetailsBean = mDetailsList.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("selectOpts", answerDetailsBean.getAnswer());
                jsonObject.put("userId", answerDetailsBean.getUserId());
                jsonObject.put("studentname", answerDetailsBean.getNickname());
                jsonObject.put("timestr", answerDetailsBean.getTime());
                dataArray.put(jsonObject);
            }

            JSONObject detailPageInfo = new JSONObject();
            detailPageInfo.put("current", current);//页码
            detailPageInfo.put("total", total);//总数

            // Duration is the timer's elapsed seconds, formatted with Tools.getmmss.
            int times = ViewUtils.getChronometerSeconds(mTvTimer);
            String timeformate = Tools.getmmss(times);

            JSONObject attr = new JSONObject();
            attr.put("answerId", mAnwserId);
            attr.put("isPublicResult", isPublishAnswer);
            attr.put("totalUsers", mTotalCount);
            attr.put("detailPageInfo", detailPageInfo);//分页信息
            attr.put("detailData", dataArray);//统计详情
            attr.put("selecteds", selecteds);//统计数据
            attr.put("duration", timeformate);

            JSONObject jsonAttr = new JSONObject();
            // Published under a fixed id rather than the round id, so delAnswerResultMsg removes
            // it by that same fixed id.
            CHRoomInterface.getInstance().pubMsg("AnswerPublicResult", "AnswerPublicResult", MsgType.__all.name(),
                    attr.toString(), true, mAnwserId, "", jsonAttr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束以后删除Answer消息
     */
    private void delAnswerMsg() {
        // Pending polls are cancelled before the Answer message is removed.
        mHandler.removeMessages(EVENT_ANSWER_GET_RESULT);
        mHandler.removeMessages(EVENT_ANSWER_GET_DETAILS);
        CHRoomInterface.getInstance().delMsg("Answer", mAnwserId, MsgType.__all.name(), "");
    }

    /**
     * 删除答题结果消息
     */
    private void delAnswerResultMsg() {
        // Removes both the published result and the current round's Answer message.
        CHRoomInterface.getInstance().delMsg("AnswerPublicResult", "AnswerPublicResult", MsgType.__all.name(), "");
        CHRoomInterface.getInstance().delMsg("Answer", mAnwserId, MsgType.__all.name(), "");
    }

    /**
     * 设置答题时间
     */
    private void startTime(long time) {
        // Release path: the base is now, so the hour prefix computes to 0 and the format starts at
        // "0" plus 0.
        if (time == 0) {//点击发布按钮的时候调用
            mTvTimer.setBase(SystemClock.elapsedRealtime());
            int hour = (int) ((SystemClock.elapsedRealtime() - mTvTimer.getBase()) / 1000 / 60);
            mTvTimer.setFormat("0" + hour + ":%s");
            mTvTimer.start();

        } else {//其他情况
            // Other path: time is the round start in seconds, so base is the elapsed milliseconds;
            // e.g. a start 100 s ago gives base 100000, the chronometer shows 01:40 and the hour
            // prefix is 0.
            long base = System.currentTimeMillis() - time * 1000;
            String timeFormat = Tools.secToTime(base);
            mTvTimer.setBase(SystemClock.elapsedRealtime() - base);
            int hour = (int) ((SystemClock.elapsedRealtime() - mTvTimer.getBase()) / 1000 / 60 / 60);
            mTvTimer.setFormat("0" + hour + ":%s");
            mTvTimer.setText(timeFormat);
            mTvTimer.start();
        }
    }

    /**
     * 更新正确答案
     */
    private void updateRightAnswer() {
        // Copies the teacher's checked state into the right flag; options that are already right
        // stay right.
        List<AnswerBean> list = mAnswerAdapter.getmList();
        for (int i = 0; i < list.size(); i++) {
            AnswerBean answerBean = list.get(i);
            if (answerBean.isChecked()) {
                answerBean.setRight(true);
            }
        }
    }

    /**
     * 显示正确答案、我的答案
     */
    private String getAnswer(int type) {
        // Type 1 lists options flagged right, and any other type lists checked ones; names are
        // comma-joined after the matching label, e.g. right A and C gives the label followed by
        // A,C.
        List<AnswerBean> list = mAnswerAdapter.getmList();
        int j = 0;
        StringBuilder builder = new StringBuilder();
        builder.append(mContext.getString((type == 1 ? R.string.answer_right : R.string.answer_my)));
        for (int i = 0; i < list.size(); i++) {
            boolean isCheck = false;
            if (type == 1) {
                isCheck = list.get(i).isRight();
            } else {
                isCheck = list.get(i).isChecked();
            }
            if (isCheck) {
                if (j == 0) {
                    builder.append("");
                    builder.append(list.get(i).getName());
                } else {
                    builder.append(",");
                    builder.append(list.get(i).getName());
                }
                j++;
            }
        }
        return builder.toString();
    }

    @Override
    public void onDismiss() {
        // Any dismissal, whether by dismiss or the window itself, stops both polls, restores full
        // alpha and tells the listener the popup is hidden.
        mHandler.removeMessages(EVENT_ANSWER_GET_RESULT);
        mHandler.removeMessages(EVENT_ANSWER_GET_DETAILS);
        ViewUtils.setPopAlpha(mContext, 1f);
        if (onShowListener != null) {
            onShowListener.isShow(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {//是否公布答案和详情
        // Only records the choice; it takes effect when the teacher presses end.
        isPublishAnswer = isChecked;
    }

    /**
     * Told true when the popup is about to show and false after it is dismissed.
     */
    public interface PopShowInterface {
        void isShow(boolean show);
    }

    /**
     * Runs on the thread_answer looper; each handled poll sends its request and then schedules
     * itself again in five seconds until its message is removed.
     */
    private class AnswerHandler extends Handler {

        private AnswerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_ANSWER_GET_RESULT:
                    pubAnswerGetResultMsg();
                    sendEmptyMessageDelayed(EVENT_ANSWER_GET_RESULT, 1000 * 5);
                    break;
                case EVENT_ANSWER_GET_DETAILS:
                    getAnswerDetails(false);
                    sendEmptyMessageDelayed(EVENT_ANSWER_GET_DETAILS, 1000 * 5);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
