/*
 * Renders a movie file through the room interface into this surface, scaled to fit. Each playMovie
 * overload ends in the four-argument form, which records the file so stopMovie can name it;
 * stopMovie does nothing until a file has been given.
 */
package com.daldatia.view.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import gardavex.room.CHRoomInterface;
import gardavex.rtc.RtcSurfaceViewRenderer;

import org.chwebrtc.RendererCommon;

/**
 * 电影视图控件
 */
public class CHPlayMovieView extends RtcSurfaceViewRenderer {
    private String mMediaFile;

    public CHPlayMovieView(Context context) {
        this(context, null);
    }

    public CHPlayMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //自适应
        this.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    public void playMovie(String mediaFile, boolean toPublish, boolean cycle, boolean paused) {
        // Stored so stopMovie can pass the same name; a later playMovie replaces it, so only the
        // latest file is stopped.
        mMediaFile = mediaFile;
        CHRoomInterface.getInstance().startPlayingMovie(mediaFile, toPublish, cycle, paused, this);
    }

    /**
     *  播放视频文件
     */
    public void playMovie(String mediaFile) {
        // Shorthand that does not publish, does not cycle and does not start paused.
        playMovie(mediaFile, false);
    }

    /**
     *  播放视频文件
     */
    public void playMovie(String mediaFile, boolean cycle) {
        playMovie(mediaFile, false, cycle, false);
    }

    /**
     *  停止播放
     */
    public void stopMovie() {
        if (!TextUtils.isEmpty(mMediaFile)) {
            CHRoomInterface.getInstance().stopPlayingMovie(mMediaFile);
        }
    }
}
