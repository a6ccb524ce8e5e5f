/*
 * A small vertical, centered icon-plus-label view that flips a selected flag on each click, shows
 * one of two labels for that flag and then notifies an optional listener. setText should be called
 * first, because both labels stay null until then. setCanClick blocks click toggling, while
 * setSelect can still change the state from code without notifying the listener.
 */
package com.daldatia.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.ralvovo.utils.ViewUtils;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * @Description 单个Icon
 */

public class CHIconWidget extends SkinCompatLinearLayout implements View.OnClickListener {

    private ImageView mImageView;
    private TextView mTextView;
    public Context mContext;
    private String mSelectText;
    private String mUnSelectText;
    private OnIconWidgetClickListener mListener;
    /**
     * Starts false. It sets both the image's selected state and which of the two labels updateView
     * shows.
     */
    private boolean isSelect ;
    /**
     * When false, onClick returns before toggling, so neither the state nor the listener is
     * touched.
     */
    private boolean canClick = true;

    public CHIconWidget(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_widget, this, true);
        mImageView = findViewById(R.id.ys_widget_iv);
        mTextView = findViewById(R.id.ys_widget_tv);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setIconRes(int res) {
        mImageView.setImageResource(res);
    }

    public void setAlphaIcon(float value) {
        mImageView.setAlpha(value);
    }


    /**
     * Always shows the unselected label, even if isSelect is currently true, until the next
     * updateView call.
     */
    public void setText(String textSelect, String noSelect) {
        this.mSelectText = textSelect;
        this.mUnSelectText = noSelect;
        mTextView.setText(mUnSelectText);
    }

    /**
     * Uses one string for both states, so toggling never changes the visible text.
     */
    public void setText(String text) {
        this.mSelectText = text;
        this.mUnSelectText = text;
        mTextView.setText(mUnSelectText);
    }

    private void updateView() {
        mImageView.setSelected(isSelect);
        mTextView.setText(isSelect ? mSelectText : mUnSelectText);
    }

    @Override
    public void onClick(View v) {
        if (!canClick) {
            return;
        }
        // The flag is flipped before the listener runs, so a listener calling isSelect() already
        // reads the new value.
        isSelect = !isSelect;
        updateView();

        if (mListener != null) {
            mListener.onWidgetClick();
        }
    }

    /**
     * Changes the state from code without firing the listener, and works even when canClick is
     * false.
     */
    public void setSelect(boolean select) {
        isSelect = select;
        updateView();
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelectColor(int color) {
        ViewUtils.setImageTint(mImageView, color);
    }

    public void setListener(OnIconWidgetClickListener listener) {
        this.mListener = listener;
    }

    public interface OnIconWidgetClickListener {
        void onWidgetClick();
    }
}
