/*
 * Plays a shared MP4 stream under a whiteboard drawing layer, with a playback controller on top.
 * setStream must run before onStart: it records the stream id and media attributes and pulls out
 * the "fileid" value. onStart uses that file id to create a whiteboard bound to the paint view,
 * and uses the stream id to start playback. After playback starts, each surface size change
 * resizes the paint view to match the video and refreshes the whiteboard. Other methods pass
 * pause, position and loading state to the controller, and a tap on any of the three views shows
 * it.
 */
package com.daldatia.fragment;

import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.view.video.CHPlayVideoView;
import com.daldatia.view.video.CHVideoController;
import com.ralvovo.manage.RoomControler;

import java.util.Map;

/**
 * 分享MP4--有白板功能
 */

public class CHClassVideoFragment extends BaseFragmentCH implements View.OnClickListener, SurfaceHolder.Callback {

    private CHPlayVideoView mVideoView;
    private WhiteBoardView mPaintView;
    private WhiteBoard mWhiteBoard;
    private CHVideoController mController;
    private String mStreamId, mFileId;
    private Map<String, Object> mShareMediaAttrs;

    public static CHClassVideoFragment newInstance() {
        return new CHClassVideoFragment();
    }

    @Override
    public void init(View root) {
        mVideoView = root.findViewById(R.id.class_video_mp4);
        mPaintView = root.findViewById(R.id.class_video_paint);
        mController = root.findViewById(R.id.class_video_control);

        mVideoView.setOnClickListener(this);
        mPaintView.setOnClickListener(this);
        mController.setOnClickListener(this);
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_class_video;
    }

    public void setStream(String streamId, Map<String, Object> shareMediaAttrs) {
        this.mStreamId = streamId;
        this.mShareMediaAttrs = shareMediaAttrs;
        // shareMediaAttrs must not be null. A non-string id is turned into text, so the number 42
        // becomes "42". A missing key leaves mFileId null, so onStart creates no whiteboard.
        this.mFileId = shareMediaAttrs.get("fileid") == null ? null : String.valueOf(shareMediaAttrs.get("fileid"));
    }

    @Override
    public void onRemoteDelMsg(String id, final String name, String tellWhom, String string, String associatedUserId, String associatedMsgId, long ts, String extensionFields) {
        // Remote deletion callbacks are moved onto the UI thread. They are dropped when the
        // fragment has no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 清除文档标注
                    if (!RoomControler.isMultiWhiteboard() && name.equals("VideoWhiteboard")) {
                        if (mWhiteBoard != null) {
                            mWhiteBoard.clearLocalPaint();
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a file id, mWhiteBoard stays null, so the surfaceChanged refresh and the
        // remote-delete clear are skipped.
        if (!TextUtils.isEmpty(mFileId)) {
            // 创建WhiteBoard画板对象,其中包含设置绘图对象白板流id以及播放资源的id
            mWhiteBoard = GardaVexWhiteBoardKit.getInstance().createWhiteBoard(getActivity(), mPaintView, "videoDrawBoard_" + mFileId);
        }

        if (!TextUtils.isEmpty(mStreamId) && null != mVideoView) {
            mVideoView.playVideo(mStreamId);
            // The surface callback is registered only when playback starts, so the paint view is
            // resized only for a playing stream.
            mVideoView.getHolder().addCallback(this);
        }
    }

    public void stopVideo() {
        if (null != mVideoView) {
            mVideoView.stopVideo();
        }
    }

    public void pauseMedia(boolean isPlay) {
        // onDestroyView clears mVideoView and mController together, so checking the video view
        // also guards the controller.
        if (null == mVideoView) return;
        mController.pauseVideo(isPlay);
    }

    /**
     * Makes the controller visible and hands it the media attributes together with the current
     * playback position.
     */
    public void controlMedia(long currPosition) {
        if (null != mController) {
            mController.setVisibility(View.VISIBLE);
            mController.setStreamData(mShareMediaAttrs, currPosition);
        }
    }

    public void setPauseState() {
        if (null != mController) {
            mController.setPauseState();
        }
    }

    public void hideLoading() {
        if (null != mController) {
            mController.hideLaoding();
        }
    }

    @Override
    public void onDestroyView() {
        if (null != mVideoView) {
            mVideoView = null;
        }
        if (null != mController) {
            mController = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // A tap on the video, the paint layer or the controller shows the controller.
        if (v.getId() == R.id.class_video_mp4 || v.getId() == R.id.class_video_paint || v.getId() == R.id.class_video_control) {
            mController.showControllerView();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Requires the paint view to sit in a RelativeLayout, otherwise this cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPaintView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The paint layer is centred and takes exactly the surface size, so strokes line up with
        // the video frame.
        params.width = width;
        params.height = height;
        mPaintView.setLayoutParams(params);
        // Multiplying by 1.0 avoids integer division: 1280x720 gives about 1.78 here, where plain
        // int division would give 1.
        mPaintView.setCanvasRatio(width * 1.0 / height);
        if (mWhiteBoard != null) {
            mWhiteBoard.refreshWhiteboardSize();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
