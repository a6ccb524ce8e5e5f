/*
 * Shows a single shared popup for choosing a polling interval of 10 to 99 seconds (20 by default).
 * Once the interval is confirmed, it runs a timed rotation of users on and off video.
 * showPollingPop rebuilds the popup views each time it is called. The confirm button clamps the
 * interval, publishes a room-wide VideoPolling message and starts the timer. Each tick fills two
 * user lists from the room if both are empty, then may ask one on-stage user to stop publishing
 * and one waiting user to start. Callers keep the lists current through AddRoomuser,
 * removeRoomuser and TeacherAddRoomuser, and release stops the timer and clears the lists.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.MyTimeTask;
import com.ralvovo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

public class VideoPollPopupWindow implements View.OnClickListener {
    /**
     * Interval in seconds. It is static, so it survives a cleared instance until resetInstance
     * puts it back to 20.
     */
    private static int mTime = 20;
    private static VideoPollPopupWindow mInstance;
    private ViewGroup mContentView;
    private PopupWindow mPollPopupWindow;
    private EditText mEdittime;
    private Button mSure;
    private ImageView mIvClose;
    private ImageView mIvarrowTop;
    private ImageView mIvarrowBut;
    /**
     * Told true when the popup is shown and false whenever it is dismissed.
     */
    private onPollingStatus onPollingStatus;
    private Context mContext;
    /**
     * Set by startTime and cleared by release; while it is false, AddRoomuser, removeRoomuser,
     * TeacherAddRoomuser and delMsgPolling do nothing.
     */
    private boolean isPolling = false;
    private MyTimeTask myTimeTask=null;

    /**
     * Users filed with publishstate above 0; stepDown picks from here.
     */
    private List<RoomUser> mStepuplist =Collections.synchronizedList(new ArrayList<>());
    /**
     * Users filed with publishstate 0; stepUp picks from here, and an empty list stops stepDown
     * and, through TeacherAddRoomuser, ends polling.
     */
    private List<RoomUser> mStepdownlist =Collections.synchronizedList(new ArrayList<>());
    /**
     * Peer IDs that stepDown never takes off stage. setAddDragPid keeps out duplicates, and
     * entries leave only through removeDragPid or resetInstance.
     */
    private List<String> mDragUsers=Collections.synchronizedList(new ArrayList<>());
    /**
     * Created lazily; the method is synchronized so two threads cannot each build an instance.
     */
    public static synchronized VideoPollPopupWindow getInstance() {
        if (mInstance == null) {
            mInstance = new VideoPollPopupWindow();
        }
        return mInstance;
    }

    /**
     * release stops the timer before the instance is dropped. Nulling mInstance makes the next
     * getInstance build fresh state, but mTime is static and needs its own reset.
     */
    public void resetInstance () {
        release();
        mTime = 20;
        getmDragUsers().clear();
        mInstance = null;
    }

    private void initPopupWindow () {
        // Views are inflated anew on every showPollingPop, so they use the current context and
        // show the current mTime.
        mContentView = (ViewGroup) LayoutInflater.from (mContext).inflate (R.layout.pop_poll, null);
        mContentView.measure (0, 0);
        mEdittime = mContentView.findViewById (R.id.edit_time);
        mIvarrowTop = mContentView.findViewById(R.id.iv_arrow_right);
        mIvarrowBut = mContentView.findViewById(R.id.iv_arrow_left);
        mSure = mContentView.findViewById(R.id.but_sure);
        mIvClose = mContentView.findViewById(R.id.iv_close);
        mIvarrowTop.setOnClickListener (this);
        mIvarrowBut.setOnClickListener (this);
        mIvClose.setOnClickListener (this);
        mSure.setOnClickListener (this);

        int color = SkinCompatResources.getColor (mContext, R.color.polling_arrow);
        ViewUtils.setImageTint (mIvarrowTop, color);
        ViewUtils.setImageTint (mIvarrowBut, color);
        mEdittime.setText (String.valueOf (mTime));

        // Pressing done clamps an out-of-range entry in both the field and mTime, e.g. 150 becomes
        // 99 and 5 becomes 10. An in-range entry reaches mTime only through verifyTime or the
        // arrows. Returning false keeps the keyboard's default done handling.
        mEdittime.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty (mEdittime.getText ().toString ().trim ())) {
                    int time = Integer.parseInt (mEdittime.getText ().toString ().trim ());
                    if (time > 99) {
                        mTime = 99;
                        mEdittime.setText (String.valueOf (mTime));
                    }
                    if (time < 10) {
                        mTime = 10;
                        mEdittime.setText (String.valueOf (mTime));
                    }
                }
                return false;
            }
        });
        mPollPopupWindow = new PopupWindow (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPollPopupWindow.setHeight ((int) mContext.getResources ().getDimension (R.dimen.dp_180));
        mPollPopupWindow.setWidth ((int) mContext.getResources ().getDimension (R.dimen.dp_256));
        mPollPopupWindow.setContentView (mContentView);
        mPollPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Focusable so the EditText can take keyboard input.
        mPollPopupWindow.setFocusable (true);
        // Covers dismissals made without dismiss(), such as by the back key, so the listener still
        // hears false.
        mPollPopupWindow.setOnDismissListener (new PopupWindow.OnDismissListener () {
            @Override public void onDismiss () {
                if (onPollingStatus != null) {
                    onPollingStatus.setStatus (false);
                }
            }
        });
        mPollPopupWindow.setBackgroundDrawable (new ColorDrawable (0));
        mPollPopupWindow.setOutsideTouchable (false);
    }

    /**
     * The context must be an Activity, because its window's decor view anchors the popup. Any open
     * popup is closed first, which briefly reports false to the new listener. A new window is then
     * built, true is reported, and the popup is centered.
     */
    public void showPollingPop (Context context, onPollingStatus listener) {
        mContext = context;
        onPollingStatus = listener;
        dismiss();
        initPopupWindow();
        if (!mPollPopupWindow.isShowing()) {
            if (listener != null) {
                listener.setStatus(true);
            }
            mPollPopupWindow.showAtLocation (
                    ((Activity) mContext).getWindow().getDecorView(),
                    Gravity.CENTER,
                    0,
                    0);
        }
    }

    /**
     * The listener hears false even when nothing is showing; the window is nulled only if it was
     * showing.
     */
    public void dismiss () {
        if (onPollingStatus != null) {
            onPollingStatus.setStatus (false);
        }
        if (mPollPopupWindow != null && mPollPopupWindow.isShowing ()) {
            mPollPopupWindow.dismiss ();
            mPollPopupWindow = null;
        }
    }

    @Override public void onClick (View v) {
        int id = v.getId ();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.iv_arrow_right) {
            addTextNums ();
        } else if (id == R.id.iv_arrow_left) {
            reduceTextNums ();
        } else if (id == R.id.but_sure) {
            // verifyTime runs first so that startTime builds the timer from the clamped mTime.
            verifyTime();
            startTime ();
        }
    }

    /**
     * Empty text keeps the current mTime. Otherwise, e.g. "7" becomes 10 and "120" becomes 99, and
     * the result is written back to the field.
     */
    private void verifyTime(){
        if (mEdittime!=null) {
            String text = mEdittime.getText().toString().trim();
            int time = TextUtils.isEmpty(text) ? mTime : Integer.parseInt(text);
            mTime = time;
            if (time>99){
                mTime = 99;
            }
            if (time<10){
                mTime = 10;
            }
            mEdittime.setText(String.valueOf(mTime));
        }
    }
    /**
     * Ignores empty IDs and IDs already present.
     */
    public void setAddDragPid(String pid){
        if (!TextUtils.isEmpty(pid)&&!getmDragUsers().contains(pid)){
            getmDragUsers().add(pid);
        }
    }

    /**
     * Since setAddDragPid blocks duplicates, removing the first match removes the ID entirely.
     */
    public void removeDragPid(String pid){
        if (!TextUtils.isEmpty(pid)&&getmDragUsers().size()>0&&getmDragUsers().contains(pid)) {

            Iterator<String> iterator = getmDragUsers().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(pid)) {
                    iterator.remove();
                    return;
                }
            }
        }
    }
    /**
     * The lock here only guards the return. A Collections.synchronizedList still needs callers to
     * hold the list's lock while iterating, as stepUp and stepDown do.
     */
    public List<RoomUser> getmStepuplist(){
        synchronized (mStepuplist) {
            return mStepuplist;
        }
    }
    public List<RoomUser> getmStepdownlist(){
        synchronized (mStepdownlist) {
            return mStepdownlist;
        }
    }
    public List<String> getmDragUsers(){
        synchronized (mDragUsers) {
            return mDragUsers;
        }
    }

    /**
     * Files the user by its current publishstate, but only while polling; no check is made for an
     * existing entry with the same peerId.
     */
    public void AddRoomuser(RoomUser roomUser) {
        if (isPolling&&roomUser!=null) {

            if (roomUser.publishstate > 0) {
                getmStepuplist().add(roomUser);
            } else {
                getmStepdownlist().add(roomUser);
            }
        }
    }

    /**
     * Searches only the list matching the user's current publishstate and removes the first entry
     * with the same peerId.
     */
    public void removeRoomuser(RoomUser roomUser) {
        if (isPolling&&roomUser!=null) {
            if (roomUser.publishstate > 0) {

                Iterator<RoomUser> iterator = getmStepuplist().iterator();
                while (iterator.hasNext()) {
                    if (roomUser.peerId.equals(iterator.next().peerId)) {
                        iterator.remove();
                        return;
                    }
                }
            } else {
                Iterator<RoomUser> iterator = getmStepdownlist().iterator();
                while (iterator.hasNext()) {
                    if (roomUser.peerId.equals(iterator.next().peerId)) {
                        iterator.remove();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Moves a user to the list matching its new publishstate, first removing any entry with that
     * peerId from both lists. A user moving to the waiting list also loses drag protection. When
     * no one is left waiting, polling ends, and delMsgPolling must run before release because
     * release clears the isPolling flag that delMsgPolling checks.
     */
    public void TeacherAddRoomuser(RoomUser roomUser) {
        if (isPolling&&roomUser!=null) {
            Iterator<RoomUser> iterator = getmStepuplist().iterator();
            while (iterator.hasNext()) {
                if (roomUser.peerId.equals(iterator.next().peerId)) {
                    iterator.remove();
                    break;
                }
            }
            Iterator<RoomUser> iterator3 = getmStepdownlist().iterator();
            while (iterator3.hasNext()) {
                if (roomUser.peerId.equals(iterator3.next().peerId)) {
                    iterator3.remove();
                    break;
                }
            }
            if (roomUser.publishstate > 0) {
                getmStepuplist().add(roomUser);
            } else {
                getmStepdownlist().add(roomUser);
                removeDragPid(roomUser.peerId);
            }
            if (getmStepdownlist().size()==0){
                delMsgPolling();
                release();
            }
        }

    }

    /**
     * When no rotation is running, release empties the lists so the first tick rebuilds them from
     * the room. When already polling, the lists are kept and only the timer is replaced with one
     * using the current mTime; e.g. mTime 30 passes 30000 to MyTimeTask.
     */
    private void startTime () {
        if (!isPolling) {
            release();
        }
        if (null!=myTimeTask) {
            myTimeTask.stop();
        }
        // each tick takes one user off stage and brings the next waiting one up
        myTimeTask =new MyTimeTask(mTime*1000, new TimerTask() {
            @Override
            public void run() {
                initData();
                stepDown();
                // stepUp promotes only while the video count is below the maximum, so this pause
                // leaves time between the step-down request and that check.
                SystemClock.sleep(300);
                stepUp();
            }
        });
        myTimeTask.start();
        isPolling = true;
        // Announces polling to everyone; delMsgPolling deletes this same message.
        CHRoomInterface.getInstance().pubMsg("VideoPolling","VideoPolling", MsgType.__all.name(), "",true,null,CHRoomInterface.getInstance().getMySelf().peerId);
        dismiss();
    }

    /**
     * Acts only below the video maximum with someone waiting, and promotes at most one user. It
     * takes the first waiting entry the room still knows whose live publishstate is 0, reading the
     * room's copy rather than the list entry. When all audio is off, the user comes up muted with
     * its afail value kept.
     */
    private void stepUp(){
        if (RoomSession.mVideoNumbers.size()<RoomInfo.getInstance().getMaxVideo()
                && getmStepdownlist().size()>0) {
            synchronized (getmStepdownlist()) {
            Iterator<RoomUser> iterator3 = getmStepdownlist().iterator();
            while (iterator3.hasNext()) {
                RoomUser roomUser =iterator3.next();
                RoomUser stepupUser =  CHRoomInterface.getInstance().getUser(roomUser.peerId);
                if (stepupUser!=null) {
                    if (stepupUser.publishstate == 0) {
                        if (RoomSession.isAllNoAudio){

                            HashMap<String, Object> attributesMap = new HashMap<String, Object>();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("mute", 1);
                                jsonObject.put("afail",stepupUser.mic.afail);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            attributesMap.put("publishstate", 1);
                            attributesMap.put("mic", jsonObject);
                            CHRoomInterface.getInstance().changeUserProperty(stepupUser.peerId,MsgType.__all.name(),attributesMap);
                        }else {
                            CHRoomInterface.getInstance().changeUserProperty(stepupUser.peerId, MsgType.__all.name(), "publishstate", 1);
                        }
                        return;}
                }
            }
            }
        }
    }

    /**
     * Acts only when video slots are full and someone is waiting, so no one is taken down without
     * a replacement. It drops at most one user: the first on-stage entry the room still knows that
     * is absent from mDragUsers and still publishing.
     */
    private void stepDown(){
        if (RoomSession.mVideoNumbers.size()==RoomInfo.getInstance().getMaxVideo()
                && getmStepdownlist().size()>0) {
            if (getmStepuplist().size()>0){
                synchronized (getmStepuplist()) {
                Iterator<RoomUser> iterator3 = getmStepuplist().iterator();
                while (iterator3.hasNext()){
                    RoomUser roomUser =iterator3.next();
                    RoomUser stepdownUser =  CHRoomInterface.getInstance().getUser(roomUser.peerId);
                    if (stepdownUser!=null&&!getmDragUsers().contains(stepdownUser.peerId)) {
                        if (stepdownUser.publishstate > 0) {
                            CHRoomInterface.getInstance().changeUserProperty(stepdownUser.peerId, MsgType.__all.name(), "publishstate", 0);
                            return;
                        }
                    }
                }
                }
            }
        }
    }

    /**
     * Fills the lists only when both are empty, so existing entries persist until release. Only
     * users with role 2 are taken, split by publishstate.
     */
    private void initData(){
        if (getmStepuplist().size()==0&&getmStepdownlist().size()==0) {
            for (RoomUser roomUser : CHRoomInterface.getInstance().getUsers().values()) {

                if (roomUser != null) {
                    if (roomUser.role == 2) {
                        if (roomUser.publishstate > 0) {
                            getmStepuplist().add(roomUser);
                        } else {
                            getmStepdownlist().add(roomUser);
                        }

                    }
                }
            }
        }
    }
    /**
     * Wraps from 99 to 10: e.g. 99 plus one is 100, so 10 is shown. mTime is then read back from
     * the field.
     */
    private void addTextNums () {
        if (mEdittime!=null) {
            String text = mEdittime.getText().toString().trim();
            int num = TextUtils.isEmpty(text) ? mTime : Integer.parseInt(text);
            num++;
            if (num > 99) {
                mEdittime.setText(String.valueOf(10));
            } else {
                mEdittime.setText(String.valueOf(num));
            }
            mTime=Integer.parseInt(mEdittime.getText().toString().trim());
        }
    }

    /**
     * Wraps from 10 to 99: e.g. 10 minus one is 9, so 99 is shown before mTime is read back.
     */
    private void reduceTextNums () {
        if (mEdittime!=null) {
            String text = mEdittime.getText().toString().trim();
            int num = TextUtils.isEmpty(text) ? mTime : Integer.parseInt(text);
            num--;
            if (num < 10) {
                mEdittime.setText(String.valueOf(99));
            } else {
                mEdittime.setText(String.valueOf(num));
            }
            mTime=Integer.parseInt(mEdittime.getText().toString().trim());
        }
    }

    /**
     * Leaves mDragUsers and mTime untouched, and neither dismisses the popup nor deletes the
     * polling message.
     */
    public void release(){
        if (null!=myTimeTask) {
            myTimeTask.stop();
            myTimeTask=null;
        }
        getmStepuplist().clear();
        getmStepdownlist().clear();
        isPolling = false;
    }
    /**
     * Deletes only while isPolling is set, so it must be called before release.
     */
    public void delMsgPolling(){
        if (isPolling){
            CHRoomInterface.getInstance().delMsg("VideoPolling","VideoPolling", MsgType.__all.name(), "");
        }
    }

    /**
     * Receives true when the popup opens and false when it closes.
     */
    public interface onPollingStatus {
        void setStatus (boolean b);
    }
}
