package com.daldatia.listener;

/**
 * 视频控制按钮点击回调，type 为 CHWidget 的类型码
 */
public interface OnWidgetClickListener {
    void onWidgetClick(int type);
}
