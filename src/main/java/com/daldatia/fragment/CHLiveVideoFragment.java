/*
 * Shows a live media stream with a transparent whiteboard layered over it and a full-screen
 * controller shown on tap. The parent sets the listener, stream id and file id before the fragment
 * starts. onStart creates the whiteboard keyed by the file id, starts playback and registers for
 * surface callbacks, so each surface size change resizes the whiteboard to cover the video
 * exactly. Pausing swaps the live view for a still image taken from the next rendered frame, and
 * resuming shows the video again. onDestroyView detaches the frame listener and destroys the
 * whiteboard under the same key it was created with.
 */
package com.daldatia.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.listener.OnCHVideoListener;
import com.daldatia.view.video.CHFullScreenVideoController;
import com.daldatia.view.video.CHPlayVideoView;

import org.chwebrtc.EglRenderer;

public class CHLiveVideoFragment extends BaseFragmentCH implements SurfaceHolder.Callback,View.OnClickListener{
    private CHPlayVideoView mVideoView;
    private ImageView mIvImg;

    /**
     * Drawing layer kept the same size as the video surface, or the still image after a
     * configuration change, so strokes line up with the picture.
     */
    private WhiteBoardView mPaintView;
    private CHFullScreenVideoController mController;
    private WhiteBoard mWhiteBoard;

    /**
     * Read only in onStart, so both ids must be set before the fragment starts; an empty file id
     * means no whiteboard is created.
     */
    private String mStreamId;
    private String mFileId;

    private OnCHVideoListener mListener;
    /**
     * Remembers a pause requested before the controller or playback existed, so onStart can apply
     * it again; hideLoading clears it.
     */
    private boolean isPause;
    public static CHLiveVideoFragment newInstance(){
        return new CHLiveVideoFragment();
    }

    @Override
    public void init(View view) {
        mVideoView = (CHPlayVideoView)view.findViewById(R.id.live_video_mp4);
        mIvImg = view.findViewById(R.id.live_video_img);
        mPaintView = (WhiteBoardView) view.findViewById(R.id.live_video_paint);
        mPaintView.setWhiteBoardColor(Color.TRANSPARENT);

        mController = (CHFullScreenVideoController)view.findViewById(R.id.live_video_control);

        mVideoView.setOnClickListener(this);
        mIvImg.setOnClickListener(this);

        // The controller receives whatever listener is held at this moment, so setListener has to
        // be called before the view is created; a later call does not reach the controller.
        mController.setListener(mListener);
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_live_video;
    }

    public void setListener(OnCHVideoListener vListener){
        mListener = vListener;
    }

    public void setStream(String streamId,String fileId){
        mStreamId = streamId;
        mFileId = fileId;
    }
    public void hideLoading(){
        if(mController != null) mController.hideLaoding();
        isPause = false;
    }
    public void setPauseState(){
        isPause = true;
        if(mController != null) mController.setPauseState();
    }
    @Override
    public void onStart() {
        super.onStart();
        if(!TextUtils.isEmpty(mFileId)){
            // The key "videoDrawBoard_" plus the file id is built again in onDestroyView to
            // destroy this board, so both places must build the same string.
            mWhiteBoard = GardaVexWhiteBoardKit.getInstance().createWhiteBoard(getActivity(),mPaintView,"videoDrawBoard_"+mFileId);
            mWhiteBoard.openDocument("0",false);
        }
        if(!TextUtils.isEmpty(mStreamId) && mVideoView !=null){
            mVideoView.playVideo(mStreamId);
            // The callback is added after playback starts, and surfaceChanged then sizes the
            // whiteboard to the surface's reported width and height.
            mVideoView.getHolder().addCallback(CHLiveVideoFragment.this);
        }
        // Applies a pause that was requested before this start.
        if(mController != null && isPause) mController.setPauseState();

    }

    /**
     * True adds the frame listener at scale 1.0, so the next rendered frame arrives as a full-size
     * bitmap and replaces the video with a still image; false removes the listener, shows the
     * video again and clears the image.
     */
    public void pauseVideo(boolean bPause){
        if(mVideoView == null || mIvImg == null) return;
        if(bPause){
            mVideoView.addFrameListener(mFrameListener,1.0f);
        }else {
            mVideoView.removeFrameListener(mFrameListener);
            mVideoView.setVisibility(View.VISIBLE);
            mIvImg.setImageBitmap(null);
        }
    }
    EglRenderer.FrameListener mFrameListener = new EglRenderer.FrameListener(){

        @Override
        public void onFrame(final Bitmap bitmap) {
            // Returns when the fragment is detached; the view changes are posted to the UI thread
            // because they touch views.
            FragmentActivity activity = getActivity();
            if(activity ==null)return;
            activity. runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mIvImg !=null ) mIvImg.setImageBitmap(bitmap);
                    if(mVideoView != null ) mVideoView.setVisibility(View.GONE);
                }
            });
        }
    };
    public void stopVideo(){
        if(mVideoView != null){
            mVideoView.stopVideo();
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Centers the whiteboard and gives it the surface's size and aspect ratio; for example, a
        // 1280x720 surface gives a 1280x720 board with a ratio of 1280/720, about 1.78, after
        // which the board is told to recompute its size.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mPaintView.getLayoutParams();
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        params1.width = width;
        params1.height = height;
        mPaintView.setLayoutParams(params1);
        mPaintView.setCanvasRatio(width*1.0/height);
        if(mWhiteBoard != null) mWhiteBoard.refreshWhiteboardSize();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(null == mVideoView) return;
        // Stretches the still image to the parent's width, and adjustViewBounds lets its height
        // follow the bitmap's aspect ratio.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIvImg.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mIvImg.setLayoutParams(params);
        mIvImg.setAdjustViewBounds(true);
        // Posted so the sizes are read after the new layout pass; a width or height of zero means
        // no layout yet, and the resize is skipped.
        mIvImg.post(new Runnable() {
            @Override
            public void run() {
                int height =mIvImg.getHeight();
                int width =mIvImg.getWidth();
                if(mPaintView == null ||  height == 0 || width == 0 )return;
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mPaintView.getLayoutParams();
                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                params1.width = width;
                params1.height = height;
                mPaintView.setLayoutParams(params1);
                mPaintView.setCanvasRatio(width*1.0/height);
                if(mWhiteBoard != null) mWhiteBoard.refreshWhiteboardSize();

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Taps on either the live video or the still frame that replaces it bring up the
        // controller.
        if (id == R.id.live_video_mp4 || id == R.id.live_video_img) {
            mController.showControllerView();
        }
    }

    @Override
    public void onRemoteDelMsg(String msgId, final String msgName, String fromId, String data, String associatedUserId, String associatedMsgId, long ts, String extraData) {
        if(getActivity() !=null){
            // On the UI thread, deleting the "VideoWhiteboard" message clears the local drawing;
            // any other message name is ignored.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(msgName.equals("VideoWhiteboard") && mWhiteBoard != null){
                        mWhiteBoard.clearLocalPaint();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if(mVideoView != null){
            // Detaches the frame listener so no captured frame is posted to views being torn down;
            // an exception here is printed and teardown continues.
            if(mFrameListener != null){
                try {
                    mVideoView.removeFrameListener(mFrameListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mVideoView = null;
        }
        if(mPaintView != null){
            mPaintView = null;
        }
        if(mWhiteBoard != null){
            GardaVexWhiteBoardKit.getInstance().destroyWhiteboard("videoDrawBoard_"+mFileId);
        }

        super.onDestroyView();
    }
}
