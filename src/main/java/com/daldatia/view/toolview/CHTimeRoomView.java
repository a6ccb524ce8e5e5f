/*
 * Shows a room countdown timer as two-digit minutes and seconds and lets the user adjust those
 * digits with arrow buttons. Button presses do not change the local countdown directly; they
 * publish timer state to the room as JSON through CHRoomInterface.pubMsg. Incoming state is
 * applied through setData, which derives the remaining seconds from a timestamp, shows panels
 * according to the local user's role, and starts or cancels the ticking. A MyRunnable posted on
 * myhandler decrements the field time once per second while isTiming is true, then plays a sound
 * and shows the end panel at zero. stopTimer nulls both the runnable and the handler, so
 * startTimer must create them again before ticks can resume.
 */
package com.daldatia.view.toolview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.utils.SoundPlayUtils;
import com.ralvovo.bean.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.widget.SkinCompatRelativeLayout;

public class CHTimeRoomView extends SkinCompatRelativeLayout implements View.OnClickListener {


    private CheckBox mCbTopMinutes;
    private CheckBox mCbBotMinutes;
    private CheckBox mCbTopSeconds;
    private CheckBox mCbBotSeconds;
    private TextView mTvTimeMiuntes;
    private TextView mTvTimeSeconds;
    private CheckBox mCbReset;
    private CheckBox mCbStopOrStart;
    private LinearLayout mResetOrStartOrStop;
    private LinearLayout mTimerEnd;
    private ImageView mIvClose;
    private RelativeLayout mRlTimernum;
    private Context mContext;
    /**
     * Total seconds the timer was last set to; while it is zero, resetTime and startAndstopTime
     * publish nothing.
     */
    private int savetime;//保存默认初始时间

    public CHTimeRoomView(Context context) {
        super(context);
        init(context);
    }

    public CHTimeRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CHTimeRoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Null until startTimer creates it and again after stopTimer; setData only reposts it when it
     * is non-null.
     */
    private Runnable mRunnable;
    /**
     * stopTimer sets this to null and startTimer recreates it.
     */
    private Handler myhandler = new Handler();

    private class MyRunnable implements Runnable {         //包装Runnable

        @Override
        public void run() {
            // Each tick reposts itself one second later, so the loop runs until time reaches zero
            // or isTiming is cleared; a removeCallbacks elsewhere ends it between ticks.
            if(time>0&&isTiming){
                time--;
                setShowTimeNun(time);
                myhandler.postDelayed(this, 1000);
            }
            // Checked after the decrement, so the tick that takes time from 1 to 0 plays the sound
            // and calls showEndView in the same run, and showEndView then stops the timer.
            if(time==0){
                //结束时的回调
                SoundPlayUtils.getInstance().playTimerAudio(mContext);
                showEndView();
            }
        }

    }


    private boolean isTiming = false;//是否正在计时
    /**
     * Keeps setData from posting a second copy of mRunnable while one is already queued.
     */
    private boolean isRunnable = false;//是否在计时器循环中
    /**
     *
     * @param time 时间
     * @param isStatus 状态
     * @param isRestart 状态更改
     * @param timestamp 时戳 用于实时显示计时器
     */
    public void setData(int time,boolean isStatus,boolean isRestart,long timestamp,boolean isFromList,int defaultTime){
        //system.currentTimeMillis 毫秒
        savetime=defaultTime;
        // Elapsed seconds since timestamp; this stays zero when timestamp is now or later.
        // Example: now 1000 s, timestamp 990 and time 60 give timenum 50.
        long mTimestamp = (long) 0;
        if (System.currentTimeMillis()/1000-timestamp>0){
            //当前时间与时间戳的差（秒）
            mTimestamp=System.currentTimeMillis()/1000-timestamp;
        }
        //计时器剩余时间计算 总时间 - 时间差
        int timenum=time-(int)mTimestamp;
        // Only the raw time is clamped here; timenum can still be negative when more seconds have
        // passed than time holds, and getTimes then shows 00:00 because it treats non-positive
        // values as zero.
        if (time<=0){
            time=0;
        }
        // Nothing below runs without a local user, because every branch reads its role.
        RoomUser user = CHRoomInterface.getInstance().getMySelf();
        if (user ==null){
            return;
        }
        // On restart the stored time is the full incoming value, while the display shows the
        // elapsed-adjusted timenum; role 0 gets the control row, and role 2 gets the end panel
        // when time is zero.
        if (isRestart){//重启
            this.time=time;
            setShowTimeNun(timenum);
            if (user.role ==0){
                hideTeacher();
            }else if(user.role ==2){
                if (this.time==0){
                    mRlTimernum.setVisibility(View.GONE);
                    mTimerEnd.setVisibility(View.VISIBLE);
                    mResetOrStartOrStop.setVisibility(View.GONE);
                }
            }
        }
        // startTimer only acts when no runnable exists and isTiming is false, so an existing
        // runnable keeps its own count; isTiming is then forced true either way.
        if (isStatus){//开始

            if (user.role ==0 || user.role ==RoomUser.ROLE_TYPE_HIDDEN ){
                mCbStopOrStart.setBackgroundResource(R.drawable.selector_time_stop);
                hideTeacher();
            }
            startTimer(timenum);
            isTiming=true;
            // A restart message never posts here. Otherwise an existing runnable is reposted only
            // if isRunnable shows none is queued, which covers resuming after a pause, where
            // startTimer refuses because mRunnable already exists.
            if (mRunnable!=null){
                if (!isRestart){//重启 不开启线程 计时器
                    if (!isRunnable){
                        myhandler.postDelayed(mRunnable, 1000);
                        isRunnable=true;
                    }
                }
            }
        }else {//过程中的倒计时
            // Pause path: role 0 or hidden users adopt the incoming time only when it is below
            // savetime. Other roles keep their own time field, and only the display shows the
            // incoming value.
            if (user.role ==0 || user.role ==RoomUser.ROLE_TYPE_HIDDEN ){
                mCbStopOrStart.setBackgroundResource(R.mipmap.icon_timer_start);
                if (time<savetime){
                    this.time=time;
                    hideTeacher();
                }
            }

            // Clearing isTiming and removing the queued callback stops ticking but keeps
            // mRunnable, so a later start message can repost it.
            isTiming=false;
            setShowTimeNun(time);
            if (mRunnable!=null){
                myhandler.removeCallbacks(mRunnable);
            }
            isRunnable=false;
        }
    }
    /**
     * Hides the arrows and the confirm button and shows the digits; the close icon is hidden only
     * for the student role.
     */
    public void hideStudentView(){
        setVisibilityArrow(View.GONE);
        if(CHRoomInterface.getInstance().getMySelf().role ==RoomUser.ROLE_TYPE_STUDENT) {
            mIvClose.setVisibility(View.GONE);
        }
        mTvSure.setVisibility(View.GONE);
        mRlTimernum.setVisibility(View.VISIBLE);
        mTimerEnd.setVisibility(View.GONE);
    }
    /**
     * Switches from the editing layout to the reset/start/stop row.
     */
    public void hideTeacher(){
        mTvSure.setVisibility(View.GONE);
        mResetOrStartOrStop.setVisibility(View.VISIBLE);
        setVisibilityArrow(View.GONE);
    }
    /**
     * 倒计时结束
     */
    private void showEndView() {
        // Role 0 keeps the reset button but loses start/stop, and role 2 loses the whole row. The
        // stopTimer call at the end zeroes time, so a later reset click takes the five-minute
        // branch in onClick.
        mRlTimernum.setVisibility(View.GONE);
        mTimerEnd.setVisibility(View.VISIBLE);
         RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
         if(roomUser!=null){
             if(roomUser.role ==0){
                 mResetOrStartOrStop.setVisibility(View.VISIBLE);
                 mCbStopOrStart.setVisibility(View.GONE);
             }
             if(roomUser.role ==2){
                 mResetOrStartOrStop.setVisibility(View.GONE);
             }
         }
        stopTimer();
    }

    /**
     * 设置计时器时间数据
     * @param time
     */
    private void setShowTimeNun(int time) {
        // getTimes fills and returns the shared nums array, so its two strings are read at once.
        String[] times = getTimes(time);
        if (mTvTimeMiuntes!=null) {
            mTvTimeMiuntes.setText(times[0]);
        }
        if (mTvTimeSeconds!=null){
            mTvTimeSeconds.setText(times[1]);
        }
    }

    private int time ;//计时器时间
    /**
     * Ignored for non-positive time, while a runnable exists, or while already timing; the first
     * tick comes one second after the initial display.
     */
    public void startTimer(int time) {
        if(time>0&&mRunnable==null&&!isTiming) {
            this.time=time;
            //暂停或开始
            isTiming=true;
            isRunnable=true;
            setShowTimeNun(time);
            // Recreates the handler that stopTimer nulls.
            if (myhandler == null) {
                myhandler = new Handler();

            }
            if (mRunnable == null) {
                mRunnable = new MyRunnable();
            }
            myhandler.postDelayed(mRunnable, 1000);
        }
    }
    // 停止倒计时线程
    public void stopTimer() {
        // Nulling mRunnable lets the next startTimer pass its guard, and the zeroed time routes
        // onClick's reset to the five-minute branch.
        isTiming=false;
        isRunnable=false;
        if (mRunnable!=null&&myhandler!=null) {
            myhandler.removeCallbacks(mRunnable);
        }
        mRunnable=null;
        myhandler=null;
        time=0;
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with attachToRoot true makes the layout's views children of this view, so
        // findViewById on this also finds them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_timer_room_item, this, true);
        bindView(view);
        bindListener();
    }

    /**
     * 根据具体布局初始化控件
     *
     * @param view
     */
    private void bindView(View view) {
        mCbTopMinutes = (CheckBox) view.findViewById(R.id.cb_arrow_top_miuntes);
        mCbBotMinutes = (CheckBox) view.findViewById(R.id.cb_arrow_bot_miuntes);
        mCbTopSeconds = (CheckBox) view.findViewById(R.id.cb_arrow_top_seconds);
        mCbBotSeconds = (CheckBox) view.findViewById(R.id.cb_arrow_bot_seconds);
        mTvTimeMiuntes = (TextView) view.findViewById(R.id.tv_time_minutes);
        mTvTimeSeconds = (TextView) view.findViewById(R.id.tv_time_seconds);
        mCbReset = (CheckBox) view.findViewById(R.id.cb_timer_reset);
        mCbStopOrStart = (CheckBox) view.findViewById(R.id.cb_timer_start_or_stop);
        mResetOrStartOrStop = (LinearLayout) view.findViewById(R.id.ll_reset_start_stop);
        mTimerEnd = (LinearLayout) view.findViewById(R.id.ll_timer_end);
        mIvClose = (ImageView) view.findViewById(R.id.iv_timer_close);
        mRlTimernum = (RelativeLayout) view.findViewById(R.id.rl_time);
        // Looked up on this view rather than on the inflated root, which works because init
        // attaches the layout to this.
        mTvSure =(TextView) findViewById(R.id.tv_timer_sure);
    }

    /**
     * 初始化事件
     */
    private void bindListener() {
        mCbTopMinutes.setOnClickListener(this);
        mCbBotMinutes.setOnClickListener(this);
        mCbTopSeconds.setOnClickListener(this);
        mCbBotSeconds.setOnClickListener(this);
        mCbReset.setOnClickListener(this);
        mCbStopOrStart.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mTvSure.setOnClickListener(this);
    }

    /**
     * Flipped before each start/stop click and sent as isStatus; it starts true, so the first
     * click sends false.
     */
    private boolean isStop=true;
    private TextView mTvSure;
    /**
     * Reused by every getTimes call.
     */
    String[] nums=new String[2];
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_timer_close) {
            stopTimer();
            // Asks the room to delete the timer message for all users after stopping locally.
            CHRoomInterface.getInstance().delMsg("timer","timer",MsgType.__all.name(),"");
        } else if (id == R.id.cb_arrow_top_miuntes) {
            // Each arrow reparses the shown digits, so these texts must stay numeric or parseInt
            // throws.
            addTextMiuntes(mTvTimeMiuntes, mTvTimeMiuntes.getText().toString().trim());
        } else if (id == R.id.cb_arrow_bot_miuntes) {
            reduceTextMiuntes(mTvTimeMiuntes, mTvTimeMiuntes.getText().toString().trim());
        } else if (id == R.id.cb_arrow_top_seconds) {
            addTextSeconds(mTvTimeSeconds, mTvTimeSeconds.getText().toString().trim());
        } else if (id == R.id.cb_arrow_bot_seconds) {
            reduceTextSeconds(mTvTimeSeconds, mTvTimeSeconds.getText().toString().trim());
        } else if (id == R.id.cb_timer_reset) {
            // With time left, reset republishes savetime as a restart, and isStop passes through
            // unchanged as the running state.
            if (time>0) {
                resetTime(isStop,true,true);
            }else {
                //计时器结束后 点击重置
                time=5*60;
                setShowTimeNun(time);
                setVisibilityArrow(View.VISIBLE);
                mTimerEnd.setVisibility(View.GONE);//结束视图
                mResetOrStartOrStop.setVisibility(View.GONE);//重置/开始/停止 视图
                mRlTimernum.setVisibility(View.VISIBLE);//修改时间视图
                mTvSure.setVisibility(View.VISIBLE);//发送时间按钮
                mCbStopOrStart.setVisibility(View.VISIBLE);//开始/停止按钮
            }
        } else if (id == R.id.cb_timer_start_or_stop) {
            // The flipped flag is published together with this client's current time.
            isStop=!isStop;
            startAndstopTime(isStop,false,true);
        }else if(id==R.id.tv_timer_sure){//开始计时器
                // Publishes the edited value with both isStatus and isRestart set to true.
                StartTime(true,true,true);
        }
    }

    private void setVisibilityArrow(int gone) {
        mCbTopMinutes.setVisibility(gone);
        mCbBotMinutes.setVisibility(gone);
        mCbTopSeconds.setVisibility(gone);
        mCbBotSeconds.setVisibility(gone);
    }

    /**
     * Wraps 00 down to 59; for example, 10 becomes 09 and 00 becomes 59.
     */
    private void reduceTextSeconds(TextView textView, String numString) {
        if (textView != null) {
            int reSecond = Integer.parseInt(numString);
            reSecond--;
            if (reSecond < 10) {
                if (reSecond == -1) {
                    reSecond = 59;
                }
                textView.setText(String.valueOf(reSecond < 10 ? "0" + reSecond : reSecond));
            } else {
                if (reSecond == -1) {
                    reSecond = 59;
                }
                textView.setText(String.valueOf(reSecond));
            }
        }
    }

    /**
     * 08 becomes 09, and 59 wraps to 00 through the else branch.
     */
    private void addTextSeconds(TextView textView, String numString) {
        if (textView != null) {
            int second = Integer.parseInt(numString);
            second++;
            if (second < 10) {
                if (second == 60) {
                    second = 0;
                }
                textView.setText(String.valueOf(second < 10 ? "0" + second : second));
            } else {
                textView.setText(second == 60 ? "00" : String.valueOf(second));
            }
        }
    }

    /**
     * Minutes range 00–99; 00 wraps down to 99.
     */
    private void reduceTextMiuntes(TextView textView, String numString) {
        if (textView != null) {
            int reNum = Integer.parseInt(numString);
            reNum--;
            if (reNum < 10) {
                if (reNum == -1) {
                    reNum = 99;
                }
                textView.setText(String.valueOf(reNum < 10 ? "0" + reNum : reNum));
            } else {
                if (reNum == -1) {
                    reNum = 99;
                }
                textView.setText(String.valueOf(reNum));
            }
        }
    }

    /**
     * 99 wraps up to 00 through the else branch.
     */
    private void addTextMiuntes(TextView textView, String numString) {
        if (textView != null) {
            int num = Integer.parseInt(numString);
            num++;
            if (num < 10) {
                if (num == 100) {
                    num = 0;
                }
                textView.setText(String.valueOf(num < 10 ? "0" + num : num));
            } else {
                textView.setText(num == 100 ? "00" : String.valueOf(num));
            }
        }
    }
    //最初开启
    public void StartTime(boolean isStart, boolean isEndStat, boolean canShare){
        // Reads the edited digits; for example, 02 and 30 give savetime 150. An all-zero entry
        // publishes nothing.
        int minutes = Integer.parseInt(mTvTimeMiuntes.getText().toString().trim());
        int seconds = Integer.parseInt(mTvTimeSeconds.getText().toString().trim());
         savetime=minutes*60+seconds;
        if (savetime==0){
            return;
        }
        setVisibilityArrow(View.GONE);//关闭修改时间视图
        // Same keys as resetTime and startAndstopTime; here time and defaultTime both carry
        // savetime.
        JSONObject data = new JSONObject();
        try {
            data.put("isStatus", isStart);
            data.put("time", savetime);
            data.put("isRestart", isEndStat);
            data.put("isShow", canShare);
            data.put("defaultTime",savetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //发通知
        CHRoomInterface.getInstance().pubMsg("timer","timer", MsgType.__all.name(),data.toString(),true,"ClassBegin",null);
    }

    //重置计时器
    public void resetTime(boolean isStart, boolean isEndStat, boolean canShare){
        // The payload carries the full saved total rather than the remaining count.
        if (savetime==0){
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("isStatus", isStart);
            data.put("time", savetime);
            data.put("isRestart", isEndStat);
            data.put("isShow", canShare);
            data.put("defaultTime",savetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //重置发通知
        CHRoomInterface.getInstance().pubMsg("timer","timer", MsgType.__all.name(),data.toString(),true,"ClassBegin",null);
    }

    //继续/停止计时器
    public void startAndstopTime(boolean isStart, boolean isEndStat, boolean canShare){
        // Unlike the other two senders, time here carries the local remaining count, while
        // defaultTime stays savetime.
        if (savetime==0){
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("isStatus", isStart);
            data.put("time", time);
            data.put("isRestart", isEndStat);
            data.put("isShow", canShare);
            data.put("defaultTime",savetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //开始或者停止发通知
        CHRoomInterface.getInstance().pubMsg("timer","timer", MsgType.__all.name(),data.toString(),true,"ClassBegin",null);
    }

    /**
     * Pads 0–9 to two digits and returns other values unchanged; for example, 7 gives 07 and 125
     * gives 125.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }
    /**
     * Hours are folded back into minutes, so 3725 s gives minutes 62 and seconds 05; non-positive
     * input gives 00 and 00.
     */
    public String[] getTimes(int z) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        nums[0]="00";
        nums[1]="00";
        if (z > 0) {
            minute = z / 60;
            if (minute >= 60) {
                hour = minute / 60;
                minute = minute % 60;
                second = z - hour * 3600 - minute * 60;
            } else {
                second = z % 60;
            }
        }
        nums[0]=unitFormat(hour * 60 + minute);
        nums[1]=unitFormat(second);
        return nums;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels pending ticks when the view leaves the window.
        super.onDetachedFromWindow();
        stopTimer();
    }
}
