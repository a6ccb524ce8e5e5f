/*
 * Shows a skinned icon that minimizes or restores whiteboard windows when clicked. It is hidden
 * unless the current user has the teacher role and multi-whiteboard mode is on. Both conditions
 * are checked only once, in the constructor, so later changes to either do not alter its
 * visibility.
 */
package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import gardavex.bean.RoomUser;

import com.daldatia.R;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatImageView;

public class CHWindowFolderView extends SkinCompatImageView implements View.OnClickListener {
    public CHWindowFolderView(Context context) {
        this(context, null);
    }

    public CHWindowFolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHWindowFolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view handles its own clicks through onClick below.
        setOnClickListener(this);
        setBackground(SkinCompatResources.getDrawable(context, R.drawable.selector_window_folder));
        if (RoomInfo.getInstance().getMySelfRole() != RoomUser.ROLE_TYPE_TEACHER) {
            setVisibility(GONE);
        }
        if(!RoomControler.isMultiWhiteboard()){
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Hands the minimize-or-restore action to the shared multi-whiteboard manager instance.
        MultiWhiteboardManager.getInstance().minOrResetWindow();
    }
}
