/*
 * Shows a toolbox view as a fixed-width popup centred on the activity window and dims the rest of
 * the window while it is open. init creates the popup and the view. show dims the window to 0.4,
 * and the dismiss handler restores full opacity and passes 3 to the tools listener. init must come
 * before setRoomControllerListener, addwidget and show, since they use the objects it creates.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.base.PopupWindowCH;
import com.daldatia.listener.OnPopWindowListener;
import com.daldatia.view.barview.RoomControllerView;
import com.daldatia.view.toolview.CHToolboxView;
import com.ralvovo.utils.ViewUtils;

public class CHToolboxPopupWindow {
    private PopupWindowCH mYSPopupWindow;


    private CHToolboxView mToolboxView;
    private static CHToolboxPopupWindow instance;
    private OnPopWindowListener mToolsListener;
    private Context mContext;

    private CHToolboxPopupWindow() {
    }

    public synchronized static CHToolboxPopupWindow getInstance() {
        if (instance == null) {
            instance = new CHToolboxPopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    /**
     * show later casts this context to Activity, so it must be an Activity.
     */
    public void init(Context context) {
        this.mContext = context;
        mYSPopupWindow = new PopupWindowCH(context);
        mToolboxView = new CHToolboxView(context);
        mYSPopupWindow.initPop(mToolboxView);
        mYSPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.4 dimming applied in show.
                ViewUtils.setPopAlpha(mContext, 1f);
                if (mToolsListener != null)
                    mToolsListener.onPopWindowDiss(3);
            }
        });

    }

    public void setToolsWindowListener(OnPopWindowListener onPopWindowListener) {
        mToolsListener = onPopWindowListener;
    }

    public void setRoomControllerListener(RoomControllerView.OnRoomControllerListener listener) {
        mToolboxView.setRoomControllerListener(listener);

    }

    public void addwidget() {
        mToolboxView.AddView();
    }

    /**
     * The width is set from the 200dp dimension before each showing, and the popup is centred on
     * the window's decor view with no offset.
     */
    public void show() {
        View view = ((Activity) mContext).getWindow().getDecorView();
        int width = (int) mContext.getResources().getDimension(R.dimen.dp_200);
        mYSPopupWindow.setWidth(width);
        mYSPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        ViewUtils.setPopAlpha(mContext, 0.4f);

    }

    public void dismiss() {
        if (mYSPopupWindow != null && mToolboxView != null) {
            mYSPopupWindow.dismiss();
        }

    }
}
