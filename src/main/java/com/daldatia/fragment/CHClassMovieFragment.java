/*
 * Shows a shared MP4 stream in a single video view, with no whiteboard layer. setStreamId stores
 * the stream id, and onStart starts playback only when both the id and the view are present.
 * stopVideo stops playback on request, and onDestroyView drops the view reference.
 */
package com.daldatia.fragment;

import android.text.TextUtils;
import android.view.View;

import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.view.video.CHPlayVideoView;

/**
 * MP4辅流界面--无白板标注功能
 */

public class CHClassMovieFragment extends BaseFragmentCH {
    private String mStreamId;
    private CHPlayVideoView mVideoView;

    public static CHClassMovieFragment newInstance(){
        return new CHClassMovieFragment();
    }

    @Override
    public void init(View root) {
        mVideoView = root.findViewById(R.id.class_movie_mp4);
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_class_movie;
    }

    /**
     * Call this before onStart. An id set later is not played until the next onStart.
     */
    public void setStreamId(String streamId) {
        this.mStreamId = streamId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null or empty id, or a view not yet looked up, skips playback without error.
        if (!TextUtils.isEmpty(mStreamId) && null != mVideoView) {
            mVideoView.playVideo(mStreamId);
        }
    }

    public void stopVideo() {
        if (null != mVideoView) {
            mVideoView.stopVideo();
        }
    }

    @Override
    public void onDestroyView() {
        // With the reference cleared, a later stopVideo call does nothing.
        if (null != mVideoView) {
            mVideoView = null;
        }
        super.onDestroyView();
    }
}
