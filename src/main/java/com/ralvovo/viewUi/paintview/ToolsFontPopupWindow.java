/*
 * Shows a font popup with a colour selector and a size seek bar from 0 to 100, and forwards
 * choices to an onToolsPenListener. The constructor inflates and configures the popup once and
 * shows one of two arrow frames chosen by the direction flag. While the user drags, the label
 * shows the clamped size scaled by mPointRadio. When the drag ends, the unscaled clamped size is
 * reported, and a colour picked in the selector is reported at once through colorListener. Both
 * show methods set the scale and position the popup if it is not already showing; showPopPen also
 * refreshes the selector and reports the size again.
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
import android.widget.TextView;

import com.ralvovo.R;
import com.ralvovo.utils.FullScreenTools;

public class ToolsFontPopupWindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private float mPointRadio;
    private onToolsPenListener listener;
    private int mProgress = 10;
    private TextView mTextSize;
    /**
     * Holds the last colour from the selector; this class only stores it and passes it on.
     */
    private int mColor;
    public ColorSelectorView colorSelectorView;

    public ToolsFontPopupWindow(Context context, boolean direction) {
        this.mContext = context;
        initview(direction);
    }

    public interface onToolsPenListener {
        void SeekBarProgress(int Progress);

        void SelectedColor(int color);
    }

    public void SetOnToolsListener(onToolsPenListener listener) {
        this.listener = listener;
    }

    private void initview(boolean direction) {
        View contextview = LayoutInflater.from(mContext).inflate(R.layout.pop_font, null, false);
        mTextSize = (TextView) contextview.findViewById(R.id.textsize);
        ImageView frame_font_left = (ImageView) contextview.findViewById(R.id.frame_font_left);
        ImageView frame_font_bottom = (ImageView) contextview.findViewById(R.id.frame_font_bottom);
        /* 选择颜色视图 */
        colorSelectorView = (ColorSelectorView) contextview.findViewById(R.id.font_color_select);
        // Field initializers run before the constructor body that calls initview, so colorListener
        // is already set here.
        colorSelectorView.setColorSelectResultListen(colorListener);
        if (direction) {
            frame_font_left.setVisibility(View.VISIBLE);
        } else {
            frame_font_bottom.setVisibility(View.VISIBLE);
        }
        SeekBar seekBar = (SeekBar) contextview.findViewById(R.id.seek_bar);
        seekBar.setProgress(10);
        seekBar.setMax(100);
        // The label and mProgress start at 10 to match the bar.
        mTextSize.setText(String.valueOf(10));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgress = seekBar.getProgress();
                if (mProgress < 8) mProgress = 8;
                // The label shows the clamped progress times mPointRadio, but the listener gets
                // the unscaled progress. For example, progress 50 shows "30" and reports 50.
                // mPointRadio stays 0 until showPopPen or showPopPenSmall runs.
                mTextSize.setText(String.valueOf((int) (mProgress * mPointRadio)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    mProgress = seekBar.getProgress();
                    if (mProgress < 8) mProgress = 8;
                    // The size is sent only when a listener is set; without one, mProgress keeps
                    // the value from onProgressChanged.
                    listener.SeekBarProgress(mProgress);
                }
            }
        });
        // Zero specs mean UNSPECIFIED with no size, so the content takes its natural size; the
        // show methods read that measured width and height to place the popup.
        contextview.measure(0, 0);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
        }
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(contextview);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
    }

    public void showPopPen(View v) {
        if (mPopupWindow != null) {
            mPointRadio = 0.6f;
            int viewWidth = v.getWidth();
            int viewheight = v.getHeight();
            int height = mPopupWindow.getContentView().getMeasuredHeight();
            // The selector is refreshed on every call, even when the popup is already showing and
            // is not shown again.
            colorSelectorView.changeColorSelect();
            if (!mPopupWindow.isShowing()) {
                // The popup is placed at v's right edge and centred on v vertically. A popup 300
                // high beside a view 50 high gets yoff = -150 - 25 = -175.
                mPopupWindow.showAsDropDown(v, viewWidth, -height / 2 - viewheight / 2);
            }
            if (listener != null) {
                // Reports the unscaled clamped size from the last drag, or 10 if there has been no
                // drag yet, even when the popup was already showing.
                listener.SeekBarProgress(mProgress);
            }
        }
    }

    public void showPopPenSmall(View viewParent, View types, boolean isHaiping) {
        if (mPopupWindow != null) {
            mPointRadio = 0.6f;
            int width = mPopupWindow.getContentView().getMeasuredWidth();
            int height = mPopupWindow.getContentView().getMeasuredHeight();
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
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(viewParent, Gravity.NO_GRAVITY, x, y);
            }
        }
    }

    public void dismisspop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Turns a layout size into a measure spec. WRAP_CONTENT becomes UNSPECIFIED so the content
     * takes its natural size; any other value becomes EXACTLY with that value's size bits, so 300
     * gives an exact 300.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * 选择回调
     */
    ColorSelectorView.OnClickColorListener colorListener = new ColorSelectorView.OnClickColorListener() {
        @Override
        public void setSelectColor(int color) {
            // Every pick is stored and forwarded at once, including a repeat of the current
            // colour, and nothing is sent while no listener is set.
            mColor = color;
            if (listener != null) {
                listener.SelectedColor(mColor);
            }
        }
    };

}
