package com.daldatia.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 课堂弹窗基类：内容自适应大小、透明背景、点击外部关闭
 */
public class PopupWindowCH extends PopupWindow {

    private Context mContext;

    public PopupWindowCH(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Puts the view in the window at its own size; callers change the touch flags afterwards.
     */
    public void initPop(View view) {
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
    }
}
