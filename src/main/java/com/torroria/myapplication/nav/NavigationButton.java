/*
 * A bottom-navigation tab view that inflates an icon-and-title layout into itself and gets its
 * icon, title and fragment class once through init. It passes its selected state on to both child
 * views. The fragment field is only stored and returned here.
 */
package com.torroria.myapplication.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torroria.R;

/**
 * One tab of the bottom navigation: icon and title, and the fragment class it shows.
 */
public class NavigationButton extends FrameLayout {
    private final ImageView mIconView;
    private final TextView mTitleView;
    private Class<?> mClx;
    /**
     * Null until setFragment is called.
     */
    private Fragment mFragment;

    public NavigationButton(Context context) {
        this(context, null);
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated layout to this FrameLayout, so the findViewById calls
        // below search it.
        LayoutInflater.from(context).inflate(R.layout.layout_nav_item, this, true);
        mIconView = findViewById(R.id.nav_iv_icon);
        mTitleView = findViewById(R.id.nav_tv_title);
    }

    public void init(int resIcon, int resTitle, Class<?> clx) {
        mIconView.setImageResource(resIcon);
        mTitleView.setText(resTitle);
        mClx = clx;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selected state is pushed to the icon and the title explicitly, so state-list drawables
        // and colours on them switch with the tab.
        super.setSelected(selected);
        mIconView.setSelected(selected);
        mTitleView.setSelected(selected);
    }

    public Class<?> getClx() {
        return mClx;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }
}
