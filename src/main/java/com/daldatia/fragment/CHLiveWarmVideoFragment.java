/*
 * Plays a warm-up movie from a URL, once or in a loop, with a full-screen controller shown when
 * the video is tapped. The parent sets the listener and the URL before the fragment starts,
 * onStart starts playback, and stopVideo stops it.
 */
package com.daldatia.fragment;

import android.text.TextUtils;
import android.view.View;

import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.listener.OnCHVideoListener;
import com.daldatia.view.video.CHFullScreenVideoController;
import com.daldatia.view.video.CHPlayMovieView;

public class CHLiveWarmVideoFragment extends BaseFragmentCH implements View.OnClickListener {
    private CHPlayMovieView mVideoView;
    private CHFullScreenVideoController mController;
    private OnCHVideoListener mListener;
    private String mWarmVideoUrl;
    private boolean isCycle;
    public static CHLiveWarmVideoFragment newInstance(){
        return new CHLiveWarmVideoFragment();
    }

    @Override
    public void init(View view) {
        mVideoView = (CHPlayMovieView)view.findViewById(R.id.live_warm_video_mp4);
        mController = (CHFullScreenVideoController)view.findViewById(R.id.live_warm_video_control);
        // There is no loading phase to show, so the controller's loading indicator is hidden at
        // once.
        mController.hideLaoding();

        mVideoView.setOnClickListener(this);
        // Gets the listener held when the view is created, so setListener must come first.
        mController.setListener(mListener);
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_live_warm_video;
    }
    public void setListener(OnCHVideoListener vListener){
        mListener = vListener;
    }

    /**
     * Stored only; the URL and the loop flag take effect when onStart runs, so they must be set
     * before the fragment starts.
     */
    public void setWarmVideo(String warmUrl,boolean bCycle){
        mWarmVideoUrl = warmUrl;
        isCycle = bCycle;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With an empty URL nothing is played.
        if(!TextUtils.isEmpty(mWarmVideoUrl) && mVideoView !=null){
            mVideoView.playMovie(mWarmVideoUrl,isCycle);
        }
    }
    public void stopVideo(){
        if(mVideoView != null){
            mVideoView.stopMovie();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.live_warm_video_mp4) {
            mController.showControllerView();
        }
    }

    @Override
    public void onDestroyView() {

        if(mVideoView != null){
            // Only the view reference is dropped here; playback is stopped through stopVideo.
            mVideoView = null;
        }
        super.onDestroyView();
    }

}
