/*
 * Popup menu with camera and album entries, kept as one shared instance. init builds the popup
 * from a context, setListener picks who hears the choice, and show and dismiss act only on a popup
 * that init has built. Each choice closes the menu and passes TYPE_BLACKBOARD to the listener.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralvovo.R;
import com.ralvovo.listener.UploadPhotoListener;

/**
 * The blackboard's upload menu: take a photo or pick one from the album, for the blackboard
 * (photo type 103).
 */
public class CHBlackboardUploadPop {
    /** The photo type of a blackboard image. */
    public static final int TYPE_BLACKBOARD = 103;
    /**
     * One instance for the whole process, so its listener and popup are shared by every caller;
     * the last setListener and the last init win.
     */
    private static CHBlackboardUploadPop instance;
    private PopupWindow mPopupWindow;
    private UploadPhotoListener mListener;

    public static synchronized CHBlackboardUploadPop getInstance() {
        if (instance == null) {
            instance = new CHBlackboardUploadPop();
        }
        return instance;
    }

    public void setListener(UploadPhotoListener listener) {
        mListener = listener;
    }

    /**
     * Must run before show, which otherwise does nothing; calling it again replaces the popup with
     * one built from the new context.
     */
    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_blackboard_upload, null, false);
        view.findViewById(R.id.tv_bb_upload_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.cameraClickListener(TYPE_BLACKBOARD);
                }
            }
        });
        view.findViewById(R.id.tv_bb_upload_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.photoClickListener(TYPE_BLACKBOARD);
                }
            }
        });
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside touch and focus lets a touch outside the
        // menu or the back key close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    /** Shows the menu under the anchor. */
    public void show(View anchor) {
        // Showing a menu that is already open does nothing, and dismiss skips a closed one.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
