/*
 * An abstract icon-plus-label toolbar button whose subclasses supply the icon, both labels, the
 * setup step and the action for each click. A caller sets the type, peer id, source id and stream
 * id, then calls build. build draws the icon and label, then calls buildFinish so the subclass can
 * sync the initial state through setSwitch. Each click flips isSwitch, redraws the view, runs
 * switchWidget with the new value and then reports the type to the listener. setType must come
 * before build, because the subclasses choose their icon and text from getType().
 */
package com.daldatia.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.listener.OnWidgetClickListener;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * @Description Icon
 */

public abstract class CHWidget extends SkinCompatLinearLayout implements View.OnClickListener {
    /**
     * Codes 1001 to 1009 are handled by CHWidgetSingleIcon's switches, and 2001 to 2009 by
     * CHWidgetSwitchIcon's.
     */
    public static final int TYPE_WIDGET_SINGLE_ANSWER = 1001;            //助教-抢答器
    public static final int TYPE_WIDGET_SINGLE_UPLOAD_CAMERA = 1002;      //助教-照相上传
    public static final int TYPE_WIDGET_SINGLE_UPLOAD_ALBUM = 1003;       //助教-相册上传
    public static final int TYPE_WIDGET_SINGLE_GIFT = 1004;               //单个奖励
    public static final int TYPE_WIDGET_SINGLE_GIFT_ALL = 1005;           //全体奖励
    public static final int TYPE_WIDGET_SINGLE_BACKOUT = 1006;            //助教单个视频位置恢复
    public static final int TYPE_WIDGET_SINGLE_BACKOUT_ALL = 1007;        //所有视频位置恢复

    public static final int TYPE_WIDGET_SINGLE_TIMER = 1008;        //定时器
    public static final int TYPE_WIDGET_SINGLE_CONTEST = 1009;        //抢答

    public static final int TYPE_WIDGET_SWITCH_AUDIO = 2001;             //单个声音开关
    public static final int TYPE_WIDGET_SWITCH_AUDIO_ALL = 2002;         //所有声音开关
    public static final int TYPE_WIDGET_SWITCH_CHAT = 2003;              //单个聊天开关
    public static final int TYPE_WIDGET_SWITCH_CHAT_ALL = 2004;          //所有聊天开关
    public static final int TYPE_WIDGET_SWITCH_VIDEO = 2005;             //视频开关
    public static final int TYPE_WIDGET_SWITCH_DRAW = 2006;              //画笔开关
    public static final int TYPE_WIDGET_SWITCH_STAGE = 2007;             //上下台开关
    public static final int TYPE_WIDGET_SWITCH_FOCUS = 2008;             //聚焦开关
    public static final int TYPE_WIDGET_SWITCH_TRANSFORM = 2009;         //视频镜像

    private ImageView mImageView;
    private TextView mTextView;

    private String mSourceId;
    private String mStreamId;
    private String mPeerId;
    private int mType;
    /**
     * Starts false, and the image's selected state is always set to its inverse by updateView.
     */
    private boolean isSwitch;
    private OnWidgetClickListener mOnYSWidgetClickListener;
    public Context mContext;


    public CHWidget(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_widget, this, true);
        mImageView = findViewById(R.id.ys_widget_iv);
        mTextView = findViewById(R.id.ys_widget_tv);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.BOTTOM);
        setOnClickListener(this);

        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }


    /**
     * 构建
     */
    public void build() {
        // Order matters: the icon and label are set to their defaults first, and buildFinish runs
        // last so any setSwitch it calls overrides them.
        setIcon();//设置图标
        setTextView();//设置文字
        // Passes the ids stored before build, so setPeerId and setSourceId must be called earlier
        // for the subclass to see them.
        buildFinish(mPeerId, mSourceId);//初始化完成
    }

    public void setOnYSWidgetClickListener(OnWidgetClickListener onYSWidgetClickListener) {
        this.mOnYSWidgetClickListener = onYSWidgetClickListener;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setPeerId(String peerId) {
        this.mPeerId = peerId;
    }

    public void setSourceId(String sourceId) {
        this.mSourceId = sourceId;
    }

    public void setStreamId(String streamId) {
        this.mStreamId = streamId;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public String getPeerId() {
        return mPeerId;
    }

    private void setIcon() {
        mImageView.setImageResource(setIconRes());
        // Selected is true here to match the initial isSwitch of false, as updateView would set
        // it.
        mImageView.setSelected(true);
    }

    /**
     * The image state always follows the flag. The label is skipped when either text is null or
     * empty, so CHWidgetSingleIcon, whose switch text is null, keeps the label written by
     * setTextView.
     */
    private void updateView() {
        mImageView.setSelected(!isSwitch);
        if (TextUtils.isEmpty(setSwitchText()) || TextUtils.isEmpty(setText())) {
            return;
        }
        mTextView.setText(isSwitch ? setSwitchText() : setText());
    }

    private void setTextView() {
        mTextView.setText(setText());
    }

    @Override
    public void onClick(View v) {
        // The flag flips first, so switchWidget receives the new state, and the listener hears
        // about it only after the action has been dispatched.
        isSwitch = !isSwitch;
        updateView();
        //处理业务
        switchWidget(isSwitch, mPeerId, mSourceId);
        if (mOnYSWidgetClickListener != null) {
            mOnYSWidgetClickListener.onWidgetClick(mType);
        }
    }

    /**
     * 切换组件，处理该用户对应功能的开关
     *
     * @param peerId   该用户的peerId
     * @param isSwitch 是否开启
     */
    public abstract void switchWidget(boolean isSwitch, String peerId, String sourceId);

    /**
     * A disabled widget is forced to the selected image at 0.3 alpha, while an enabled one uses
     * the inverse of isSwitch again. The label is replaced by the given text and isSwitch is left
     * unchanged.
     */
    public void setWidgetEnabled(boolean enable, String text) {
        mImageView.setSelected(!enable || !isSwitch);
        mImageView.setAlpha(enable ? 1.0f : 0.3f);
        mTextView.setText(text);
        setEnabled(enable);
    }

    /**
     * 设置是否开启
     *
     * @param isSwitch 是否开启
     */
    public void setSwitch(boolean isSwitch) {
        // Updates only the view, without calling switchWidget or the listener, so the displayed
        // state can be synced without sending anything.
        this.isSwitch = isSwitch;
        updateView();
    }

    /**
     * 初始化完成
     */
    public abstract void buildFinish(String peerId, String sourceId);

    /**
     * 获取图标资源
     */
    public abstract int setIconRes();

    /**
     * 获取名称
     */
    public abstract String setText();

    /**
     * 获取打开后名称
     */
    public abstract String setSwitchText();
}
