/*
 * Lays a full-screen, see-through FrameLayout over the activity content for an optional
 * eye-protection tint, and restores a saved screen brightness each time the activity starts.
 * onStart builds the overlay through initEye, which also caches the content container and the
 * layout params shared by every overlay view. onStop detaches the overlay and any network or
 * reconnect view, so the next onStart can add a fresh overlay without stacking copies. showNetWork
 * shows an animated layout that a five-second CountDownTimer removes, and release cancels that
 * timer on destroy.
 */
package com.daldatia.base;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.utils.VersionUtil;
import com.quabetra.utils.SPUtils;
import com.ralvovo.utils.ScreenUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * True while the reconnect view is not attached; it guards against adding mReconnectView twice
     * and is set back to true wherever that view is removed.
     */
    private boolean isReconnect = true;
    private CountDownTimer mTimer;
    private AnimationDrawable mAnimationDrawable;
    /**
     * The android.R.id.content container; it stays null until initEye runs in onStart, which is
     * why every method that uses it checks for null first.
     */
    private ViewGroup mContent;
    /**
     * Shared by the overlay, network and reconnect views, so each of them fills the whole content
     * area.
     */
    private LayoutParams mParams;
    public View mWindowView;
    private View mNetworkView;//掉线后显示的网络正在连接
    private View mReconnectView;//重连时显示的正在重连

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //解决多余创建Activity 造成的奇怪问题
        if (savedInstanceState != null){
            // finish() does not end onCreate early, so subclass onCreate code after super still
            // runs on this recreated instance.
            CHRoomInterface.getInstance().leaveRoom();
            finish();
        }

        //获取手机屏幕像素
        ScreenUtils.getInstance().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new overlay is built on every start; onStop removes the previous one, so only one is
        // attached at a time.
        initEye();

        boolean isEyeOpenOrClose = (Boolean) SPUtils.get(this, "EyeData", "EyeOpenOrClose", false);
        // Falls back to the current system brightness when nothing has been saved yet.
        int SaveScreen = (int) SPUtils.get(this, "EyeData", "SaveScreen", getScreenBrightness(this));
        if (isEyeOpenOrClose) {
            // Alpha 0x1A out of 0xFF keeps the tint faint enough for the content to show through.
            mWindowView.setBackgroundColor(Color.parseColor("#1AFFECB2"));
        }
        // Applied on every start, whether or not the eye mode is on.
        setBrightness(this, SaveScreen);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mContent != null) {
            mContent.setClickable(true);
            mContent.removeView(mWindowView);
            if (mNetworkView != null){
                mContent.removeView(mNetworkView);
            }
            if (mReconnectView != null){
                mContent.removeView(mReconnectView);
                // Dropping the view makes the next ShowOrHideReconnect inflate a fresh one, and
                // the reset flag lets it be added again.
                mReconnectView = null;
                isReconnect = true;
            }
        }
    }

    @Override
    public AppCompatDelegate getDelegate() {
        return SkinAppCompatDelegateImpl.get(this, this);
    }
    /**
     * 固定系统字体大小
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Forcing fontScale to 1 makes sp-sized text ignore the user's system font size; the
        // update runs only when the scale differs from 1.
        if (res != null && res.getConfiguration().fontScale != 1) {
            Configuration config1 = res.getConfiguration();
            config1.fontScale = 1;
            res.updateConfiguration(config1, res.getDisplayMetrics());
        }
        return res;
    }

    protected void initEye() {
        mContent =  this.findViewById(android.R.id.content);
        mWindowView = new FrameLayout(this);
        mWindowView.setBackgroundColor(Color.TRANSPARENT);

        mParams = new LayoutParams();
        mParams.flags = LayoutParams.FLAG_NOT_TOUCHABLE
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mParams.width = LayoutParams.MATCH_PARENT;
        mParams.height = LayoutParams.MATCH_PARENT;

        // Added after the layout set by setContentView, so it draws on top; as a plain FrameLayout
        // it does not consume touches, which reach the views beneath.
        mContent.addView(mWindowView, mParams);
    }

    /**
     * 展示无网络时界面
     */
    public void showNetWork() {
        // Removes any earlier network view and stops its timer and animation, so repeated calls
        // leave one view and one timer.
        if (mContent != null && mNetworkView != null) {
            mContent.removeView(mNetworkView);
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        mNetworkView = getLayoutInflater().inflate(R.layout.layout_network, null, false);
        ImageView ivNetwork = mNetworkView.findViewById(R.id.iv_network);
        if (mContent != null) {
            mContent.addView(mNetworkView, mParams);
            // The iv_network background must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            mAnimationDrawable = (AnimationDrawable) ivNetwork.getBackground();
            if (!mAnimationDrawable.isRunning()){
                mAnimationDrawable.start();
                startTime();
            }
        }
    }

    /**
     * 展示重连界面
     */
    public void ShowOrHideReconnect(boolean status) {
        // Inflated lazily; with status true it is added only while isReconnect is true, and with
        // status false it is removed and discarded.
        if (mReconnectView == null){
            mReconnectView = getLayoutInflater().inflate(R.layout.layout_reconnect, null, false);
        }
        if (mContent != null && mReconnectView != null) {
            if (status) {
                if (isReconnect) {
                    mContent.addView(mReconnectView, mParams);
                    isReconnect = false;
                }
            } else {
                mContent.removeView(mReconnectView);
                mReconnectView = null;
                isReconnect = true;
            }
        }
    }

    /**
     * 获取屏幕亮度
     */
    public int getScreenBrightness(Context context) {
        // Returned unchanged when the system setting can't be read.
        int nowBrightnessValue = 40;
        ContentResolver resolver = context.getContentResolver();
        try {
            nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 设置屏幕亮度
     */
    public void setBrightness(Activity activity, int brightness) {
        LayoutParams lp = activity.getWindow().getAttributes();
        // Maps a 0–255 level onto the window's 0–1 scale; for example, 128 gives about 0.502.
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 设置沉浸式状态栏
     */
    public void setTitleBar() {
        // KitKat only gets a translucent status bar; Lollipop and later lay the content out behind
        // a transparent status bar.
        if (VersionUtil.hasKitKat() && !VersionUtil.hasLollipop()) {
            getWindow().addFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (VersionUtil.hasLollipop()) {
            Window window = getWindow();
            // 清除透明状态栏、透明导航栏
            window.clearFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 设置状态栏颜色透明
            window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    public void startTime(){
        // Runs 5000 ms with 1000 ms ticks; the ticks do nothing, and only onFinish acts.
        mTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (mAnimationDrawable != null){
                    mAnimationDrawable.stop();
                }
                if (mContent != null){
                    // Hides the network notice five seconds after it was shown, once the animation
                    // has been stopped.
                    mContent.removeView(mNetworkView);
                }
            }
        };
        mTimer.start();
    }

    public void release(){
        // Cancelling stops a pending onFinish from touching views after the activity is destroyed.
        if (mTimer != null){
            mTimer.cancel();
        }
    }
}
