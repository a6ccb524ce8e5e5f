/*
 * Shows one popup with a dice view and a nickname, centred on the screen and not closed by touches
 * outside it. setData takes a JSON message, shows the popup when no window exists, and for a
 * nonzero state writes the nickname and the dice value into the views. initPopupWindow builds the
 * views from mContext, so showDicePopup stores the context before calling it. The close button and
 * onDiss both dismiss the window and set the field to null, so the next show inflates a fresh
 * layout; only the close button also calls delMsg on the room.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.utils.SoundPlayUtils;
import com.daldatia.view.toolview.CHDiceView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;

import org.json.JSONObject;

/**
 * 骰子窗口
 */
public class DicePopupWindow {
    private static DicePopupWindow instance;
    private ViewGroup contentView;
    private ImageView mClose;
    private TextView mNickName;

    private DicePopupWindow () {
    }

    // 获取实例（单例）
    public static synchronized DicePopupWindow getInstance() {
        if (null == instance) {
            instance = new DicePopupWindow();
        }
        return instance;
    }

    /**
     * 重置单例
     */
    public void resetInstance() {
        if (null != mDicePopupWindow) {
            mDicePopupWindow = null;
        }
        instance = null;
    }

    private PopupWindow mDicePopupWindow;
    private Context mContext;
    private CHDiceView mDiceview;

    /**
     * @function 显示投掷点数
     */
    public void showDicePopup(Context context) {
        // The inflater in initPopupWindow reads mContext, so it must be set before that call.
        this.mContext = context;
        if (mDicePopupWindow == null) {
            initPopupWindow();
        }
        // The popup is centred on the screen and shifted right by half the notch width; e.g.
        // w=1920, h=1080, popw=600, poph=400, notch=80 gives x=960-300+40=700 and y=540-200=340.
        final int h = ClassSizeInfo.getInstance().getScreenHeight();
        final int w = ClassSizeInfo.getInstance().getScreenWidth();
        // These sizes come from measure(0,0) in initPopupWindow and are read before posting, so
        // the runnable uses fixed values.
        final int popw = contentView.getMeasuredWidth();
        final int poph = contentView.getMeasuredHeight();
        final int notch = ClassSizeInfo.getInstance().getNotchWidth();
        if (!mDicePopupWindow.isShowing()) {
            // The context is cast to Activity, and the window is not shown while that activity is
            // finishing.
            if (null != mContext && !((Activity) mContext).isFinishing()) {
                SoundPlayUtils.getInstance().initTimerSound(context);
                final View decorView = ((Activity) mContext).getWindow().getDecorView();
                // Showing is deferred to the decor view's message queue; the null check inside
                // covers a close or onDiss that runs before the posted task.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mDicePopupWindow) {
                            mDicePopupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, w / 2 - popw / 2 + notch / 2, h / 2 - poph / 2);
                        }
                    }
                });
            }

        }
    }

    public void initPopupWindow() {
        contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_dice_pop_ch, null, false);
        mClose = contentView.findViewById(R.id.iv_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mDicePopupWindow) {
                    mDicePopupWindow.dismiss();
                    // Clearing the field makes the next showDicePopup rebuild the views through
                    // initPopupWindow.
                    mDicePopupWindow = null;
                }
                // Sends delMsg under the name "Dice", scoped to everyone except the sender.
                CHRoomInterface.getInstance().delMsg("Dice", "Dice", MsgType.__allExceptSender.name(), null);
            }
        });
        // The close button is made visible only when the local user's role is 0; for other roles
        // it keeps the visibility set in the layout.
        if (CHRoomInterface.getInstance().getMySelf().role == 0) {
            mClose.setVisibility(View.VISIBLE);
        }
        mNickName = contentView.findViewById(R.id.tv_nickname);
        mDiceview = contentView.findViewById(R.id.ch_diceview);
        // measure(0,0) uses unspecified specs, so the measured size is the content's own size,
        // which showDicePopup uses for centring.
        contentView.measure(0, 0);
        mDicePopupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDicePopupWindow.setContentView(contentView);
        mDicePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mDicePopupWindow.setOutsideTouchable(false);
        mDicePopupWindow.setTouchable(true);

    }

    /**
     * 接收投掷点数
     */
    public void setData(JSONObject msg, Context mContext) {
        if (null != msg) {
            int state = msg.optInt("state");
            if (null == mDicePopupWindow) {
                // A message with state 0 still creates and shows the popup but leaves the nickname
                // and dice unchanged.
                showDicePopup(mContext);
            }
            if (state != 0) {
                // optInt returns 0 when "iRand" is missing, and that 0 is passed to the dice view.
                int iRand = msg.optInt("iRand");
                String nickname = Tools.optString(msg, "nickname");
                // An empty nickname leaves the previous text in place; a valid one also makes an
                // invisible label visible.
                if (null != mNickName && !TextUtils.isEmpty(nickname)) {
                    if (mNickName.getVisibility() == View.INVISIBLE) {
                        mNickName.setVisibility(View.VISIBLE);
                    }
                    mNickName.setText(nickname);
                }
                if (null != mDiceview) {
                    mDiceview.updateData(iRand);
                }
            }
        }
    }

    /**
     * Unlike the close button, this path hides the window without sending anything to the room.
     */
    public void onDiss() {
        if (null != mDicePopupWindow) {
            mDicePopupWindow.dismiss();
            mDicePopupWindow = null;
        }
    }

}
