/*
 * The constructor inflates lay_title_bar into this view and keeps its left icon, title and right
 * icon. Setters change text, icons and click listeners on those views. A resource id of 0 clears
 * the title or hides an icon instead of being loaded.
 */
package com.torroria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroria.R;

/**
 * A screen's title bar: back icon on the left, title, an optional icon on the right.
 */
public class TitleBar extends FrameLayout {
    private final ImageView mLeftIcon;
    private final TextView mTitle;
    private final ImageView mRightIcon;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views become children of this FrameLayout. That is
        // why the findViewById calls below, which must come after it, can find them.
        LayoutInflater.from(context).inflate(R.layout.lay_title_bar, this, true);
        mLeftIcon = findViewById(R.id.nav_left_icon);
        mTitle = findViewById(R.id.nav_title);
        mRightIcon = findViewById(R.id.nav_right_icon);
    }

    /** 0 leaves the title empty. */
    public void setTitle(int titleRes) {
        // 0 is never a valid resource id. setText(int) with it would fail to find the string, so 0
        // is turned into an empty title instead.
        if (titleRes == 0) {
            mTitle.setText("");
        } else {
            mTitle.setText(titleRes);
        }
    }

    /** 0 hides the icon. */
    public void setLeftIcon(int iconRes) {
        setIcon(mLeftIcon, iconRes);
    }

    /** 0 hides the icon. */
    public void setRightIcon(int iconRes) {
        setIcon(mRightIcon, iconRes);
    }

    public void setLeftIconOnClickListener(View.OnClickListener listener) {
        mLeftIcon.setOnClickListener(listener);
    }

    public void setRightIconOnClickListener(View.OnClickListener listener) {
        mRightIcon.setOnClickListener(listener);
    }

    private static void setIcon(ImageView view, int iconRes) {
        if (iconRes == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(iconRes);
            // VISIBLE is set again because an earlier call with 0 may have hidden the icon.
            view.setVisibility(View.VISIBLE);
        }
    }
}
