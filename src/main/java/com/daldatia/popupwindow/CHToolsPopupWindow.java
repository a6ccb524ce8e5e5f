/*
 * Shows a tools popup beside a video view in one of several modes, which CHPopToolsView fills in.
 * Each public show method does nothing if init has not run, the popup is already open, or
 * RoomSession.isClassBegin is false. Otherwise it passes the peer, source and stream ids to the
 * tools view and selects the mode. It then calls the private show, which places the popup using
 * the view's position and the tools view's measured size. On dismiss, the tools listener receives
 * the recorded type.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.daldatia.base.PopupWindowCH;
import com.daldatia.listener.OnPopWindowListener;
import com.daldatia.listener.OnWidgetClickListener;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.CHPopToolsView;
import com.daldatia.view.video.CHVideoView;
import com.ralvovo.utils.ScreenUtils;
import com.ralvovo.utils.ViewUtils;

public class CHToolsPopupWindow {
    private PopupWindowCH mYSPopupWindow;


    private CHPopToolsView mYSPopToolsView;
    private static CHToolsPopupWindow instance;
    private OnPopWindowListener mToolsListener;

    private CHToolsPopupWindow() {
    }

    public synchronized static CHToolsPopupWindow getInstance() {
        if (instance == null) {
            instance = new CHToolsPopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    public void onDissOfPopupWindow() {
        if (mYSPopupWindow != null) {
            mYSPopupWindow.dismiss();
        }
    }

    /**
     * showClassControllerView sets this to 4 and showToolsBoxControllerView sets it to 3. The
     * other show methods leave it unchanged, and the dismiss handler puts it back to -1 after
     * reporting it to a listener.
     */
    private int type = -1;

    public void init(Context context) {
        mYSPopupWindow = new PopupWindowCH(context);
        mYSPopToolsView = new CHPopToolsView(context);
        mYSPopupWindow.initPop(mYSPopToolsView);
        mYSPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mToolsListener != null) {
                    mToolsListener.onPopWindowDiss(type);
                    type = -1;
                }
            }
        });

    }

    public void setListener(OnWidgetClickListener listener) {
        mYSPopToolsView.setOnYSWidgetClickListener(listener);
    }

    public void setToolsWindowListener(OnPopWindowListener onPopWindowListener) {
        mToolsListener = onPopWindowListener;
    }

    public void showTeacherControlStuView(CHVideoView ysVideoView, boolean isVertical, int roomLayoutState) {
        // Every show method shares this guard, so a request made while the popup is open is
        // ignored rather than replacing its content.
        if (mYSPopupWindow == null || mYSPopupWindow.isShowing() || !RoomSession.isClassBegin) {
            return;
        }
        mYSPopToolsView.layout(isVertical, ysVideoView.getPeerId(), ysVideoView.getSourceId(), ysVideoView.getStreamId());
        mYSPopToolsView.showTeacherControlStuView(ysVideoView.isMoved(), roomLayoutState);
        show(ysVideoView, isVertical);
    }

    public void showStuCanControlSelfView(CHVideoView ysVideoView, boolean isVertical) {
        if (mYSPopupWindow == null || mYSPopupWindow.isShowing() || !RoomSession.isClassBegin) {
            return;
        }
        mYSPopToolsView.layout(isVertical, ysVideoView.getPeerId(), ysVideoView.getSourceId(), ysVideoView.getStreamId());
        mYSPopToolsView.showStuCanControlSelfView();
        show(ysVideoView, isVertical);
    }

    public void showStuTransformView(CHVideoView ysVideoView, boolean isVertical) {
        if (mYSPopupWindow == null || mYSPopupWindow.isShowing() || !RoomSession.isClassBegin) {
            return;
        }
        mYSPopToolsView.layout(isVertical, ysVideoView.getPeerId(), ysVideoView.getSourceId(), ysVideoView.getStreamId());
        mYSPopToolsView.showStuTransformView();
        show(ysVideoView, isVertical);
    }

    public void showTeacherControlSelfView(CHVideoView ysVideoView, boolean isVertical, int LayoutState) {
        if (mYSPopupWindow == null || mYSPopupWindow.isShowing() || !RoomSession.isClassBegin) {
            return;
        }
        mYSPopToolsView.layout(isVertical, ysVideoView.getPeerId(), ysVideoView.getSourceId(), ysVideoView.getStreamId());
        mYSPopToolsView.showTeacherControlSelfView(ysVideoView.isMoved(), LayoutState);
        show(ysVideoView, isVertical);
    }

    public void showClassControllerView(CHVideoView ysVideoView, boolean isVertical) {
        if (mYSPopupWindow == null || mYSPopupWindow.isShowing() || !RoomSession.isClassBegin) {
            return;
        }
        type = 4;
        mYSPopToolsView.layout(isVertical, ysVideoView.getPeerId(), ysVideoView.getSourceId(), ysVideoView.getStreamId());
        mYSPopToolsView.showClassControllerView();
        show(ysVideoView, isVertical);
    }

    public void showToolsBoxControllerView(CHVideoView ysVideoView, boolean isVertical, String peerId) {
        if (mYSPopupWindow == null || mYSPopupWindow.isShowing() || !RoomSession.isClassBegin) {
            return;
        }
        type = 3;
        // Unlike the other modes, the peer id comes from the caller instead of the video view.
        mYSPopToolsView.layout(isVertical, peerId, ysVideoView.getSourceId(), ysVideoView.getStreamId());
        mYSPopToolsView.showToolsBoxControllerView();
        show(ysVideoView, isVertical);
    }


    private void show(View view, boolean isVertical) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int xOff = 0, yOff = 0;
        int[] size = ViewUtils.getViewSize(mYSPopToolsView);
        int widthlayout = view.getWidth();
        int heightlayout = view.getHeight();
        // size[0] and size[1] are used as the popup's width and height, and location holds the
        // view's top-left corner in window coordinates.
        if (view instanceof CHVideoView) {
            if (((CHVideoView) view).isVideoScaleToLarge()
                    || ((CHVideoView) view).isSplitScreen()
                    || ((CHVideoView) view).isFreeVideo()) {
                // Scaled, split-screen or free videos get the popup centred over them at absolute
                // window coordinates. Example: a view at (100,50) sized 400x300 with a 200x100
                // popup gives (200,150).
                xOff = location[0] + (widthlayout - size[0]) / 2;
                yOff = location[1] + (heightlayout - size[1]) / 2;
                mYSPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xOff, yOff);
                return;
            }
            // When the popup fits inside the view, vertical mode puts it to the left of the view
            // with its centre level with the view's centre, because the drop-down starts at the
            // view's bottom. Horizontal mode centres it directly below the view.
            if (size[0] < widthlayout && size[1] < heightlayout) {
                xOff = isVertical ? -size[0] : -(size[0] - widthlayout) / 2;
                yOff = isVertical ? -(size[1] + heightlayout) / 2 : 0;
            } else {
                // In vertical mode, when the popup is too big for the view, it goes to the left of
                // the view. It is top-aligned with the view when more screen lies below than
                // above, and bottom-aligned with the view otherwise.
                if (isVertical) {
                    int bottomSub = ScreenUtils.getInstance().getScreenSize()[1] - location[1] - heightlayout;
                    if (bottomSub > location[1]) {
                        xOff = -size[0];
                        yOff = -heightlayout;
                    } else {
                        xOff = -size[0];
                        yOff = -size[1];
                    }

                } else {
                    int rightSub = ScreenUtils.getInstance().getScreenSize()[0] - location[0] - widthlayout;
                    // The popup overhangs each side of the view by half the width difference. With
                    // room on both sides it is centred. With too little room on the left, it moves
                    // to the window's left edge, and with too little on the right, its right edge
                    // lines up with the view's. Example: popup 300, view 100, location[0] 50 gives
                    // an overhang of 100, so xOff is -50. Left space exactly equal to the
                    // overhang, with room on the right, matches no case and leaves xOff at 0.
                    if (location[0] > size[0] / 2 - widthlayout / 2 && rightSub > size[0] / 2 - widthlayout / 2) {
                        xOff = -(size[0] / 2 - widthlayout / 2);
                    } else if (location[0] < size[0] / 2 - widthlayout / 2) {
                        xOff = -location[0];
                    } else if (rightSub < size[0] / 2 - widthlayout / 2) {
                        xOff = -(size[0] - widthlayout);
                    }
                    int bottomSub = ScreenUtils.getInstance().getScreenSize()[1] - location[1] - heightlayout;
                    // With less screen below the view than above it, the popup is flipped to sit
                    // directly above the view.
                    if (bottomSub < location[1]) {
                        yOff = -(size[1] + heightlayout);
                    }
                }

            }
        } else {
            // Views other than CHVideoView get the popup centred horizontally directly below them.
            xOff = -(size[0] - widthlayout) / 2;
        }
        mYSPopupWindow.showAsDropDown(view, xOff, yOff);
    }

    public void dismiss() {
        if (mYSPopupWindow != null && mYSPopToolsView != null) {
            mYSPopupWindow.dismiss();
        }

    }
}
