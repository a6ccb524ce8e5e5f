/*
 * Shows a check-in countdown popup at the bottom of the activity, driven by a JSON message
 * carrying callRollId and stateType. initPopupWindow picks the countdown length from stateType
 * and, for list-replayed messages, subtracts the message's age. It then replaces any previous
 * window and timer view and starts the countdown. Either the countdown finishing or a tap on the
 * sign-in text closes the popup through closePupWindow; the tap first posts a check-in request to
 * the sign-in server. One instance is shared through getInstance.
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
import android.widget.TextView;

import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.common.BuildVars;
import com.daldatia.manage.RoomOperation;
import com.daldatia.view.toolview.CHTimerView;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerPopupWindow {
    private static TimerPopupWindow mInstance;
    private Context mContext;
    private PopupWindow timerPopupWindow;
    private CHTimerView mTimerSign;
    private TextView mTvSign;
    /**
     * Countdown length handed to the timer view. It is kept between calls, so a stateType outside
     * 0 to 4 reuses the last value, which is 300 at first.
     */
    private int time = 5 * 60;

    public static synchronized TimerPopupWindow getInstance() {
        if (mInstance == null) {
            mInstance = new TimerPopupWindow();
        }
        return mInstance;
    }

    public void resetInstance() {
        mInstance = null;
    }

    public boolean isShowTimerPopup() {
        if (timerPopupWindow != null && timerPopupWindow.isShowing())
            return true;
        else
            return false;
    }

    public void initPopupWindow(Context context, int width, int height, long msgTs, String data, boolean inListPub) {
        mContext = context;
        try {
            JSONObject mapData = new JSONObject(data);
            // Messages without callRollId are ignored, and any popup already on screen is left
            // untouched.
            if (!mapData.has("callRollId")) {
                return;
            }
            String callrollid = Tools.optString(mapData, "callRollId");
            int stateType = mapData.optInt("stateType");

            // Maps stateType 0 to 4 onto 60, 180, 300, 600 and 1800.
            switch (stateType) {
                case 0:
                    time = 60;
                    break;
                case 1:
                    time = 3 * 60;
                    break;
                case 2:
                    time = 5 * 60;
                    break;
                case 3:
                    time = 10 * 60;
                    break;
                case 4:
                    time = 30 * 60;
                    break;
            }
            if (inListPub) {
                // Shortens the countdown by the message's age, so both times must share the
                // countdown's unit. Example: stateType 1 gives 180; with a server time of 1040 and
                // a msgTs of 1000, 140 remains. No lower bound is applied, so an old enough
                // message yields zero or a negative value.
                time -= (int) (RoomOperation.getServerTime() - msgTs);
            }
            // Closes the old window and releases the old timer view before building new ones, so
            // only one countdown runs at a time.
            if (timerPopupWindow != null) {
                timerPopupWindow.dismiss();
            }
            if (mTimerSign != null) {
                mTimerSign.release();
            }
            //定时器签到
            ViewGroup contenView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pop_timer, null);
            mTimerSign = contenView.findViewById(R.id.sign_timer);
            mTvSign = contenView.findViewById(R.id.tv_sign);
            mTimerSign.setSignStyle();

            timerPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            timerPopupWindow.setContentView(contenView);
            timerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not outside-touchable and not focusable, so the popup stays until the countdown ends
            // or the user signs in.
            timerPopupWindow.setOutsideTouchable(false);
            timerPopupWindow.setTouchable(true);
            timerPopupWindow.setWidth(width);
            timerPopupWindow.setHeight(height);
            // The countdown below starts even when the activity is finishing and nothing is shown.
            if (!((Activity) mContext).isFinishing()) {
                if (!timerPopupWindow.isShowing()) {
                    timerPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM,
                            0, 0);
                }
            }
            //倒计时画面
            mTimerSign.starCountTimer(time);
            mTimerSign.setListener(new CHTimerView.OnYSTimerViewListener() {
                @Override
                public void onTimerFinish() {
                    closePupWindow();
                }
            });
            mTvSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request uses the id parsed from this message and is sent before the
                    // popup closes. Its result is not checked, because both callbacks are empty.
                    requestSign(callrollid);
                    closePupWindow();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void requestSign(String id) {
        try {
            JSONObject json = new JSONObject();
            // The body carries the room serial plus the local user's id and nickname.
            json.put("serial", RoomInfo.getInstance().getSerial());
            json.put("userId", CHRoomInterface.getInstance().getMySelf().peerId);
            json.put("nickname", CHRoomInterface.getInstance().getMySelf().nickName);
            json.put("callrollid", id);
            HttpHelp.getInstance().post(mContext, BuildVars.getSignInServer(), json, new ResponseCallBack() {
                @Override
                public void success(int code, JSONObject response) {

                }

                @Override
                public void failure(int code, Throwable error, JSONObject content) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the timer view even when the window is already hidden.
     */
    public void closePupWindow() {
        if ((timerPopupWindow != null) && (timerPopupWindow.isShowing())) {
            timerPopupWindow.dismiss();
        }
        if (mTimerSign != null)
            mTimerSign.release();
    }

}
