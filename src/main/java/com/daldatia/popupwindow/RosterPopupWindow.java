/*
 * Shows one roster popup pinned to the top end of the activity window, with a single shared
 * instance behind getInstance. showRosterPop starts the roster fetch through RoomOperation, builds
 * a fresh window each time and sizes it to the screen height minus 55 dp. The refresh methods then
 * push list and count updates into the roster view, but only while the window is on screen.
 * Closing the window, by dismiss or by an outside touch, cancels the fetch and notifies the
 * registered listener.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import gardavex.bean.RoomUser;

import com.daldatia.R;
import com.daldatia.listener.OnPopWindowListener;
import com.daldatia.manage.RoomOperation;
import com.daldatia.view.barview.CHRosterView;
import com.ralvovo.utils.ScreenUtils;

import java.util.ArrayList;

public class RosterPopupWindow {
    private static RosterPopupWindow instance;
    private Context mContext;
    private CHRosterView mRosterView;
    private OnPopWindowListener mRosterListener;
    private PopupWindow rosterPopupWindow;

    public static synchronized RosterPopupWindow getInstance() {
        if (instance == null) {
            instance = new RosterPopupWindow();
        }
        return instance;
    }

    /**
     * Clears only the static reference; a caller still holding this object keeps its window and
     * listener.
     */
    public void resetInstance(){
        instance = null;
    }

    /**
     * Rebuilds both the content view and the window on every call, so mRosterView always points at
     * the newest window's view. Being focusable and outside-touchable with a background lets an
     * outside touch close it, which runs the dismiss listener below.
     */
    private void initPopupWindow() {
        ViewGroup contenView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pop_roster, null);
        mRosterView = contenView.findViewById(R.id.ls_roster);
        rosterPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rosterPopupWindow.setContentView(contenView);
        rosterPopupWindow.setAnimationStyle(R.style.YSPop_file_animation);
        rosterPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rosterPopupWindow.setOutsideTouchable(true);
        rosterPopupWindow.setTouchable(true);
        rosterPopupWindow.setFocusable(true);
        rosterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal cancels the pending roster request, including the one
                // showRosterPop triggers before reopening.
                RoomOperation.getInstance().cancelGetBigRoomUnmberAndUsers();
                if (mRosterListener != null) {
                    mRosterListener.onPopWindowDiss(2);
                }
            }
        });
    }


    /**
     * 展示名单的弹出框
     */
    public void showRosterPop(Context context) {
        mContext = context;
        // The old window must close first: its dismiss listener cancels the roster request, so
        // closing it after the new request started would cancel that new request instead.
        dismiss();
        RoomOperation.getInstance().getBigRoomUnmberAndUsers(mContext);
        initPopupWindow();
        int[] screenSize = ScreenUtils.getInstance().getScreenSize();
        // Example: on a 1920-pixel-high screen where dp2px(55f) returns 165, the window is 1755
        // pixels high.
        rosterPopupWindow.setHeight(screenSize[1] - ScreenUtils.getInstance().dp2px(55f));
        if (rosterPopupWindow != null && !rosterPopupWindow.isShowing()) {
            // The context passed to showRosterPop must be an Activity, or this cast throws
            // ClassCastException.
            rosterPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                    Gravity.TOP | Gravity.END, 0, 0);
        }

    }

    public void dismiss() {
        if (rosterPopupWindow != null && rosterPopupWindow.isShowing()) {
            rosterPopupWindow.dismiss();
            // Only a showing window is dropped; one already closed by an outside touch stays
            // referenced until the next showRosterPop replaces it.
            rosterPopupWindow = null;
        }
    }

    public boolean isShow() {
        if (rosterPopupWindow != null) {
            return rosterPopupWindow.isShowing();
        }
        return false;
    }

    public void refreshList() {
        // Updates that arrive while the window is hidden are discarded, not queued, so a reopened
        // roster depends on the fresh fetch in showRosterPop.
        if (rosterPopupWindow != null && rosterPopupWindow.isShowing()) {
            if (mRosterView != null) {
                mRosterView.refreshList();
            }
        }
    }

    public void refreshBigRoomList(ArrayList<RoomUser> roomUsers) {
        if (rosterPopupWindow != null && rosterPopupWindow.isShowing()) {
            if (mRosterView != null) {
                mRosterView.refreshBigRoomList(roomUsers);
            }
        }
    }

    public void refreshRosterNum(int onLine,int speak) {
        if (rosterPopupWindow != null && rosterPopupWindow.isShowing()) {
            if (mRosterView != null) {
                mRosterView.refreshRosterNum(onLine,speak);
            }
        }
    }

    public void setOnRosterListener(OnPopWindowListener listener) {
        mRosterListener = listener;
    }
}
