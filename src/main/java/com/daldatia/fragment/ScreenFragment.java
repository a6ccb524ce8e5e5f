/*
 * Plays one remote video stream in an RtcSurfaceViewRenderer scaled to fit its aspect ratio, with
 * gestures bound to the surface inside its root layout. A single instance is shared through
 * getInstance until its view is destroyed. setStreamId must be called before onStart for playback
 * to begin, and unPlayVideo stops that stream.
 */
package com.daldatia.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import gardavex.room.CHRoomInterface;
import gardavex.rtc.RtcSurfaceViewRenderer;

import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.ralvovo.listener.GestureViewBinder;

import org.chwebrtc.RendererCommon;

public class ScreenFragment extends BaseFragmentCH {
    private RtcSurfaceViewRenderer suf_mp4;
    private String mStreamId;
    private static ScreenFragment mInstance;

    /**
     * Lazy shared instance; onDestroyView resets it, so a later call builds a new fragment.
     */
    public static ScreenFragment getInstance() {
        synchronized ("") {
            if (mInstance == null) {
                mInstance = new ScreenFragment();
            }
            return mInstance;
        }
    }

    @Override
    public void init(View view) {
        RelativeLayout root_layout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        suf_mp4 = (RtcSurfaceViewRenderer) rootView.findViewById(R.id.suf_mp4);
        suf_mp4.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        GestureViewBinder gestureViewBinder = GestureViewBinder.bind(getActivity(), root_layout, suf_mp4);
        if (gestureViewBinder != null) {
            gestureViewBinder.setFullGroup(true);
        }
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_screen_ys;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no stream id set, starting plays nothing.
        if (mStreamId != null) {
            CHRoomInterface.getInstance().startPlayRemoteVideo(mStreamId, suf_mp4, 2, 2);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared reference, so getInstance does not return a fragment whose view is
        // gone.
        mInstance = null;
    }

    public void setStreamId(String streamId) {
        mStreamId = streamId;
    }

    /**
     * Stops the stored stream but keeps the id, so the next onStart plays it again.
     */
    public void unPlayVideo() {
        if (this.mStreamId != null) {
            CHRoomInterface.getInstance().stopPlayRemoteVideo(this.mStreamId);
        }
    }
}
