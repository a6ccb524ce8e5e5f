/*
 * Overlays a video with a loading or pause indicator and a pair of fullscreen toggle buttons that
 * slide in and out. Clicking a toggle calls setFullScreen, which records the mode, notifies the
 * OnCHVideoListener and swaps which button is visible. showControllerView toggles the button that
 * matches the current mode: a hidden button slides in and restarts a five-second countdown, and a
 * visible one slides out. The countdown is created and started once in the constructor by
 * startTime; when it finishes, the current button slides out, and setDownTimer only restarts that
 * existing timer.
 */
package com.daldatia.view.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daldatia.R;
import com.daldatia.listener.OnCHVideoListener;
import com.ralvovo.utils.ScreenUtils;

public class CHFullScreenVideoController extends FrameLayout implements View.OnClickListener {

    private ImageView mIvLoading;
    private ImageView mIvFullscreen;
    private ImageView mIvExitFullscreen;
    private OnCHVideoListener mListener;
    /**
     * Chooses which button showControllerView and the animator act on; only setFullScreen changes
     * it.
     */
    private boolean mFullScreen;
    /**
     * Slide distance in pixels; the enter button slides up from below its resting place, and the
     * exit button slides down from above it.
     */
    private float mAnimTransValues;

    /**
     * The one shared countdown, null until startTime creates it.
     */
    private CountDownTimer mDownTimer;

    public CHFullScreenVideoController(Context context) {
        this(context, null);
    }

    public CHFullScreenVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHFullScreenVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_fullscreen_video_controller_ch, this, true);
        mIvLoading = this.findViewById(R.id.video_loading);
        mIvFullscreen = this.findViewById(R.id.video_fullscreen);
        mIvExitFullscreen = this.findViewById(R.id.video_exit_fullscreen);

        mIvFullscreen.setOnClickListener(this);
        mIvExitFullscreen.setOnClickListener(this);

        // Plays the animated loading gif; onResourceReady returns isPause, so if a pause was set
        // before the gif finished loading, Glide treats the result as handled and does not put the
        // gif in the view, leaving the pause image showing.
        Glide.with(this).asGif().load(R.drawable.icon_mp4).addListener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide run its normal failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                return isPause;
            }
        }).into(mIvLoading);
        mAnimTransValues = getResources().getDimension(R.dimen.dp_35);
        // The countdown starts at once, so the button slides out five seconds after construction
        // unless showControllerView restarts it.
        startTime();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_fullscreen) {
            setFullScreen(true);
        } else if (id == R.id.video_exit_fullscreen) {
            setFullScreen(false);
        }
    }

    /**
     * Set by setPauseState and cleared by hideLaoding; the gif load listener reads it to decide
     * whether to keep the pause image.
     */
    private boolean isPause;

    public void setPauseState() {
        if (mIvLoading != null) {
            isPause = true;
            mIvLoading.setVisibility(VISIBLE);
            mIvLoading.setImageResource(R.drawable.icon_mp4_pause);
        }
    }

    public void hideLaoding() {
        if (mIvLoading != null) {
            isPause = false;
            mIvLoading.setVisibility(GONE);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        mFullScreen = isFullScreen;
        // The listener is told before the buttons swap, and it is called even when the mode does
        // not change.
        if (mListener != null) {
            mListener.switchFullscreen(isFullScreen);
        }

        if (mIvExitFullscreen != null) {
            mIvExitFullscreen.setVisibility(isFullScreen ? VISIBLE : GONE);
        }

        if (mIvFullscreen != null) {
            mIvFullscreen.setVisibility(isFullScreen ? GONE : VISIBLE);
        }
    }

    public void showControllerView() {
        if (mFullScreen) {
            // The direction comes from visibility: GONE means slide in, otherwise slide out, so
            // repeated calls alternate. Example: not fullscreen with the enter button GONE gives
            // show=true, so it slides from +35dp to 0 and the countdown restarts.
            showControllerAnimator(mIvExitFullscreen.getVisibility() == View.GONE);
        } else {
            showControllerAnimator(mIvFullscreen.getVisibility() == View.GONE);
        }
    }

    private void showControllerAnimator(boolean show) {
        if (mFullScreen) {
            if (show) {
                // It becomes visible at animation start so the slide from above can be seen.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvExitFullscreen, "translationY", -mAnimTransValues, 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIvExitFullscreen.setVisibility(View.VISIBLE);
                        mIvExitFullscreen.clearAnimation();
                    }
                });
                animator.start();
                // Only the showing branch restarts the countdown; hiding leaves the timer as it
                // is.
                setDownTimer();
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvExitFullscreen, "translationY", 0, -mAnimTransValues);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Visibility turns GONE only after the slide ends, and that state is what
                        // showControllerView reads the next time.
                        mIvExitFullscreen.setVisibility(View.GONE);
                    }
                });
                animator.start();
            }
        } else {
            if (show) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvFullscreen, "translationY", mAnimTransValues, 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIvFullscreen.setVisibility(View.VISIBLE);
                        mIvFullscreen.clearAnimation();
                    }
                });
                animator.start();
                setDownTimer();
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mIvFullscreen, "translationY", 0, mAnimTransValues);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mIvFullscreen.setVisibility(View.GONE);
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * Calling cancel and then start restarts the full five seconds; it does nothing if startTime
     * has not yet created the timer.
     */
    public void setDownTimer() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer.start();
        }
    }

    public void startTime() {
        if (mDownTimer == null) {
            // A five-second countdown with one-second ticks that do nothing; only onFinish has an
            // effect.
            mDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Hides the button that matches the mode at the moment the timer ends.
                    showControllerAnimator(false);
                }
            }.start();
        }
    }

    public void setListener(OnCHVideoListener listener) {
        this.mListener = listener;
    }
}
