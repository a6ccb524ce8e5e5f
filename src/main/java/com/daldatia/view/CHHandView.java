/*
 * Drives a raise-hand button: a hand icon with an optional raised/total label. bindClick picks the
 * behaviour by local role: roles 0 and 1 get a click that opens HandPopupWindow on the
 * studengsHand list, which acceptSortResult refills from server data; other roles get a touch
 * handler that signals a raised hand on press and, on release, runs a three-second countdown
 * before signalling it lowered. Countdown ticks run on a private HandlerThread and post their view
 * updates to the UI thread; that thread is quit on detach and recreated on the next attach.
 */
package com.daldatia.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.bean.HandRoomUser;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.popupwindow.HandPopupWindow;
import com.daldatia.popupwindow.HandTipPopupWindow;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import skin.support.widget.SkinCompatRelativeLayout;

public class CHHandView extends SkinCompatRelativeLayout {

    private Context mContext;
    private ImageView mIvHand;
    private TextView mTvNum;
    private TextView mTime;
    /**
     * Identifies a countdown tick; ResponderHandler re-sends it to itself, and the final tick and
     * release remove pending ones by this code.
     */
    private final int EVENT_MES = 998;
    private Handler mHandler;
    /**
     * Seconds left in the countdown, reset to 3 by showCount and onEndLongClick and decremented
     * once per tick on the UI thread. Trace: the first tick shows 3 and leaves 2, one second later
     * 2 is shown and 1 left, then 1 is shown and 0 left, and the tick after that sees 0 and
     * finishes, about three seconds after the start.
     */
    private int mCountDownNum = 3;

    /**
     * Current hand-raise entries. The list is only cleared and added to, never reassigned, so the
     * reference handed to the click listener by bindClick sees every later refill.
     */
    private ArrayList<HandRoomUser> studengsHand = new ArrayList<HandRoomUser>();


    public CHHandView(Context context) {
        super(context);
        init(context);
    }

    public CHHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CHHandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.layout_hand_view, this, true);
        mIvHand = (ImageView) findViewById(R.id.ys_hand_cliclk);
        mTvNum = (TextView) findViewById(R.id.ys_hand_text);
        mTime = (TextView) findViewById(R.id.tv_hand_time);
        // Room type 4 uses the live variant of the grey icon here and in the other icon choices
        // below; setNum always uses the non-live icons.
        if (RoomInfo.getInstance().getRoomType() == 4) {
            setImageResource(R.mipmap.icon_hand_grey_live);
        } else {
            setImageResource(R.mipmap.icon_hand_grey);
        }

        // The handler runs on this background looper, so waiting between ticks does not block the
        // UI thread; the thread lives until release quits the looper.
        HandlerThread handlerThread = new HandlerThread("thread_hand");
        handlerThread.start();
        this.mHandler = new ResponderHandler(handlerThread.getLooper());
    }

    public void setImageResource(int id) {
        if (mIvHand != null) {
            mIvHand.setImageResource(id);
        }
    }

    /**
     * 设置举手人数
     *
     * @param num
     * @param total
     */
    public void setNum(int num, int total) {
        // A zero count shows the grey icon and a label at 30% opacity, any other count the
        // selected icon at full opacity; for example setNum(2, 10) shows "2/10" with the selected
        // icon. The label is made visible on every call.
        if (mTvNum != null) {
            mTvNum.setVisibility(VISIBLE);
            if (num == 0) {
                setImageResource(R.mipmap.icon_hand_grey);
                mTvNum.setAlpha(0.3f);
            } else {
                setImageResource(R.mipmap.icon_hand_selection);
                mTvNum.setAlpha(1.0f);
            }
            mTvNum.setText(num + "/" + total);
        }
    }

    /**
     * 接受服务器返回的排序数据
     */
    public void acceptSortResult(JSONObject value, int addUserCount) {
        // A null value changes nothing. Otherwise the list is cleared first and refilled only when
        // the local user has role 0 or 1, so for any other role the popup gets an empty list and
        // the count shows 0.
        if (value != null) {
            studengsHand.clear();
            RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
            if (roomUser != null && (roomUser.role == 0 || roomUser.role == 1)) {
                JSONArray sortResult = value.optJSONArray("sortResult");
                if (sortResult != null && sortResult.length() > 0) {
                    for (int i = 0; i < sortResult.length(); i++) {
                        JSONObject jsonObj = sortResult.optJSONObject(i);
                        if (jsonObj != null) {
                            // Each entry is read as a single-key object: its first key becomes the
                            // entry id, matched against peer ids in upDate, and that key's value
                            // as a string is the second field.
                            String key = jsonObj.keys().next();
                            String valueStr = Tools.optString(jsonObj, key);
                            studengsHand.add(new HandRoomUser(key, valueStr));
                        }
                    }
                }
            }
            HandPopupWindow.getInstance().setDataUpdateView(studengsHand);
            // In a big room the total is the caller's addUserCount; otherwise it is the size of
            // the member list fetched with false.
            if (RoomSession.isBigroom) {
                setNum(studengsHand.size(), addUserCount);
            } else {
                setNum(studengsHand.size(), RoomInfo.getInstance().getMemberList(false).size());
            }
        }
    }

    /**
     * Refreshes the popup with the unchanged list only when the given user's peerId matches an
     * entry id.
     */
    public void upDate(RoomUser user) {
        boolean flage = false;
        if (studengsHand.size() > 0) {
            for (HandRoomUser item : studengsHand) {
                if (item.getId().equals(user.peerId)) {
                    flage = true;
                }
            }
        }
        if (flage) {
            HandPopupWindow.getInstance().setDataUpdateView(studengsHand);
        }
    }

    public void setHandView() {
        int selfRole = RoomInfo.getInstance().getMySelfRole();
        // Each class start begins with an empty list. Role 0 then shows 0 out of the member count,
        // role 2 shows only the icon, and other roles keep their current visibility; outside class
        // the view is hidden.
        if (RoomSession.isClassBegin) {
            studengsHand.clear();
            if (selfRole == 0) {
                setNum(studengsHand.size(), RoomInfo.getInstance().getMemberList(false).size());
                setVisibility(VISIBLE);
            } else if (selfRole == 2) {
                if (RoomInfo.getInstance().getRoomType() == 4) {
                    setImageResource(R.mipmap.icon_hand_grey_live);
                } else {
                    setImageResource(R.mipmap.icon_hand_selection);
                }
                setVisibility(VISIBLE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /*********************************************************【举手】****************************************************************************/
    public void bindClick(View v_students) {
        // Roles 0 and 1 need v_students for the popup and get no listener without it; every other
        // role gets the touch handler.
        int roomType = RoomInfo.getInstance().getMySelfRole();
        if (roomType == 0 || roomType == 1) {
            if (v_students == null) {
                return;
            }
            handActionTeacher(this, mContext, studengsHand, v_students);
        } else {
            handAction(this);
        }
    }

    /**
     * 学生点击
     *
     * @param layout
     */
    public void handAction(CHHandView layout) {
        // The listener returns true for every event, so this view consumes all touches, including
        // those ignored before class starts or without a local user. Press length is measured from
        // ACTION_DOWN: a release after 1200 ms goes to showCount, one after 4000 ms to
        // onEndLongClick.
        layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!RoomSession.isClassBegin) {
                    return true;
                }
                RoomUser user = CHRoomInterface.getInstance().getMySelf();
                if (user == null) {
                    return true;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        timeDown = System.currentTimeMillis();
                        isLongClick = false;
                        // Each press signals the raised hand at once and sets raisehand true for
                        // all; the lowering is sent only when the countdown finishes, through
                        // sendHandMsg.
                        SendingSignalling.getInstance().sendRaiseHand(user.peerId, true);
                        CHRoomInterface.getInstance().changeUserProperty(CHRoomInterface.getInstance().getMySelf().peerId, MsgType.__all.name(), "raisehand", true);
                        //点击弹出“举手”成功弹框
                        onClickStart();
                        break;
                    case MotionEvent.ACTION_UP:
                        timeUp = System.currentTimeMillis();
                        if (timeUp - timeDown < 3000) {
                            showCount();
                        } else {
                            //弹起结束长按
                            onEndLongClick();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        timeMove = System.currentTimeMillis();
                        long longClickTime = timeMove - timeDown;
                        // Runs on every move event once 3000 ms have passed, so the long-press
                        // icon is set again for each further move.
                        if (longClickTime > 3000) {
                            isLongClick = true;
                            //开启长按
                            onStartLongClick();
                        }
                        break;
                }
                return true;
            }
        });
    }


    //点击开始 比较时间，大于3s 则判断为长按
    long timeDown, timeUp, timeMove;

    boolean isLongClick;

    /**
     * 点击开始
     */
    private void onClickStart() {
        // Sets the icon and the countdown label background for the room type, then shows the tip
        // popup with this view.
        if (RoomInfo.getInstance().getRoomType() == 4) {
            setImageResource(R.mipmap.icon_hand_grey_live);
            mTime.setBackgroundResource(R.drawable.shape_class_begin_bg_live);
        } else {
            setImageResource(R.mipmap.icon_hand_selection);
            mTime.setBackgroundResource(R.drawable.shape_class_begin_bg);
        }
        HandTipPopupWindow.getInstance().showHandPop(mContext, this);
    }

    /**
     * 开启长按
     */
    private void onStartLongClick() {
        if (RoomInfo.getInstance().getRoomType() == 4) {
            setImageResource(R.mipmap.icon_hand_selection_live);
        } else {
            setImageResource(R.mipmap.icon_hand_selection);
        }
    }

    /**
     * 显示倒计时 从3S到0s
     */
    private void showCount() {
        // Disabling the view stops its touch listener from being called, so no new press can start
        // while the countdown runs; the finishing tick re-enables it.
        mIvHand.setVisibility(INVISIBLE);
        mTime.setVisibility(VISIBLE);
        mTime.setText(String.valueOf(3));
        setEnabled(false);
        mCountDownNum = 3;
        mHandler.sendEmptyMessage(EVENT_MES);
    }

    /**
     * 结束长按
     */
    private void onEndLongClick() {
        // Same countdown as showCount, preceded by an icon reset; in non-live rooms the selected
        // icon stays.
        if (RoomInfo.getInstance().getRoomType() == 4) {
            setImageResource(R.mipmap.icon_hand_grey_live);
        } else {
            setImageResource(R.mipmap.icon_hand_selection);
        }

        mIvHand.setVisibility(INVISIBLE);
        mTime.setVisibility(VISIBLE);
        mTime.setText(String.valueOf(3));
        setEnabled(false);
        mCountDownNum = 3;
        mHandler.sendEmptyMessage(EVENT_MES);
    }

    /**
     * Handles ticks on the background looper and hops to the UI thread for view changes; the cast
     * requires the view's context to be an Activity.
     */
    private class ResponderHandler extends Handler {

        private ResponderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_MES) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Finishing needs both a zero count and a live handler: the icon returns,
                        // the view is re-enabled, the tip is dismissed, the lowered hand is sent
                        // and pending ticks are removed.
                        if (mCountDownNum <= 0 && mHandler != null) {
                            mIvHand.setVisibility(VISIBLE);
                            mTime.setVisibility(GONE);
                            setEnabled(true);
                            HandTipPopupWindow.getInstance().dismiss();
                            sendHandMsg();
                            mHandler.removeMessages(EVENT_MES);
                            return;
                        }
                        mTime.setText(String.valueOf(mCountDownNum));
                        mCountDownNum--;
                    }
                });
                // Every tick, including the finishing one, schedules another one second later, so
                // the loop stops through removeMessages or release.
                sendEmptyMessageDelayed(EVENT_MES, 1000);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Drops pending ticks, quits the background looper and clears the handler; a second call does
     * nothing, and onAttachedToWindow builds a new thread.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeMessages(EVENT_MES);
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a released view gets a new thread; the first attach after construction keeps the
        // one from init.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("thread_hand");
            handlerThread.start();
            mHandler = new ResponderHandler(handlerThread.getLooper());
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * 老师点击
     *
     * @param layout
     */
    public void handActionTeacher(CHHandView layout, final Context context, final ArrayList<HandRoomUser> users, final View v_students) {
        // The listener captures the list and view given here, so the popup shows the list's
        // contents at click time.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HandPopupWindow.getInstance().showHandPop(context, users, v_students, layout);
            }
        });

    }

    /**
     * 发送取消举手命令
     */
    public void sendHandMsg() {
        // Mirror of the press in handAction: signals the lowered hand and sets raisehand false for
        // all, skipped outside class or without a local user.
        if (!RoomSession.isClassBegin) {
            return;
        }
        RoomUser user = CHRoomInterface.getInstance().getMySelf();
        if (user == null) {
            return;
        }
        SendingSignalling.getInstance().sendRaiseHand(user.peerId, false);
        CHRoomInterface.getInstance().changeUserProperty(CHRoomInterface.getInstance().getMySelf().peerId, MsgType.__all.name(), "raisehand", false);
    }

}
