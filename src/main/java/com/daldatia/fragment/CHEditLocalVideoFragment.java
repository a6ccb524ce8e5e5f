/*
 * Full-screen editor for the local camera preview. The caller sets the source id with
 * setVideoSourceId, and optionally a listener, before onStart starts the preview. init builds a
 * tool row with a camera-switch widget and two mirror toggles. The toggles keep their flip state
 * in fields and send both flags on every change. Drags on the preview are scaled by the surface
 * size recorded in surfaceChanged and sent as keystone-correction segments. The reset button
 * clears the correction, and the done button stops the preview and notifies the listener.
 */
package com.daldatia.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.rtc.RtcSurfaceViewRenderer;

import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.view.widget.CHIconWidget;
import com.quabetra.utils.toast.ToastUtils;

/**
 * 编辑摄像头（全屏显示）
 */

public class CHEditLocalVideoFragment extends BaseFragmentCH implements View.OnClickListener, View.OnTouchListener, SurfaceHolder.Callback {
    /**
     * Captured in init. It is used to build the tool widgets and to show the camera toast.
     */
    private Context mContext;
    private RtcSurfaceViewRenderer mVideoView;
    private String mSourceId;
    /**
     * Both flags start false. Each toggle inverts one flag, and setCameraFlipMode always sends the
     * current pair.
     */
    private boolean isHorizontalFlip;
    private boolean isVerticalFlip;
    /**
     * Last accepted touch point, stored as fractions (0 to 1) of the surface width and height.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Set only by surfaceChanged. While they are still zero, onTouch ignores all touches.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private OnEditLocalVideoListener mOnEditLocalVideoListener;

    /**
     * Called when editing ends via the done button, after the preview has been stopped.
     */
    public interface OnEditLocalVideoListener {
        void exitEditLocalVideo();
    }

    public static CHEditLocalVideoFragment newInstance() {
        return new CHEditLocalVideoFragment();
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_edit_video;
    }

    @Override
    public void init(View root) {
        mVideoView = root.findViewById(R.id.sf_video);

        LinearLayout ll_ev_tools = root.findViewById(R.id.ll_ev_tools);
        TextView tv_ev_over = root.findViewById(R.id.tv_ev_over);
        TextView tv_ev_reset = root.findViewById(R.id.tv_ev_reset);

        // Puts the preview surface above the window so the overlaid controls do not hide it.
        mVideoView.setZOrderOnTop(true);
        mVideoView.setZOrderMediaOverlay(true);

        tv_ev_over.setOnClickListener(this);
        tv_ev_reset.setOnClickListener(this);

        mVideoView.setOnTouchListener(this);
        mVideoView.getHolder().addCallback(this);

        mContext = this.getContext();
        // Without a context no tool widgets are added. The click, touch and surface listeners
        // above are already in place.
        if (null == mContext) return;

        /*一键切换摄像头*/
        CHIconWidget cameraWidget = new CHIconWidget(mContext);
        cameraWidget.setIconRes(R.mipmap.icon_ev_camera);
        // Each widget shows only its icon.
        cameraWidget.setText("");
        ll_ev_tools.addView(cameraWidget);
        cameraWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                switchCameras();
            }
        });

        /*水平镜像*/
        CHIconWidget horizontalWidget = new CHIconWidget(mContext);
        horizontalWidget.setIconRes(R.mipmap.icon_horizontal);
        horizontalWidget.setText("");
        ll_ev_tools.addView(horizontalWidget);
        horizontalWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                isHorizontalFlip = !isHorizontalFlip;
                setCameraFlipMode();
            }
        });

        /*垂直镜像*/
        CHIconWidget verticalWidget = new CHIconWidget(mContext);
        verticalWidget.setIconRes(R.mipmap.icon_vertical);
        verticalWidget.setText("");
        ll_ev_tools.addView(verticalWidget);
        verticalWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                isVerticalFlip = !isVerticalFlip;
                setCameraFlipMode();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        /*开启摄像头视频*/
        playMySelfVideo(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ev_over) {
            // The local preview is stopped first, so it is not left running once the listener
            // leaves the editor.
            playMySelfVideo(false);
            if (mOnEditLocalVideoListener != null) mOnEditLocalVideoListener.exitEditLocalVideo();
        } else if (v.getId() == R.id.tv_ev_reset) {
            resetCameraKeystoning();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Until the surface reports a size, events are not consumed (false), which also avoids
        // dividing by zero.
        if (mVideoWidth <= 0 || mVideoHeight <= 0) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Scales to a fraction of the surface: a touch at x=540 on a 1080-wide surface
                // gives 0.5.
                mLastX = event.getX() / mVideoWidth;
                mLastY = event.getY() / mVideoHeight;
                break;
            case MotionEvent.ACTION_MOVE:
                float normalX = event.getX() / mVideoWidth;
                float normalY = event.getY() / mVideoHeight;
                // Points on or past an edge are dropped without updating the last point, so the
                // next in-range move is measured from the last accepted point.
                if (normalX <= 0 || normalX >= 1) break;
                if (normalY <= 0 || normalY >= 1) break;
                // Moves of 0.001 or less on both axes are skipped, for example 0.5000 to 0.5005.
                // The last point is kept, so small moves add up until they pass the threshold.
                if (Math.abs(normalX - mLastX) > 0.001 || Math.abs(normalY - mLastY) > 0.001) {
                    // Each accepted segment, from the previous point to the current one, is sent
                    // as one incremental correction.
                    correctCameraKeystoning(mLastX, mLastY, normalX, normalY);
                    mLastX = normalX;
                    mLastY = normalY;
                }
                break;
        }
        // Once the size is known, every event is consumed, including ACTION_UP and others not
        // handled above.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 查看自己摄像头
     */
    public void playMySelfVideo(boolean isPlay) {
        /**开启本地摄像头*/
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        // Needs the local user, the preview view and a source id. If any is missing, neither start
        // nor stop happens.
        if (null != roomUser && null != mVideoView && !TextUtils.isEmpty(mSourceId)) {
            if (isPlay) {
                CHRoomInterface.getInstance().startPlayLocalVideo(mSourceId, mVideoView, 2, 2);
            } else {
                CHRoomInterface.getInstance().stopPlayLocalVideo(mSourceId);
            }
        }
    }

    /**
     * 用于矫正摄像头失真
     */
    private void correctCameraKeystoning(float startX, float startY, float endX, float endY) {
        // Without a source id the drag is ignored.
        if (TextUtils.isEmpty(mSourceId)) return;
        CHRoomInterface.getInstance().correctCameraKeystoning(mSourceId, startX, startY, endX, endY);
    }

    /**
     * 一键切换摄像头
     */
    private void switchCameras() {
        // One-tap switching is disabled when multiple cameras are enabled.
        if (CHRoomInterface.getInstance().enableMultiCamera()) {
            return;
        }
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        // Proceeds only when the local user lists exactly one camera id, and that camera's info is
        // then looked up.
        if (null == roomUser || null == roomUser.mCameraIds || roomUser.mCameraIds.size() != 1) return;
        RoomUser.CameraInfo cameraInfo = roomUser.mCameraInfos.get(roomUser.mCameraIds.get(0));
        // A vfail of 0 allows the switch. Any other value shows the tips_camera message instead.
        if (cameraInfo.vfail == 0) {
            CHRoomInterface.getInstance().switchCamera();
        } else {
            ToastUtils.show(mContext, mContext.getString(R.string.tips_camera));
        }
    }

    /**
     * 翻转摄像头
     */
    private void setCameraFlipMode() {
        if (TextUtils.isEmpty(mSourceId)) return;
        CHRoomInterface.getInstance().setCameraFlipMode(mSourceId, isHorizontalFlip, isVerticalFlip);
    }

    /**
     * 重置摄像头到初始位置（清空校正数据）
     */
    private void resetCameraKeystoning() {
        if (TextUtils.isEmpty(mSourceId)) return;
        CHRoomInterface.getInstance().resetCameraKeystoning(mSourceId);
    }

    public void setVideoSourceId(String sourceId) {
        this.mSourceId = sourceId;
    }

    public void setListener(OnEditLocalVideoListener listener) {
        this.mOnEditLocalVideoListener = listener;
    }
}
