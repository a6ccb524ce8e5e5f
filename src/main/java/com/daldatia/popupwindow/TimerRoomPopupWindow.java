/*
 * Displays a draggable, centered room timer popup and publishes the default timer state. showPop
 * reads the timer fields from a message and builds the window lazily through initPopupWindow. It
 * shows the window for role 0, or for roles 2 and 4 when the message's isShow flag is set, and
 * then always forwards the timer values to the CHTimeRoomView. dismiss drops the window and its
 * touch listener, so the next showPop builds both anew. sendTimer publishes a fixed initial state,
 * and only when the local user's role is 0.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.listener.MovePopupwindowTouchListener;
import com.daldatia.utils.SoundPlayUtils;
import com.daldatia.view.toolview.CHTimeRoomView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerRoomPopupWindow {
    private Context mContext;
    private static TimerRoomPopupWindow mInstance;
    private PopupWindow mTimerPopupWindow;
    private ViewGroup mContentView;

    public static synchronized TimerRoomPopupWindow getInstance() {
        if (mInstance == null) {
            mInstance = new TimerRoomPopupWindow();
        }
        return mInstance;
    }

    public void resetInstance() {
        mInstance = null;
    }

    private CHTimeRoomView mTimeRoomView;

    /**
     * Uses mContext, which showPop sets just before calling this.
     */
    public void initPopupWindow(View view) {
        mContentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_timer_view, null, false);
        mTimeRoomView = mContentView.findViewById(R.id.ys_time_room_view);

        // Measured with unspecified specs so showPop can center the window from the measured size
        // before it has been laid out.
        mContentView.measure(0, 0);

        mTimerPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mTimerPopupWindow.setContentView(mContentView);
        mTimerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTimerPopupWindow.setOutsideTouchable(false);
        mTimerPopupWindow.setTouchable(true);
        // The touch listener is bound to the window passed here and reused until dismiss clears
        // it.
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(mTimerPopupWindow, mContext);
            movePopupwindowTouchListener.setView(view);
        }
        mContentView.setOnTouchListener(movePopupwindowTouchListener);
    }

    private MovePopupwindowTouchListener movePopupwindowTouchListener;

    /**
     * Fields are cleared whenever a window exists, so a deferred show that has not run yet finds none.
     */
    public void dismiss() {
        if (mTimerPopupWindow != null) {
            mTimerPopupWindow.dismiss();
            mTimerPopupWindow = null;
            movePopupwindowTouchListener = null;
        }
    }

    /**
     * 发送计时器初始状态
     */
    public void sendTimer() {
        JSONObject json = new JSONObject();
        try {
            // Default state: stopped, 300 for both time and defaultTime, not restarting and not
            // shown.
            json.put("isStatus", false);
            json.put("time", 300);
            json.put("isRestart", false);
            json.put("isShow", false);
            json.put("defaultTime", 300);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //推送
        if (CHRoomInterface.getInstance().getMySelf().role != 0)
            return;
        // Sent to every user through MsgType.__all, with "timer" as both the message name and its
        // id.
        CHRoomInterface.getInstance().pubMsg("timer", "timer", MsgType.__all.name(),
                json.toString(), true, "ClassBegin", null);
    }

    public void showPop(Context context, JSONObject mapData, long ts, boolean inlist, View view) {
        mContext = context;
        RoomUser user = CHRoomInterface.getInstance().getMySelf();
        // Without a local user there is no role to branch on, so nothing is shown or updated.
        if (user == null) {
            return;
        }
        int time = mapData.optInt("time");
        boolean isStatus = Tools.isTrue(mapData.opt("isStatus"));
        boolean isRestart = Tools.isTrue(mapData.opt("isRestart"));
        boolean isShow = Tools.isTrue(mapData.opt("isShow"));
        int defaultTime = mapData.optInt("defaultTime");

        // The window survives between calls, so later messages only update the view and its
        // visibility.
        if (mTimerPopupWindow == null) {
            initPopupWindow(view);
        }

        int h = ClassSizeInfo.getInstance().getScreenHeight();
        int w = ClassSizeInfo.getInstance().getScreenWidth();
        int popw = mContentView.getMeasuredWidth();
        int poph = mContentView.getMeasuredHeight();
        int notch = ClassSizeInfo.getInstance().getNotchWidth();
        // Centering example: with w = 2000, popw = 400 and notch = 80, x = 1000 - 200 + 40 = 840;
        // with h = 1000 and poph = 300, y = 350. Half the notch width shifts the popup right.
        if (isShow && (user.role == 2 || user.role == 4)) {
            mTimeRoomView.hideStudentView();
            if (!mTimerPopupWindow.isShowing()) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    /*--------打开计时器同步音---------*/
                    SoundPlayUtils.getInstance().initTimerSound(context);
                    final View decorView = ((Activity) mContext).getWindow().getDecorView();
                    // For roles 2 and 4 the show is deferred to the decor view's message queue,
                    // unlike the role 0 branch below, which shows at once.
                    decorView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTimerPopupWindow != null)
                                mTimerPopupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, w / 2 - popw / 2 + notch / 2,
                                        h / 2 - poph / 2);
                        }
                    });
                }
            }
        } else if (user.role == 0) {
            if (!mTimerPopupWindow.isShowing()) {
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    SoundPlayUtils.getInstance().initTimerSound(context);
                    final View decorView = ((Activity) mContext).getWindow().getDecorView();
                    if (mTimerPopupWindow != null)
                        mTimerPopupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, w / 2 - popw / 2 + notch / 2,
                                h / 2 - poph / 2);
                }

            }
        }
        // Runs for every role, even when nothing was shown, so the view always holds the latest
        // timer values and message timestamp.
        mTimeRoomView.setData(time, isStatus, isRestart, ts, inlist, defaultTime);
    }

}
