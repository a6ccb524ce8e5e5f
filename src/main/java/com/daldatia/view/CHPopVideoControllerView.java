/*
 * Shows a vertical column of three tinted icons for choosing whose video pops out: none, only the
 * teacher, or all users. Clicking an icon tints it with the selected color and the other two with
 * the normal color. The click then passes the matching TYPE_POP_VIDEO constant to the listener, if
 * one is set. The teacher icon starts highlighted, and reset returns to that state without calling
 * the listener.
 */
package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldatia.R;
import com.ralvovo.utils.ViewUtils;

import skin.support.content.res.SkinCompatResources;

public class CHPopVideoControllerView extends LinearLayout {
    private Context mContext;
    private ImageView mHideIcon;
    private ImageView mTeacherIcon;
    private ImageView mAllUsersIcon;
    /**
     * Values handed to the listener: 0 for the hide icon, 1 for the teacher icon, 2 for the
     * all-users icon.
     */
    public static final int TYPE_POP_VIDEO_NONE = 0;
    public static final int TYPE_POP_VIDEO_ONLY_TEACHER = 1;
    public static final int TYPE_POP_VIDEO_ALL_USER = 2;
    /**
     * May stay null; each click handler checks it before calling.
     */
    private OnPopVideoControllerListener mListener;

    public CHPopVideoControllerView(Context context) {
        this(context, null);
    }

    public CHPopVideoControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHPopVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Adds the icons top to bottom as hide, teacher, all. Each click handler sets all three tints
     * itself, so exactly one icon is highlighted after any click.
     */
    private void initView() {
        setBackground(SkinCompatResources.getDrawable(mContext,R.drawable.shape_pop_video_controller_bg));
        setOrientation(LinearLayout.VERTICAL);
        int padding2 = (int) mContext.getResources().getDimension(R.dimen.dp_5);
        int padding1 = (int) mContext.getResources().getDimension(R.dimen.dp_20);

        mHideIcon = new ImageView(mContext);
        setImageResource(mHideIcon, R.mipmap.ch_pop_video_hide);
        mHideIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(mHideIcon, true);
                selectView(mTeacherIcon, false);
                selectView(mAllUsersIcon, false);
                if (mListener != null) {
                    mListener.selectPopVideoType(TYPE_POP_VIDEO_NONE);
                }
            }
        });
        addView(mHideIcon);
        // Each icon gets dp_5 on the sides and dp_20 above and below, the same for all three.
        mHideIcon.setPadding(padding2, padding1, padding2, padding1);

        mTeacherIcon = new ImageView(mContext);
        setImageResource(mTeacherIcon, R.mipmap.ch_pop_video_admin);
        mTeacherIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(mHideIcon, false);
                selectView(mTeacherIcon, true);
                selectView(mAllUsersIcon, false);
                if (mListener != null) {
                    mListener.selectPopVideoType(TYPE_POP_VIDEO_ONLY_TEACHER);
                }
            }
        });
        addView(mTeacherIcon);
        mTeacherIcon.setPadding(padding2, padding1, padding2, padding1);

        mAllUsersIcon = new ImageView(mContext);
        setImageResource(mAllUsersIcon, R.mipmap.ch_pop_video_all);
        mAllUsersIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectView(mHideIcon, false);
                selectView(mTeacherIcon, false);
                selectView(mAllUsersIcon, true);
                if (mListener != null) {
                    mListener.selectPopVideoType(TYPE_POP_VIDEO_ALL_USER);
                }
            }
        });
        addView(mAllUsersIcon);
        mAllUsersIcon.setPadding(padding2, padding1, padding2, padding1);

        //默认教师可见
        selectView(mTeacherIcon, true);
    }

    /**
     * Sets the drawable and applies the normal tint, so every icon starts unselected until
     * initView highlights the teacher icon.
     */
    private void setImageResource(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
        int normal = SkinCompatResources.getColor(mContext, R.color.ch_color3);
        ViewUtils.setImageTint(imageView, normal);
    }

    /**
     * Both colors are read from the skin resources on each call, so a skin change takes effect at
     * the next selection.
     */
    private void selectView(ImageView imageView, boolean isS) {
        int colorS = SkinCompatResources.getColor(mContext, R.color.ch_color4);
        int normal = SkinCompatResources.getColor(mContext, R.color.ch_color3);
        ViewUtils.setImageTint(imageView, isS ? colorS : normal);
    }

    /**
     * Restores the default teacher highlight; the listener is not told, so any matching type
     * change is up to the caller.
     */
    public void reset() {
        selectView(mHideIcon, false);
        selectView(mTeacherIcon, true);
        selectView(mAllUsersIcon, false);
    }

    /**
     * Receives a TYPE_POP_VIDEO value on every icon click, even when that icon is already
     * highlighted.
     */
    public interface OnPopVideoControllerListener {
        void selectPopVideoType(int type);
    }

    public void setPopVideoLayoutListener(OnPopVideoControllerListener listener) {
        mListener = listener;
    }
}
