/*
 * Shows a remote room stream in this surface, scaled to fit; playVideo stores the stream id so
 * stopVideo can stop that same stream.
 */
package com.daldatia.view.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import gardavex.room.CHRoomInterface;
import gardavex.rtc.RtcSurfaceViewRenderer;

import org.chwebrtc.RendererCommon;

/**
 * 视频播放视图
 */
public class CHPlayVideoView extends RtcSurfaceViewRenderer {
    private String mStreamId;

    public CHPlayVideoView(Context context) {
        this(context, null);
    }

    public CHPlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //自适应
        this.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    /**
     *  播放视频
     */
    public void playVideo(String streamId) {
        this.mStreamId = streamId;
        // A null or empty id is still stored but starts nothing, and stopVideo then does nothing
        // either.
        if (!TextUtils.isEmpty(mStreamId)) {
            CHRoomInterface.getInstance().startPlayRemoteVideo(streamId, this, 2, 2);
        }
    }

    /**
     *  停止播放
     */
    public void stopVideo() {
        if (!TextUtils.isEmpty(mStreamId)) {
            CHRoomInterface.getInstance().stopPlayRemoteVideo(mStreamId);
        }
    }
}
