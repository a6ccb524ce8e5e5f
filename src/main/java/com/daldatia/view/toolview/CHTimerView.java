/*
 * Shows hours, minutes and seconds in three text views, driven by one of two self-reposting
 * runnables on a shared Handler. TimerRunnable advances the static RoomOperation.serviceTime each
 * second, derives localTime from classStartTime, and displays it only while
 * RoomSession.isClassBegin is true. CountTimerRunnable counts mCountTimerTotalTime down and calls
 * the listener at zero. Both write the same text views, so if both run, each overwrites the
 * other's display. release nulls the handler, and starTimer and starCountTimer create a new one.
 */
package com.daldatia.view.toolview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;

import skin.support.widget.SkinCompatLinearLayout;

public class CHTimerView extends SkinCompatLinearLayout {

    private Context mContext;
    private Handler mHandler = new Handler();
    private Runnable mTimerRunnable;
    private Runnable mCountTimerRunnable;
    /**
     * Seconds left in the countdown; every starCountTimer call replaces it.
     */
    private int mCountTimerTotalTime = 0 ;
    private TextView mTvHour;
    private TextView mTvMin;
    private TextView mTvSecond;
    private TextView mView1;
    private TextView mView2;
    private OnYSTimerViewListener mListener;


    public CHTimerView(Context context) {
        this(context, null);
    }

    public CHTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
        initData();
    }

    private void initData() {
        mTvHour.setText(mContext.getString(R.string.clock_zero));
        mTvMin.setText(mContext.getString(R.string.clock_zero));
        mTvSecond.setText(mContext.getString(R.string.clock_zero));
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_timer_tool, this, true);
        mTvHour = (TextView) findViewById(R.id.ys_timer_hour);
        mTvMin = (TextView) findViewById(R.id.ys_timer_min);
        mTvSecond = (TextView) findViewById(R.id.ys_timer_second);
        mView1 = (TextView) findViewById(R.id.ys_timer_view1);
        mView2 = (TextView) findViewById(R.id.ys_timer_view2);
        //设置其在父容器的位置
        setGravity(Gravity.CENTER);
        setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * 设置签到时的自身显示(放大三倍)
     */
    public void setSignStyle() {
        setScaleX(3);
        setScaleY(3);
        int color = mContext.getResources().getColor(R.color.ys_color_gray);
        mTvHour.setTextColor(color);
        mTvMin.setTextColor(color);
        mTvSecond.setTextColor(color);
        mView1.setTextColor(color);
        mView2.setTextColor(color);
        mView1.setAlpha(0.53f);
        mView2.setAlpha(0.53f);
        int padding = (int) mContext.getResources().getDimension(R.dimen.dp_6);
        mView1.setPadding(padding, 0, padding, 0);
        mView2.setPadding(padding, 0, padding, 0);

    }

    private class TimerRunnable implements Runnable{
        @Override
        public void run() {
            // The static clock advances even before class begins, so localTime keeps moving; only
            // the display waits for isClassBegin.
            RoomOperation.serviceTime++;
            RoomOperation.localTime = RoomOperation.serviceTime - RoomOperation.classStartTime;
            if (RoomSession.isClassBegin) {
                showTime();
            }
            mHandler.postDelayed(this,1000);
        }
    }

    private class CountTimerRunnable implements Runnable {
        @Override
        public void run() {
            // At zero the listener fires and the runnable stops reposting; a starting value of 0
            // or less fires on the first run.
            if (mCountTimerTotalTime <= 0){
                if (mListener != null){
                    mListener.onTimerFinish();
                }
                return;
            }
            // Example: starting at 3 shows 00:00:02, then 01, then 00, and the fourth run calls
            // onTimerFinish.
            mCountTimerTotalTime--;
            showCountTimer(mCountTimerTotalTime);
            mHandler.postDelayed(this, 1000);
        }
    }


    public void starTimer() {
        if(mTimerRunnable == null){
            mTimerRunnable = new TimerRunnable();
        }
        if (mHandler != null) {
            // Removing first keeps only one copy queued when starTimer is called repeatedly; the
            // first tick runs at once.
            mHandler.removeCallbacks(mTimerRunnable);
            mHandler.post(mTimerRunnable);
        } else {
            mHandler = new Handler();
            mHandler.removeCallbacks(mTimerRunnable);
            mHandler.post(mTimerRunnable);
        }
    }

    public void stopTimer() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimerRunnable);
        }
        // initData resets the three fields to clock_zero text; a running countdown keeps posting.
        mTimerRunnable = null;
        initData();
    }

    /**
     * 开启计时,会覆盖
     *
     * @param countTimerTotalTime
     */
    public void starCountTimer(int countTimerTotalTime) {
        this.mCountTimerTotalTime = countTimerTotalTime;
        if (mCountTimerRunnable == null){
            mCountTimerRunnable = new CountTimerRunnable();
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Removing any queued copy restarts the countdown from the new total at once.
        mHandler.removeCallbacks(mCountTimerRunnable);
        mHandler.post(mCountTimerRunnable);
    }


    private void showTime() {
        long temps = RoomOperation.localTime;
        // Example: localTime 3725 gives 01:02:05; hours are not capped and grow past two digits.
        long tempm = (temps / 60);
        long temph = tempm / 60;
        long sec = temps - tempm * 60;
        tempm = tempm - temph * 60;
        String H, M, S;
        if (temph == 0) {
            H = "00";
        } else {
            H = (temph >= 10 ? temph + "" : "0" + temph);
        }
        if (tempm == 0) {
            M = "00";
        } else {
            M = (tempm >= 10 ? tempm + "" : "0" + tempm);
        }
        if (sec == 0) {
            S = "00";
        } else {
            S = (sec >= 10 ? "" + sec : "0" + sec);
        }
        mTvHour.setText(H);
        mTvMin.setText(M);
        mTvSecond.setText(S);
    }

    private void showCountTimer(int time){
        // Same layout as showTime; for example, 125 gives 00:02:05.
        int hours = time / 60 / 60;
        int minute = time / 60 % 60;
        int second = time % 60;
        String tmpH, tmpM, tmpS;
        if (hours == 0) {
            tmpH = "00";
        } else {
            tmpH = (hours >= 10 ? hours + "" : "0" + hours);
        }
        if (minute == 0) {
            tmpM = "00";
        } else {
            tmpM = (minute >= 10 ? minute + "" : "0" + minute);
        }
        if (second == 0) {
            tmpS = "00";
        } else {
            tmpS = (second >= 10 ? "" + second : "0" + second);
        }
        mTvHour.setText(tmpH);
        mTvMin.setText(tmpM);
        mTvSecond.setText(tmpS);
    }


    public void release() {
        // After this, starTimer and starCountTimer build a new Handler, but mCountTimerTotalTime
        // keeps its last value.
        if (mHandler != null){
            mHandler.removeCallbacks(mTimerRunnable);
            mHandler.removeCallbacks(mCountTimerRunnable);
            mHandler = null;
        }
        mTimerRunnable = null;
        mCountTimerRunnable = null;
    }


    public void setListener(OnYSTimerViewListener listener) {
        this.mListener = listener;
    }

    public interface OnYSTimerViewListener{
        void onTimerFinish();
    }
}
