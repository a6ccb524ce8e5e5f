/*
 * Tells the live screen when its video should enter or leave fullscreen.
 */
package com.daldatia.listener;

/**
 * 直播视频全屏切换回调
 */
public interface OnCHVideoListener {
    void switchFullscreen(boolean fullScreen);
}
