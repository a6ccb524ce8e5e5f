/*
 * Shows an eraser-size popup with a seek bar from 0 to 100. Its value, clamped to at least 8, sets
 * the radius of a preview dot and is reported to an onToolsListener. The constructor inflates and
 * configures the popup once and shows one of two arrow frames chosen by the direction flag. The
 * show methods only position the popup, doing nothing if it is already on screen, and dismisspop
 * hides it. mProgress is the shared state: the seek bar callbacks write it, and showPopPen reports
 * it again on each call.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.ralvovo.R;
import com.ralvovo.utils.FullScreenTools;

import skin.support.content.res.SkinCompatResources;

public class ToolsEraserPopupWindow {
    private Context mContext;
    private PopupWindow popupWindow;
    private float mPointRadio = 0.6f;
    private ImageView mFrameEraserLeft;
    private ImageView mFrameEraserBottom;
    /**
     * Smallest size ever reported is 8. It starts at 10, so a showPopPen call before any drag
     * reports the size the bar shows.
     */
    private int mProgress = 10;
    public ToolsEraserPopupWindow(Context context, boolean direction) {
        this.mContext = context;
        initview(direction);
    }
    /**
     * Setting a new listener replaces the old one. While it is null, drags still resize the dot
     * but no size is reported.
     */
    public onToolsListener listener;

    public interface onToolsListener {
        void SeekBarSize(int size);
    }
    public void SetonToolsListener(onToolsListener listener) {
        this.listener = listener;
    }
    private void initview(boolean direction) {
        View contextview = LayoutInflater.from(mContext).inflate(R.layout.pop_eraser, null, false);
        final CHPointView pointView = (CHPointView) contextview.findViewById(R.id.point);
        mFrameEraserLeft = (ImageView) contextview.findViewById(R.id.frame_eraser_left);
        mFrameEraserBottom = (ImageView) contextview.findViewById(R.id.frame_eraser_bottom);
        pointView.setColor(SkinCompatResources.getColor(mContext, R.color.unselect_icon_color));
        if (direction) {
            mFrameEraserLeft.setVisibility(View.VISIBLE);
        } else {
            mFrameEraserBottom.setVisibility(View.VISIBLE);
        }
        SeekBar seekBar = (SeekBar) contextview.findViewById(R.id.seek_bar);
        seekBar.setProgress(10);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgress = seekBar.getProgress();
                if (mProgress < 8) mProgress = 8;
                // The radius is the clamped size times 0.6, truncated: progress 3 becomes 8 and
                // gives radius 4, and progress 100 gives radius 60.
                pointView.setRadius((int) (mProgress * mPointRadio));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // The progress is read and clamped again here, so the reported size matches
                    // the dot; a bar at 0 reports 8.
                    mProgress = seekBar.getProgress();
                    if (mProgress < 8) mProgress = 8;
                    listener.SeekBarSize(mProgress);
                }
            }
        });
        // Zero specs mean UNSPECIFIED with no size, so the content takes its natural size; the
        // show methods read that measured size to place the popup.
        contextview.measure(0, 0);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mContext);
        }
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contextview);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }

    public void showPopPen(View v) {
        if (popupWindow != null) {
            mPointRadio = 0.6f;
            int viewWidth = v.getWidth();
            int viewheight = v.getHeight();
            int height = popupWindow.getContentView().getMeasuredHeight();
            if (!popupWindow.isShowing()) {
                // Offsets count from the anchor's bottom-left corner, so the popup starts at the
                // anchor's right edge and is centred on it vertically. An anchor 40 high and a
                // popup 200 high give yoff -120, so the popup reaches 100 above and 100 below the
                // anchor's centre.
                popupWindow.showAsDropDown(v, viewWidth, -height / 2 - viewheight / 2);
            }
            if (listener != null) {
                listener.SeekBarSize(mProgress);
            }
        }
    }

    public void showPopEraserToRight(View v, int parentWidth){
        if (popupWindow != null) {
            // Both arrow frames stay hidden for all later show calls, because nothing in this
            // class makes them visible again.
            mFrameEraserLeft.setVisibility(View.GONE);
            mFrameEraserBottom.setVisibility(View.GONE);
            int viewheight = v.getHeight();
            int height = popupWindow.getContentView().getMeasuredHeight();
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(v, parentWidth, -(height / 2 + viewheight / 2));
            }
        }
    }

    public void showPopPenSmall(View viewParent, View types, boolean isHaiping) {
        if (popupWindow != null) {
            int width = popupWindow.getContentView().getMeasuredWidth();
            int height = popupWindow.getContentView().getMeasuredHeight();
            int[] location = new int[2];
            types.getLocationOnScreen(location);
            // This centres the popup over types with its bottom at the top edge of types. For
            // example, types at x 300 and 60 wide, with a popup 200 wide, gives x = 300 - 100 + 30
            // = 230.
            int x = location[0] - width / 2 + types.getWidth() / 2;
            int y = location[1] - height;
            if (isHaiping) {
                int values = FullScreenTools.getStatusBarHeight(mContext);
                x -= values;
            }
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(viewParent, Gravity.NO_GRAVITY, x, y);
            }
        }
    }

    public void dismisspop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
