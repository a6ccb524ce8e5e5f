/*
 * Shows a small tip popup beside the hand button, styled by room type: type 4 uses the stroke_bg
 * colour on a white shape, and other types use the skin's ch_color2 on a blue shape. The window is
 * built on first show and reused until dismiss sets the field to null. dismiss skips the platform
 * dismiss call while the host activity is finishing or destroyed, but still drops the reference.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldatia.R;
import com.ralvovo.bean.RoomInfo;

import skin.support.content.res.SkinCompatResources;

public class HandTipPopupWindow {
    private static HandTipPopupWindow instance;

    public static synchronized HandTipPopupWindow getInstance() {
        if (null == instance) {
            instance = new HandTipPopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    private Context mContext;
    private View contentView;
    private PopupWindow handPopupWindow;
    private TextView mTvtext;

    private void initPopupWindow() {
        contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pop_hand_tip, null);
        mTvtext = contentView.findViewById(R.id.tv_text);
        // The style is chosen only at build time, so a change of room type shows up after dismiss
        // forces a rebuild.
        if (RoomInfo.getInstance().getRoomType() == 4) {
            mTvtext.setTextColor(mContext.getResources().getColor(R.color.stroke_bg));
            mTvtext.setBackgroundResource(R.drawable.shape_btn_white);
        } else {
            mTvtext.setTextColor(SkinCompatResources.getColor(mContext, R.color.ch_color2));
            mTvtext.setBackgroundResource(R.drawable.shape_btn_blue);
        }
        handPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring gives the content's own size, which showHandPop uses for its offsets.
        contentView.measure(0, 0);
        handPopupWindow.setContentView(contentView);
        handPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        handPopupWindow.setOutsideTouchable(false);
        handPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 显示举手提示
     */
    public void showHandPop(Context context, View mHandView) {
        mContext = context;
        if (handPopupWindow == null) {
            initPopupWindow();
        }
        if (!handPopupWindow.isShowing()) {
            int x = contentView.getMeasuredWidth();
            // The offset from the button's bottom that centres the tip vertically; e.g. button 80
            // and tip 40 give y=80-20=60, so the tip's top lands 20 px below the button's top.
            int y = mHandView.getHeight() - (mHandView.getHeight() - contentView.getMeasuredHeight()) / 2;
            // The horizontal offset -(x+10)+3 equals -(width+7); e.g. a width of 200 gives -207,
            // which puts the tip 7 px before the button's start edge.
            handPopupWindow.showAsDropDown(mHandView, -(x + 10) + 3, -y, Gravity.START);
        }
    }

    /**
     * 隐藏窗口
     */
    public void dismiss() {
        if (handPopupWindow != null && handPopupWindow.isShowing()) {
            if (mContext instanceof Activity) {
                // When the activity is finishing or destroyed, the window is not dismissed here,
                // and the field is still cleared below.
                if (!((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed()) {
                    handPopupWindow.dismiss();
                }
            } else {
                handPopupWindow.dismiss();
            }
            handPopupWindow = null;
        }
    }

}
