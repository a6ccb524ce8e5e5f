/*
 * Plays a live MP4 stream with a full-screen controller. setListener must be called before init,
 * because init passes the listener to the controller only once. setStreamId must come before
 * onStart, where playback starts. A tap on the video shows the controller, and onDestroyView drops
 * the video view reference.
 */
package com.daldatia.fragment;

import android.text.TextUtils;
import android.view.View;

import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.listener.OnCHVideoListener;
import com.daldatia.view.video.CHFullScreenVideoController;
import com.daldatia.view.video.CHPlayVideoView;

public class CHLiveMovieFragment extends BaseFragmentCH implements View.OnClickListener {
    private OnCHVideoListener mListener;
    private CHPlayVideoView mVideoView;
    private CHFullScreenVideoController mController;
    private String mStreamId;

    public static CHLiveMovieFragment newInstance(){
        return new CHLiveMovieFragment();
    }

    @Override
    public void init(View root) {
        mVideoView = root.findViewById(R.id.live_movie_mp4);
        mController = root.findViewById(R.id.live_movie_control);

        // The loading indicator is hidden as soon as the views are looked up.
        mController.hideLaoding();
        mVideoView.setOnClickListener(this);
        // The listener is handed over only here. If setListener is called after init, the
        // controller does not receive it.
        mController.setListener(mListener);
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_live_movie;
    }

    public void setListener(OnCHVideoListener listener) {
        this.mListener = listener;
    }

    public void setStreamId(String streamId) {
        this.mStreamId = streamId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null or empty stream id, or a missing view, skips playback.
        if (!TextUtils.isEmpty(mStreamId) && null != mVideoView) {
            mVideoView.playVideo(mStreamId);
        }
    }

    public void stopVideo(){
        if(null != mVideoView){
            mVideoView.stopVideo();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_movie_mp4) {
            mController.showControllerView();
        }
    }

    @Override
    public void onDestroyView() {
        // Only the video view reference is cleared. mController is still held after the view is
        // destroyed.
        if(null != mVideoView){
            mVideoView = null;
        }
        super.onDestroyView();
    }
}
