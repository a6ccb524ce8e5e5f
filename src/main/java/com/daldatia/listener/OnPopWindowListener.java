/*
 * Called when a popup closes; the int tells which popup.
 */
package com.daldatia.listener;

/**
 * 弹窗关闭回调，type 区分是哪个弹窗
 */
public interface OnPopWindowListener {
    void onPopWindowDiss(int type);
}
