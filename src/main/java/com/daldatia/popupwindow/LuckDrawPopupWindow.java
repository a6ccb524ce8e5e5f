/*
 * Shows one bottom-anchored popup with two frames: one for the draw in progress and one listing
 * the winners. showLucking and showLuckDrawDatas each dismiss, rebuild, size the window to the
 * given width and height, and show it; then they switch which frame is visible. showLuckDrawDatas
 * also fills the list from data and time. The close button calls dismiss, and isShwoLuckPopup
 * reports whether the window is built and showing.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.adapter.WinningAdapter;

import java.util.List;

/**
 * 抽奖窗口
 */
public class LuckDrawPopupWindow {
    private static LuckDrawPopupWindow instance;

    // 获取实例（单例）
    public static synchronized LuckDrawPopupWindow getInstance() {
        if (null == instance) {
            instance = new LuckDrawPopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    private PopupWindow luckDrawPopupWindow;
    private ListView mWinning;
    private FrameLayout mLuckWinning;
    private FrameLayout mLuckyDraw;
    private Context mContext;

    private void initPopupWindow() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pop_luck_draw, null);
        // The close view is kept local because only its click listener needs it.
        ImageView mClose = contentView.findViewById(R.id.luck_close);
        mLuckyDraw = contentView.findViewById(R.id.frame_lucky_draw);
        mLuckWinning = contentView.findViewById(R.id.frame_winning);
        mWinning = contentView.findViewById(R.id.lv_winning);

        luckDrawPopupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        luckDrawPopupWindow.setContentView(contentView);
        luckDrawPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches do not close the window; only the close button or dismiss() does.
        luckDrawPopupWindow.setOutsideTouchable(false);
        luckDrawPopupWindow.setTouchable(true);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * @function 显示抽奖中界面
     */
    public void showLucking(Context context, int width, int height) {
        mContext = context;
        dismiss();
        initPopupWindow();
        luckDrawPopupWindow.setWidth(width);
        luckDrawPopupWindow.setHeight(height);
        // The context is cast to Activity; if it is finishing, the window is built but not shown.
        // dismiss then leaves it in the field until the next show replaces it.
        if (!((Activity) mContext).isFinishing() && !luckDrawPopupWindow.isShowing()) {
            luckDrawPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
        // Frames are switched after showing; the content view is already attached, so the change
        // appears on screen at once.
        mLuckWinning.setVisibility(View.GONE);
        mLuckyDraw.setVisibility(View.VISIBLE);
    }

    public void showLuckDrawDatas(Context context, int width, int height, List<String> data, String time) {
        mContext = context;
        dismiss();
        initPopupWindow();
        luckDrawPopupWindow.setWidth(width);
        luckDrawPopupWindow.setHeight(height);
        if (!((Activity) mContext).isFinishing() && !luckDrawPopupWindow.isShowing()) {
            luckDrawPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
        mLuckWinning.setVisibility(View.VISIBLE);
        mLuckyDraw.setVisibility(View.GONE);
        // A new adapter is built on every call from the given winners and time.
        WinningAdapter mAdapter = new WinningAdapter(data, time, mContext);
        if (null != mWinning) {
            mWinning.setAdapter(mAdapter);
        }
    }

    /**
     * 隐藏抽奖窗口
     */
    public void dismiss() {
        // Clears the field only for a window that was showing.
        if (null != luckDrawPopupWindow && luckDrawPopupWindow.isShowing()) {
            luckDrawPopupWindow.dismiss();
            luckDrawPopupWindow = null;
        }
    }

    public boolean isShwoLuckPopup() {
        if (null != luckDrawPopupWindow && luckDrawPopupWindow.isShowing()) {
            return true;
        }
        return false;
    }

}
