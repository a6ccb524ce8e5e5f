/*
 * Shows the playback controls for a video stream played by URL: a loading or pause indicator, a
 * seek bar, the file name, an elapsed/total time label, and play/pause and close buttons.
 * setStreamData supplies the URL, duration and position that the seek, pause and remove calls to
 * CHRoomInterface later use. Before the first call with a non-null map, those calls get a null
 * URL. The control bar and close button slide in and out together. A single 5-second
 * CountDownTimer hides them after creation and after each show. Users with the student role never
 * see either part.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.bumptech.glide.Glide;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.daldatia.R;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.WBSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import skin.support.widget.SkinCompatFrameLayout;

        /**
         * 外部插流后创建的view
         */
        public class CHVideoController extends SkinCompatFrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

            private ImageView mIvClose;
            private RelativeLayout mRlControl;
            private ImageView mIvLoading;//播放loading
            private SeekBar mSeekBar;//进度条
            private TextView mTvName;//视频名字
            private TextView mTvTime;//视频时间
            private ImageView mIvPlay;//播放暂停
            /**
             * True from the start of a show animation until the end of a hide animation; it starts
             * false, and showControllerView toggles on it.
             */
            private boolean isShowControl;//是否展示控制面板
            private CountDownTimer mDownTimer;//5s定时
            /**
             * Set by a user drag on the seek bar and cleared on release. Programmatic setProgress calls never set
             * it, so only a drag can lead to a seek.
             */
            private boolean isFromUser = false;
            /**
             * Last seek bar value reported during a user drag, in the bar's 0..max range; it is
             * read only when the drag is released.
             */
            private int mProgress = 0;
            /**
             * Last map given to setStreamData; drag release reads "duration" from it again, and a
             * null map means a drag never seeks.
             */
            private Map<String, Object> mStreamAttributeAttrs;
            private String mUrl;
            /**
             * Mirrors the last pauseVideo call; onClick only reads it and sends its negation to
             * the room.
             */
            private boolean isPause = false;
            /**
             * Seek bar percentage computed in setStreamData; 100 means the reported position has
             * reached the duration.
             */
            private int mCurTime;

            public CHVideoController(Context context) {
                this(context, null);
            }

            public CHVideoController(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
            }

            public CHVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
                LayoutInflater.from(context).inflate(R.layout.layout_video_controller_ch, this, true);
                //控件
                mIvClose = (ImageView) findViewById(R.id.class_iv_close);
                mRlControl = (RelativeLayout) findViewById(R.id.class_rl_control);
                mIvLoading = (ImageView) findViewById(R.id.video_loading);
                mSeekBar = (SeekBar) findViewById(R.id.ch_video_progress);
                mTvName = (TextView) findViewById(R.id.ch_video_name);
                mTvTime = (TextView) findViewById(R.id.ch_video_time);
                mIvPlay = (ImageView) findViewById(R.id.ch_iv_play);

                Glide.with(this).asGif().load(R.drawable.icon_mp4).into(mIvLoading);
                //监听
                mSeekBar.setOnSeekBarChangeListener(this);
                mIvPlay.setOnClickListener(this);
                mIvClose.setOnClickListener(this);

                // The timer below still runs for students and still animates the hidden views.
                if (RoomInfo.getInstance().getMySelfRole() == RoomUser.ROLE_TYPE_STUDENT) {
                    mIvClose.setVisibility(GONE);
                    mRlControl.setVisibility(GONE);
                }
                //5s定时隐藏
                startTime();
            }

            /**
             * 暂停状态
             */
            public void setPauseState() {
                if (mIvLoading != null) {
                    mIvLoading.setVisibility(VISIBLE);
                    // the loading GIF, still on its way, would cover the pause sign
                    Glide.with(this).clear(mIvLoading);
                    mIvLoading.setImageResource(R.drawable.icon_mp4_pause);
                }
            }

            /**
             * 隐藏loading
             */
            public void hideLaoding() {
                if (mIvLoading != null) {
                    mIvLoading.setVisibility(GONE);
                }
            }


            /**
             * Cancel followed by start restarts the full 5-second window. It does nothing until
             * startTime has created the timer.
             */
            public void setDownTimer() {
                if (mDownTimer != null) {
                    mDownTimer.cancel();
                    mDownTimer.start();
                }
            }

            /**
             * Creates and starts the timer only on the first call; later calls do nothing, so
             * setDownTimer is the way to restart it. onTick is empty, so only onFinish has any
             * effect.
             */
            public void startTime() {
                if (mDownTimer == null) {
                    mDownTimer = new CountDownTimer(5 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            showControllerAnimator(false);
                        }
                    }.start();
                }
            }

            /**
             * 控制面板
             */
            public void showControllerView() {
                showControllerAnimator(!isShowControl);
            }

            /**
             * The bar slides down and the close button slides up, each by its own height plus 30
             * px, over 300 ms. For example, a 120 px bar moves between translationY 150 and 0.
             * Heights are read at call time, so before layout the offset is just 30.
             */
            private void showControllerAnimator(boolean isShow) {
                ObjectAnimator time1 = null;
                ObjectAnimator time2 = null;
                if (isShow) {
                    time1 = ObjectAnimator.ofFloat(mRlControl, "translationY", mRlControl.getHeight() + 30, 0);
                    time2 = ObjectAnimator.ofFloat(mIvClose, "translationY", -(mIvClose.getHeight() + 30), 0);
                    time1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The flag is set at the start, so a tap during the show animation
                            // already starts a hide.
                            isShowControl = true;
                        }
                    });
                    //状态展示的时候才设置
                    setDownTimer();
                } else {
                    time1 = ObjectAnimator.ofFloat(mRlControl, "translationY", 0, mRlControl.getHeight() + 30);
                    time2 = ObjectAnimator.ofFloat(mIvClose, "translationY", 0, -(mIvClose.getHeight() + 30));
                    time1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The flag clears only when the hide finishes, so a tap during the
                            // hide animation starts another hide rather than a show.
                            isShowControl = false;
                        }
                    });
                }
                time1.setDuration(300);
                time1.start();
                time2.setDuration(300);
                time2.start();
            }

            public void setStreamData(Map<String, Object> streamAttributeAttrs, long pos) {
                this.mStreamAttributeAttrs = streamAttributeAttrs;
                // A null map is stored as null and leaves the name, time and bar unchanged.
                if (mStreamAttributeAttrs == null) return;
                mUrl = Tools.objectToString(streamAttributeAttrs.get("url"));
                int duration = Tools.objectToInt(streamAttributeAttrs.get("duration"));
                //进度
                if (mSeekBar != null && duration != 0) {
                    // Assumes a seek bar max of 100. For example, pos 30000 with duration 120000
                    // gives 25. A zero duration skips this step, so the bar keeps its last value.
                    mCurTime = (int) ((pos / (double) duration) * 100);
                    mSeekBar.setProgress(mCurTime);
                }
                //时间
                if (mTvTime != null) {
                    // pos and duration are treated as milliseconds and formatted in UTC, so the
                    // device offset does not shift them: 75000 shows as "01:15". Minutes wrap
                    // every hour, so 3725000 shows as "02:05".
                    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date curDate = new Date(pos);
                    Date daDate = new Date(duration);
                    String strcur = formatter.format(curDate);
                    String strda = formatter.format(daDate);
                    mTvTime.setText(String.format("%s / %s", strcur, strda));
                }
                //名字
                String filename = Tools.objectToString(streamAttributeAttrs.get("filename"));
                if (mTvName != null) {
                    mTvName.setText(filename);
                }

            }

            /**
             * Updates only the stored state and the button icon; it sends nothing to the room.
             */
            public void pauseVideo(boolean isPause) {
                this.isPause = isPause;
                if (mIvPlay != null) {
                    if (!isPause) {
                        mIvPlay.setImageResource(R.mipmap.icon_play_file);
                    } else {
                        mIvPlay.setImageResource(R.mipmap.icon_pause_file);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.ch_iv_play) {
                    //暂停操作
                    if (isPause) {
                        //先判断当前是否关闭播放器
                        if (MultiWhiteboardManager.getInstance().isNotCloseVideoPlayer()) {
                            //播放结束时从头开始
                            if (mCurTime == 100) {
                                // When resuming with the player still open and playback at 100%,
                                // it first seeks to 0, so the resume starts from the beginning.
                                CHRoomInterface.getInstance().seekInjectStreamUrl(mUrl, 0);
                            }
                        }
                    }
                    // Sends the opposite of the stored state: paused resumes and playing pauses.
                    // isPause itself changes only through a later pauseVideo call.
                    CHRoomInterface.getInstance().pauseInjectStreamUrl(mUrl, !isPause);
                    //上课状态
                    if (isPause) {
                        //恢复
                        if (WBSession.isClassBegin) {
                            // During class, a resume deletes the shared VideoWhiteboard message
                            // and a pause publishes it; outside class, neither call is made.
                            GardaVexRoomManage.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", MsgType.__all.name(), null);
                        }
                    } else {
                        if (WBSession.isClassBegin) {
                            GardaVexRoomManage.getInstance().pubMsg("VideoWhiteboard", "VideoWhiteboard", MsgType.__all.name(), "", true, "ClassBegin", null);
                        }
                    }
                } else if (id == R.id.class_iv_close) {
                    //结束插流
                    CHRoomInterface.getInstance().removeInjectStreamUrl(mUrl);
                    // Closing removes the stream and deletes the message whether or not class has
                    // begun.
                    CHRoomInterface.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", MsgType.__all.name(), null);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from setStreamData reports fromUser false, so only drags are
                // recorded here.
                if (fromUser) {
                    isFromUser = true;
                    this.mProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isFromUser) {
                    isFromUser = false;
                    if (mStreamAttributeAttrs != null) {
                        int duration = Tools.objectToInt(mStreamAttributeAttrs.get("duration"));
                        // The release position is scaled into the stream's duration. For example,
                        // mProgress 40, max 100 and duration 120000 seek to 48000.
                        double v = (double) mProgress / seekBar.getMax() * duration;
                        //进度
                        CHRoomInterface.getInstance().seekInjectStreamUrl(mUrl, (long) v);
                    }
                }
            }
        }
