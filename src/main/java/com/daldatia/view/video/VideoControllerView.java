/*
 * Provides a transparent overlay above a video. It holds a top bar, a full-screen checkbox, a
 * barrage view, a hand view and an audio animation. A touch down toggles the top bar and
 * full-screen button, and a 5-second CountDownTimer slides them away after creation and after each
 * touch-driven show. Return and full-screen clicks go to an OnVideoControllerListener. A
 * full-screen click is ignored while the timer or luck-draw popup is showing or while
 * RoomSession.isPublishMp4 is set. Barrage text is stored with setmCurrentMessage and then shown
 * by addDanmu.
 */
package com.daldatia.view.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gardavex.bean.RoomUser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.LuckDrawPopupWindow;
import com.daldatia.popupwindow.TimerPopupWindow;
import com.daldatia.view.CHHandView;
import com.daldatia.view.barrage.Barrage;
import com.daldatia.view.barrage.BarrageView;
import com.quabetra.utils.Tools;
import com.ralvovo.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

        public class VideoControllerView extends FrameLayout implements View.OnClickListener {
            private LinearLayout mHomeTopRetuenOrNum;//ll_home_top_retuen_num
            private CheckBox mCbRetuen;//iv_home_return
            private CheckBox mQuanping;//iv_quanping
            private ImageView mBarrage;//iv_barrage
            private BarrageView mBarrageView;
            private CHHandView mHandview;
            private ImageView mIvMp3;//音频动画

            /**
             * Value that the next barrage click passes to openDanmu. Each openDanmu call sets it
             * to the opposite of the state it just applied, so it starts as false and the first
             * click hides the barrage.
             */
            private boolean showDanmu = false; //下次点击是否打开弹幕
            /**
             * Flipped before the listener is told. setFullScreen lets the owner sync it without a
             * callback.
             */
            private boolean isFullScreen = false; //是否全屏展示

            /**
             * Slide distance in pixels, resolved from dp_35 in initData.
             */
            private float mAnimTransValus;
            /**
             * Once setVisibilityIconFull sets it, the show and hide animations skip the
             * full-screen button so it stays gone. Nothing in this class sets it back.
             */
            private boolean mVisibilityIconFull;
            /**
             * Return value of onTouchEvent: true consumes the gesture here, false passes it on to
             * the parents.
             */
            private boolean intercept = true;
            private String mCurrentMessage = null;//当前的消息
            private Context mContext;
            private CountDownTimer mDownTimer;

            public VideoControllerView(Context context) {
                this(context, null);
            }

            public VideoControllerView(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
            }

            /**
             * initView must come first because initData and initListener use the views it finds.
             */
            public VideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
                this.mContext = context;
                initView();
                initData();
                initListener();
            }

            private void initView() {
                LayoutInflater.from(mContext).inflate(R.layout.layout_live_video_controller, this, true);
                mHomeTopRetuenOrNum = (LinearLayout) findViewById(R.id.ll_home_top_retuen_num);
                mCbRetuen = (CheckBox) findViewById(R.id.iv_home_return);
                mQuanping = (CheckBox) findViewById(R.id.iv_quanping);
                mBarrage = (ImageView) findViewById(R.id.iv_barrage);
                mIvMp3 = (ImageView) findViewById(R.id.ys_iv_home_mp3);
                mBarrageView = (BarrageView) findViewById(R.id.barrageView);
                mHandview = (CHHandView) findViewById(R.id.ys_hand_view);

                setBackgroundColor(Color.TRANSPARENT); //透明
                // Replaces any layout params from the parent with full width and content height.
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }

            private void initData() {
                mAnimTransValus = getResources().getDimension(R.dimen.dp_35);
                startTime();

            }

            private void initListener() {
                mCbRetuen.setOnClickListener(this);
                mQuanping.setOnClickListener(this);
                mBarrage.setOnClickListener(this);
                mHandview.bindClick(null);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {

                // Only ACTION_DOWN toggles anything. From VISIBLE it hides; from GONE it shows and
                // restarts the timer; from INVISIBLE it does nothing.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mHomeTopRetuenOrNum.getVisibility() == VISIBLE) {
                            // A touch hide leaves the timer running, and its onFinish then runs
                            // the hide animation again.
                            showController(false);
                        } else if (mHomeTopRetuenOrNum.getVisibility() == GONE) {
                            showController(true);
                            setDownTimer(true);
                        }
                }
                return intercept;
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Defers to the default, so child views such as the buttons get their touches
                // before onTouchEvent sees them.
                return super.onInterceptTouchEvent(ev);

            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_home_return) {
                    if (mOnVideoControllerListener != null) {
                        mOnVideoControllerListener.close();
                    }
                } else if (id == R.id.iv_quanping) {
                    // While any of these conditions holds, the click returns before isFullScreen
                    // is flipped, so state and listener stay in step.
                    if (TimerPopupWindow.getInstance().isShowTimerPopup() || LuckDrawPopupWindow.getInstance().isShwoLuckPopup() || RoomSession.isPublishMp4)
                        return;
                    isFullScreen = !isFullScreen;
                    if (mOnVideoControllerListener != null) {
                        mOnVideoControllerListener.fullScreen(isFullScreen);
                    }
                } else if (id == R.id.iv_barrage) {
                    // A click always keeps the toggle button visible and flips only the barrage
                    // itself.
                    openDanmu(showDanmu, true);
                }
            }

            public void upDate(RoomUser roomUser) {
                if (mHandview != null) {
                    mHandview.upDate(roomUser);
                }
            }

            public void acceptSortResult(JSONObject attrs, int seccess) {
                if (mHandview != null) {
                    mHandview.acceptSortResult(attrs, seccess);
                }
            }

            public void setHandView() {
                if (mHandview != null) {
                    mHandview.setHandView();
                }
            }

            /**
             * Runs once from initData. Later calls do nothing while the timer exists, so
             * setDownTimer is the way to restart it.
             */
            public void startTime() {
                if (mDownTimer == null) {
                    mDownTimer = new CountDownTimer(5 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            showController(false);
                        }
                    }.start();
                }
            }

            /**
             * The first flag sets the barrage state and its icon. The second flag sets only the
             * toggle button's visibility, independently of the barrage.
             */
            public void openDanmu(boolean openDanmu, Boolean isVisible) {
                if (openDanmu) {
                    mBarrage.setImageResource(R.mipmap.icon_open_danmu);
                    mBarrageView.setVisibility(VISIBLE);
                    showDanmu = false;
                } else {
                    mBarrage.setImageResource(R.mipmap.icon_close_danmu);
                    mBarrageView.setVisibility(GONE);
                    showDanmu = true;
                }
                if (isVisible) {
                    mBarrage.setVisibility(VISIBLE);
                } else {
                    mBarrage.setVisibility(GONE);
                }

            }

            public void showController(final boolean isShow) {
                if (isShow) {
                    showControllerAnim();
                } else {
                    hideControllerAnim();
                }
            }

            /**
             * 显示
             */
            private void showControllerAnim() {
                // The view is made VISIBLE at animation start, so it is seen sliding down from
                // -mAnimTransValus to 0.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mHomeTopRetuenOrNum, "translationY", -mAnimTransValus, 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mHomeTopRetuenOrNum.setVisibility(VISIBLE);
                        mHomeTopRetuenOrNum.clearAnimation();
                    }
                });
                animator.start();

                // The full-screen button moves with the top bar unless setVisibilityIconFull has
                // removed it.
                if (!mVisibilityIconFull) {
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(mQuanping, "translationY", -mAnimTransValus, 0);
                    animator1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mQuanping.setVisibility(VISIBLE);
                            mQuanping.clearAnimation();
                        }
                    });
                    animator1.start();
                }
            }

            /**
             * 隐藏
             */
            private void hideControllerAnim() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mHomeTopRetuenOrNum, "translationY", 0, -mAnimTransValus);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // GONE is applied only at the end, so a touch during the hide still sees
                        // VISIBLE and hides again.
                        mHomeTopRetuenOrNum.setVisibility(GONE);
                    }
                });
                animator.start();

                if (!mVisibilityIconFull) {
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(mQuanping, "translationY", 0, -mAnimTransValus);
                    animator1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mQuanping.setVisibility(GONE);
                        }
                    });
                    animator1.start();
                }
            }

            /**
             * Reloads the GIF on every show call, which replaces the drawable that pauseMp3
             * controls.
             */
            public void showMp3(boolean needShowMp3) {
                if (needShowMp3) {
                    mIvMp3.setVisibility(VISIBLE);
                    Glide.with(mContext).asGif().load(R.drawable.icon_mp3).into(mIvMp3);
                } else {
                    mIvMp3.setVisibility(GONE);
                }
            }

            /**
             * Expects the GIF set by showMp3(true). With no drawable, it does nothing.
             */
            public void pauseMp3(boolean isPause) {
                GifDrawable drawable = (GifDrawable) mIvMp3.getDrawable();
                if (drawable != null) {
                    if (isPause) {
                        drawable.stop();
                    } else {
                        drawable.start();
                    }
                }
            }

            public void setDuration(int duration) {
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                Date da = new Date(duration);
                formatter.format(da);
            }

            /**
             * false only cancels the timer; true restarts the full 5 seconds. Neither has any
             * effect before startTime has run.
             */
            public void setDownTimer(boolean isShow) {
                if (mDownTimer != null) {
                    mDownTimer.cancel();
                    if (isShow) {
                        mDownTimer.start();
                    }
                }
            }

            public void addDanmu() {
                // Messages added while the barrage is hidden are dropped rather than queued. The
                // text goes through Tools.getFaceMixed before display.
                if (mBarrageView.getVisibility() == VISIBLE) {
                    mBarrageView.addBarrage(new Barrage(Tools.getFaceMixed(mContext, mCurrentMessage)));
                }

            }

            public String getmCurrentMessage() {
                return mCurrentMessage;
            }

            public void setmCurrentMessage(String mCurrentMessage) {
                this.mCurrentMessage = mCurrentMessage;
            }

            /**
             * Until this is set, return clicks do nothing and full-screen clicks only flip
             * isFullScreen.
             */
            private OnVideoControllerListener mOnVideoControllerListener;

            public boolean isFullScreen() {
                return isFullScreen;
            }

            public void setFullScreen(boolean fullScreen) {
                isFullScreen = fullScreen;
            }

            /**
             * Hides the full-screen button right away and keeps later animations from showing it
             * again.
             */
            public void setVisibilityIconFull() {
                mVisibilityIconFull = true;
                if (mQuanping != null) mQuanping.setVisibility(GONE);
            }

            public void setOnVideoControllerListener(OnVideoControllerListener mOnVideoControllerListener) {
                this.mOnVideoControllerListener = mOnVideoControllerListener;
            }

            /**
             * Clears the pending message and destroys the barrage view.
             */
            public void release() {
                mCurrentMessage = null;
                mBarrageView.destroy();
            }

            public void setIntercept(boolean intercept) {
                this.intercept = intercept;
            }

            /**
             * Receives the return click and each accepted full-screen toggle with its new state.
             */
            public interface OnVideoControllerListener {
                public void close();

                public void fullScreen(boolean isFull);

            }
        }
