/*
 * Shows an image full screen in a dimmed overlay placed over a FrameLayout or RelativeLayout root.
 * The constructor builds the overlay once, show attaches it and loads the image with Glide, and a
 * tap on the overlay detaches it again.
 */
package com.daldatia.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

/**
 * 图片全屏显示控件
 */

public class FullScreenImageView {

    private FrameLayout mRootView;
    private RelativeLayout mRootViewRelative;
    private FrameLayout mFrameLayout;//作为根布局
    private ImageView mImageView;
    private Context mContext;

    public FullScreenImageView(Context context, View rootView) {
        mContext = context;
        // Only one root field is set, and show and hide choose their branch by checking the
        // FrameLayout field.
        if (rootView instanceof FrameLayout) {
            mRootView = (FrameLayout) rootView;
        } else if (rootView instanceof RelativeLayout) {
            mRootViewRelative = (RelativeLayout) rootView;
        }
        mFrameLayout = new FrameLayout(mContext);
        // ARGB colour: black at partial opacity, so the screen behind shows through dimmed.
        mFrameLayout.setBackgroundColor(Color.parseColor("#70000000"));
        mImageView = new ImageView(mContext);
        //拉伸图片填满控件
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setAdjustViewBounds(true);
        mFrameLayout.addView(mImageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        imgParams.gravity = Gravity.CENTER;
        mImageView.setLayoutParams(imgParams);
        // A tap anywhere on the overlay closes it.
        mFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * 全屏显示图片
     *
     * @param imgUrl
     */
    public void show(String imgUrl) {
        if (mRootView != null) {
            // Removing first lets show be called repeatedly, since adding a view that already has
            // a parent throws.
            mRootView.removeView(mFrameLayout);
            mRootView.addView(mFrameLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            mRootViewRelative.removeView(mFrameLayout);
            mRootViewRelative.addView(mFrameLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        // Glide loads asynchronously, so the overlay can appear before the image fills it.
        Glide.with(mContext).asDrawable().load(imgUrl).into(mImageView);
    }

    /**
     * 隐藏全屏显示框
     */
    private void hide() {
        if (mFrameLayout == null) return;
        if (mRootView != null) {
            mRootView.removeView(mFrameLayout);
        } else {
            mRootViewRelative.removeView(mFrameLayout);
        }
    }
}
