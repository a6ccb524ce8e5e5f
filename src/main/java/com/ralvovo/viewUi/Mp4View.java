/*
 * Plays one remote shared video stream inside a layout with a transparent drawing board laid over
 * it, plus fullscreen buttons, a loading overlay and a playback controller. setStream starts
 * playback and hooks the surface so the drawing board is resized to the video's displayed size.
 * setCurrentDocStatus creates the board, and the name it builds from fileId is later used to
 * destroy the board and to delete its messages. Pausing swaps the live surface for a captured
 * still frame, which setChildViewSize rescales along with the board. Touches show or toggle the
 * controls, and a five second timer, once started, hides them again; live type 1 animates the
 * fullscreen buttons, while other types slide the controller bar.
 */
package com.ralvovo.viewUi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import gardavex.room.CHRoomInterface;
import gardavex.rtc.RtcSurfaceViewRenderer;

import com.bumptech.glide.Glide;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.quabetra.utils.Tools;
import com.ralvovo.R;
import com.ralvovo.bean.MsgType;
import com.ralvovo.utils.ScreenUtils;

import java.util.Map;

import org.chwebrtc.EglRenderer;

/**
 * Implements the click listener itself, so one onClick handles the enter fullscreen, exit
 * fullscreen and close icons.
 */
public class Mp4View extends RelativeLayout implements View.OnClickListener {


    protected Context mContext;

    private WhiteBoard mWhiteBoard;
    private WhiteBoardView mWhiteBoardView;

    private ToolsType mToolsType;
    private RelativeLayout mRootView;
    //全屏按钮
    private ImageView mIvFullscreen;
    //退出全屏按钮
    private ImageView mIvExitFullscreen;
    //缩略图
    private ImageView mIvSuf;
    //关闭图标
    private ImageView mClose;
    //视频显示
    private RtcSurfaceViewRenderer mVideoView;
    /**
     * Playback controller bar; init forwards its reset and close callbacks to mListener, and it
     * slides out of view when the live type is not 1.
     */
    private CHVideoController mVideoControl;

    private RelativeLayout mRLLoading;
    private ImageView mIvLoading;

    /**
     * Stream id used to start and stop remote playback and passed to the controller when it
     * updates.
     */
    private String mStreamId;
    /**
     * Read from the "url" entry of shareMediaAttrs; stopMedia removes the injected stream by this
     * value.
     */
    private String mUrl;
    /**
     * Set only by setCurrentDocStatus; the board name "videoDrawBoard_" + fileId and the message
     * id "VideoWhiteboard_" + fileId both depend on it, so they only match the created board once
     * it is set.
     */
    private String fileId;
    private Map<String, Object> shareMediaAttrs;

    /**
     * True after setFullScreen(true); decides whether the exit button or the enter button is the
     * one animated.
     */
    private boolean mVideoFullScreen;

    //自动隐藏
    private CountDownTimer mDownTimer;
    //自动隐藏动画值
    private float mAnimTransValus;
    /**
     * Value 1 switches the controls to the fullscreen buttons, makes stopVideo leave fullscreen
     * and makes hideLoading show the enter button; any other value uses the controller bar.
     */
    private int mLiveType;
    /**
     * True while paused; setChildViewSize only resizes the still frame and board when it is set,
     * and detaching resets it.
     */
    private boolean isPause = false;

    private OnVideoListener mListener;

    /**
     * Size bounds set by setChildViewSize; while they are zero, surfaceChanged rejects every
     * nonzero size, so they must be set before the surface reports its size or the board will not
     * follow it.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Surface size as a fraction of the bounds, saved by surfaceChanged; an 800x450 surface within
     * 1000x600 bounds gives 0.8 and 0.75.
     */
    private float mXRatio;
    private float mYRatio;

    private static final double vol = 0.5;


    public Mp4View(Context context) {
        this(context, null);
    }

    public Mp4View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Mp4View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    /**
     * Inflates the layout into this view, wires the child views and listeners, and loads an
     * animated GIF into the loading image through Glide; setPauseState later replaces it with a
     * static pause icon.
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_play_mp4, this, true);
        mRootView = findViewById(R.id.rel_video_play);
        mIvFullscreen = findViewById(R.id.video_fullscreen);
        mIvExitFullscreen = findViewById(R.id.video_exit_fullscreen);
        mIvSuf = findViewById(R.id.suf_img);
        mClose = findViewById(R.id.iv_close);
        mVideoView = findViewById(R.id.suf_mp4);
        mVideoControl = findViewById(R.id.ys_video_control);
        mRLLoading = findViewById(R.id.re_laoding);
        mIvLoading = findViewById(R.id.loadingImageView);

        setBackgroundColor(Color.BLACK);
        mWhiteBoardView = (WhiteBoardView) findViewById(R.id.video_paint);
        // 图片底层可绘制状态
        mWhiteBoardView.setCandraw(true);
        // 图片底层画笔状态
        mWhiteBoardView.setBrushcontrol(false);
        // 图片底层画布样式
        mWhiteBoardView.setWhiteBoardColor(Color.TRANSPARENT);

        mIvFullscreen.setOnClickListener(this);
        mIvExitFullscreen.setOnClickListener(this);
        mClose.setOnClickListener(this);


        // Callbacks are forwarded only when a listener is set, so a reset or close before
        // setVideoListener does nothing beyond the adapter's own behaviour.
        mVideoControl.setVideoControllerListener(new CHVideoController.VideoControllerListenerAdapter() {

            @Override
            public void onReset() {
                super.onReset();
                if (mListener != null) {
                    mListener.resetMaxWindow();
                }
            }

            @Override
            public void onClose() {
                super.onClose();
                if (mListener != null) {
                    mListener.closeWindow();
                }
            }
        });

        Glide.with(this).asGif().load(R.drawable.icon_mp4).into(mIvLoading);

        // Distance in pixels that the fullscreen buttons slide when shown or hidden.
        mAnimTransValus = getResources().getDimension(R.dimen.dp_35);
    }

    public void setCloseVisibility(int visibility) {
        mClose.setVisibility(visibility);
    }

    public void setVideoControllerResetAndCLoseVisibility(int visibility) {
        mVideoControl.setResetAndCLoseVisibility(visibility);
    }

    public void setLiveType(int type) {
        this.mLiveType = type;
    }

    /**
     * shareMediaAttrs must be non-null because its "url" entry is read directly; playback starts
     * immediately through onStart.
     */
    public void setStream(String streamId, Map<String, Object> shareMediaAttrs) {
        mStreamId = streamId;
        this.shareMediaAttrs = shareMediaAttrs;
        mUrl = Tools.objectToString(shareMediaAttrs.get("url"));
        onStart();
    }

    /**
     * Creates and starts the hide timer only once, so later calls do nothing while it exists;
     * setDownTimer restarts it. After 5000 ms the controls hide, with the animation chosen by live
     * type.
     */
    public void startTime() {
        //定时隐藏控件
        if (mDownTimer == null) {
            mDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (mLiveType == 1) {
                        showControllerAnimator(false);
                    } else {
                        videoControlAnimator(false);
                    }
                }
            }.start();
        }
    }

    /**
     * Both directions animate translationY over 300 ms from wherever the bar currently is; showing
     * also restarts the hide timer, giving the bar another five seconds.
     */
    private void videoControlAnimator(boolean isShow) {
        ObjectAnimator animator;
        if (isShow) {
            animator = ObjectAnimator.ofFloat(mVideoControl, "translationY", 0f);
            setDownTimer();
        } else {
            // Slides the controller down by its own height plus 15 px so it leaves the view.
            animator = ObjectAnimator.ofFloat(mVideoControl, "translationY", mVideoControl.getHeight() + 15);
        }
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Restarting works only after startTime has created the timer; before that, shown controls are
     * never hidden automatically.
     */
    public void setDownTimer() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer.start();
        }
    }


    /**
     * Stops remote playback and destroys the board by its fileId-based name; for live type 1 it
     * also leaves fullscreen, which notifies the listener.
     */
    public void stopVideo() {
        CHRoomInterface.getInstance().stopPlayRemoteVideo(mStreamId);

        GardaVexWhiteBoardKit uiKit = GardaVexWhiteBoardKit.getInstance();
        uiKit.destroyWhiteboard("videoDrawBoard_" + fileId);

        if (mLiveType == 1) {
            setFullScreen(false);
        }
    }

    /**
     * Reuses the loading overlay to show a static pause icon in place of the GIF; hideLoading
     * hides it again.
     */
    public void setPauseState() {
        if (mRLLoading != null) {
            mRLLoading.setVisibility(VISIBLE);
        }
        if (mIvLoading != null) {
            mIvLoading.setVisibility(VISIBLE);
            mIvLoading.setImageResource(R.drawable.icon_mp4_pause);
        }
    }

    public void hideLoading() {
        if (mRLLoading != null) {
            mRLLoading.setVisibility(GONE);
        }

        if (mIvLoading != null) {
            mIvLoading.setVisibility(GONE);
        }

        if (mLiveType == 1) {
            mIvFullscreen.setVisibility(VISIBLE);
        }
    }

    /**
     * Makes the controller visible if it was GONE, then hands it the stream id, the attributes and
     * the position pos so it can update its display.
     */
    public void controlMedia(long pos) {
        if (mVideoControl != null) {
            if (mVideoControl.getVisibility() == GONE) {
                mVideoControl.setVisibility(VISIBLE);
            }
        }
        mVideoControl.updateViewState(mStreamId, shareMediaAttrs, pos);
    }


    /**
     * Binds the remote stream to the surface renderer and listens for surface size changes so the
     * drawing board covers exactly the video area. With no stream id nothing is played or hooked,
     * but the hide timer may still start.
     */
    private void onStart() {
        if (mStreamId != null) {
            CHRoomInterface.getInstance().startPlayRemoteVideo(mStreamId, mVideoView, 2, 2);

            mVideoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {

                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Rejects zero sizes and sizes larger than the bounds; with bounds of
                    // 1000x600, an 800x450 surface passes but a 1200x450 surface is ignored.
                    if (height == 0 || width == 0 || width > maxWidth || height > maxHeight) {
                        return;
                    }
                    mXRatio = width * 1f / maxWidth;
                    mYRatio = height * 1f / maxHeight;
                    if (mWhiteBoardView != null) {
                        // Centres the board, gives it the surface size and aspect ratio (800/450 ≈
                        // 1.78), then lets the board recompute its size.
                        RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) mWhiteBoardView.getLayoutParams();
                        parames.addRule(RelativeLayout.CENTER_IN_PARENT);
                        parames.width = width;
                        parames.height = height;
                        mWhiteBoardView.setLayoutParams(parames);
                        mWhiteBoardView.setCanvasRatio(width * 1.0 / height);
                        if (mWhiteBoard != null) mWhiteBoard.refreshWhiteboardSize();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
        }
        // Auto-hide starts only for live type 1 or when the local user's role is 0; without the
        // timer, setDownTimer does nothing and shown controls stay visible.
        if (mLiveType == 1 || CHRoomInterface.getInstance().getMySelf().role == 0) {
            startTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Deletes this board's messages from the room and cancels the timer so it cannot animate
        // views after detach.
        CHRoomInterface.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard_" + fileId, MsgType.__all.name(), null);

        if (mDownTimer != null) {
            mDownTimer.cancel();
        }

        if (mVideoView != null) {
            if (mFrameListener != null) {
                try {
                    // A failure to remove the listener is printed and ignored so the remaining
                    // cleanup still runs.
                    mVideoView.removeFrameListener(mFrameListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clearing the reference makes a late frame callback skip hiding the video view, and
            // makes pauseMedia return early.
            mVideoView = null;
        }

        // The board is destroyed here only if setCurrentDocStatus created one.
        if (mWhiteBoard != null) {
            GardaVexWhiteBoardKit uiKit = GardaVexWhiteBoardKit.getInstance();
            uiKit.destroyWhiteboard("videoDrawBoard_" + fileId);
        }

        isPause = false;
    }

    /**
     * Receives a captured frame off the UI thread and posts the view work to the UI thread, where
     * the frame is shown in mIvSuf and the live surface is hidden, leaving the paused picture on
     * screen.
     */
    EglRenderer.FrameListener mFrameListener = new EglRenderer.FrameListener() {
        @Override
        public void onFrame(final Bitmap bitmap) {
            // The cast requires an Activity context; any other context throws ClassCastException.
            final Activity activity = (Activity) mContext;
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mIvSuf != null) {
                        mIvSuf.setImageBitmap(bitmap);
                    }
                    if (mVideoView != null) {
                        mVideoView.setVisibility(GONE);
                    }
                }
            });
        }
    };


    /**
     * Shows the board and refreshes its size on the UI thread, so callers on any thread can use
     * it.
     */
    public void pubVideoWhiteboard() {
        final Activity activity = (Activity) mContext;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWhiteBoardView != null) {
                    mWhiteBoardView.setVisibility(VISIBLE);
                }
                if (mWhiteBoard != null) mWhiteBoard.refreshWhiteboardSize();
            }
        });
    }

    /**
     * Clears the local strokes and hides the board on the UI thread.
     */
    public void delVideoWhiteboard() {
        final Activity activity = (Activity) mContext;
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWhiteBoard != null)
                    mWhiteBoard.clearLocalPaint();
                if (mWhiteBoardView != null) {
                    mWhiteBoardView.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_fullscreen) {
            setFullScreen(true);
        } else if (id == R.id.video_exit_fullscreen) {
            setFullScreen(false);
        } else if (id == R.id.iv_close) {
            if (mListener != null) {
                mListener.closeWindow();
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * A press toggles or shows the controls and a release calls performClick; the event is still
     * passed on, so the child buttons receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            controllerOfdisplayHiding();
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always stores the new bounds, but resizes the still frame and board only while paused;
     * ratios of 0.8 and 0.75 with new bounds of 1500x900 give 1200x675. While playing,
     * surfaceChanged does the resizing instead.
     */
    public void setChildViewSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        if (!isPause) {
            return;
        }
        int w = (int) (maxWidth * mXRatio);
        int h = (int) (maxHeight * mYRatio);
        // A result of zero means no surface size has been recorded yet, so nothing is resized.
        if (w <= 0 || h <= 0) return;

        if (mIvSuf != null && mIvSuf.getVisibility() == VISIBLE) {
            LayoutParams ivParams = (LayoutParams) mIvSuf.getLayoutParams();
            ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivParams.width = w;
            ivParams.height = h;
            mIvSuf.setLayoutParams(ivParams);
        }

        if (mWhiteBoardView != null) {
            RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) mWhiteBoardView.getLayoutParams();
            parames.addRule(RelativeLayout.CENTER_IN_PARENT);
            parames.width = w;
            parames.height = h;
            mWhiteBoardView.setLayoutParams(parames);
            mWhiteBoardView.setCanvasRatio(w * 1.0 / h);
            if (mWhiteBoard != null) mWhiteBoard.refreshWhiteboardSize();
        }
    }

    /**
     * Removes the injected stream by URL, deletes the board messages, then disables the close icon
     * so it cannot be triggered again.
     */
    public void stopMedia() {
        CHRoomInterface.getInstance().removeInjectStreamUrl(mUrl);
        CHRoomInterface.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard_" + fileId, MsgType.__all.name(), null);
        mClose.setClickable(false);
    }


    /**
     * 根据滑动是否显示控制器
     */
    private void controllerOfdisplayHiding() {
        // A button that is GONE gets shown and a visible one gets hidden, so each press toggles
        // it; the other live types only show the bar here and leave hiding to the timer.
        if (mLiveType == 1) {
            if (mVideoFullScreen) {
                showControllerAnimator(mIvExitFullscreen.getVisibility() == GONE);
            } else {
                showControllerAnimator(mIvFullscreen.getVisibility() == GONE);
            }
        } else {
            videoControlAnimator(true);
        }
    }

    /**
     * 控制栏动画设置
     *
     * @param show 是否显示
     */
    private void showControllerAnimator(boolean show) {
        // In fullscreen the exit button drops in from mAnimTransValus above its place and rises
        // out again; otherwise the enter button rises from below and drops out. Visibility turns
        // VISIBLE when showing starts and GONE when hiding ends, so the button stays visible
        // during both slides.
        if (mVideoFullScreen) {
            if (show) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvExitFullscreen, "translationY", -mAnimTransValus, 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIvExitFullscreen.setVisibility(VISIBLE);
                        mIvExitFullscreen.clearAnimation();
                    }
                });
                animator.start();
                setDownTimer();
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvExitFullscreen, "translationY", 0, -mAnimTransValus);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mIvExitFullscreen.setVisibility(GONE);
                    }
                });
                animator.start();
            }
        } else {
            if (show) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvFullscreen, "translationY", mAnimTransValus, 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIvFullscreen.setVisibility(VISIBLE);
                        mIvFullscreen.clearAnimation();
                    }
                });
                animator.start();
                setDownTimer();
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvFullscreen, "translationY", 0, mAnimTransValus);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mIvFullscreen.setVisibility(GONE);
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * Notifies the listener first, then swaps the two buttons so exactly one of them shows.
     */
    public void setFullScreen(boolean fullScreen) {
        mVideoFullScreen = fullScreen;
        if (mListener != null) {
            mListener.switchFullscreen(fullScreen);
        }

        if (mIvExitFullscreen != null) {
            mIvExitFullscreen.setVisibility(fullScreen ? VISIBLE : GONE);
        }
        if (mIvFullscreen != null) {
            mIvFullscreen.setVisibility(fullScreen ? GONE : VISIBLE);
        }
    }

    /**
     * Width becomes MATCH_PARENT and adjustViewBounds lets the height follow the image's aspect;
     * the size is read in a posted runnable because it is only known after the next layout pass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIvSuf == null) {
            return;
        }

        RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) mIvSuf.getLayoutParams();
        parames.width = LayoutParams.MATCH_PARENT;
        mIvSuf.setLayoutParams(parames);
        mIvSuf.setAdjustViewBounds(true); // 不变形，解决适配
        mIvSuf.post(new Runnable() {
            @Override
            public void run() {
                // The board then takes the still frame's measured size so the drawing stays
                // aligned with it.
                int h = mIvSuf.getHeight();
                int w = mIvSuf.getWidth();
                if (mWhiteBoardView != null) {
                    RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) mWhiteBoardView.getLayoutParams();
                    parames.addRule(RelativeLayout.CENTER_IN_PARENT);
                    parames.width = w;
                    parames.height = h;
                    mWhiteBoardView.setLayoutParams(parames);
                    mWhiteBoardView.setCanvasRatio(w * 1.0 / h);
                    if (mWhiteBoard != null) mWhiteBoard.refreshWhiteboardSize();
                }
            }
        });
    }

    /**
     * The controller is always told the new state. When both views exist, pausing asks the
     * renderer for a frame at full scale, and resuming clears local strokes, detaches the
     * listener, shows the live surface and drops the still bitmap.
     */
    public void pauseMedia(boolean pause) {
        isPause = pause;
        mVideoControl.setPauserState(pause);

        if (mVideoView == null || mIvSuf == null) {
            return;
        }

        if (pause) {
            mVideoView.addFrameListener(mFrameListener, 1.0f);
        } else {
            if (mWhiteBoard != null) mWhiteBoard.clearLocalPaint();
            mVideoView.removeFrameListener(mFrameListener);
            mVideoView.setVisibility(VISIBLE);
            mIvSuf.setImageBitmap(null);
        }
    }

    public void setVideoListener(OnVideoListener listener) {
        this.mListener = listener;
    }


    /**
     * Creates a board bound to mWhiteBoardView under the name "videoDrawBoard_" + fileId and
     * replaces the stored one. A null toolsType keeps the board's default tool, while color and
     * size are always applied.
     */
    public WhiteBoard setCurrentDocStatus(String fileId, ToolsType toolsType, int size, int color) {
        mToolsType = toolsType;
        this.fileId = fileId;
        mWhiteBoard = GardaVexWhiteBoardKit.getInstance().createWhiteBoard((Activity) mContext, mWhiteBoardView, "videoDrawBoard_" + fileId);
        if (toolsType != null) {
            mWhiteBoard.setToolsType(toolsType);
        }
        mWhiteBoard.setToolsColor(color);
        mWhiteBoard.setToolsSize(size);
        return mWhiteBoard;
    }

    /**
     * These setters do nothing until setCurrentDocStatus has created a board.
     */
    public void setToolsType(ToolsType toolsType) {
        if (mWhiteBoard != null) mWhiteBoard.setToolsType(toolsType);
    }

    public void setToolsSize(int size) {
        if (mWhiteBoard != null) mWhiteBoard.setToolsSize(size);
    }

    public void setToolsColor(int color) {
        if (mWhiteBoard != null) mWhiteBoard.setToolsColor(color);
    }


    /**
     * Callbacks for the close icon, fullscreen changes and the controller's reset and close.
     */
    public interface OnVideoListener {
        /**
         * 关闭按钮
         */
        void closeWindow();

        /**
         * 全屏
         *
         * @param fullScreen
         */
        void switchFullscreen(boolean fullScreen);

        /**
         * 重置
         */
        void resetMaxWindow();
    }

}
