/*
 * Builds a popup for picking a pen tool (marker, nitePen, line or arrowLine), a colour and a
 * stroke width, and reports each choice to one onToolsPenListener. The constructor flags choose
 * which pointer arrow image is shown and whether the row of pen icons appears. initview wires the
 * icons, colour selector and seek bar to shared fields for type, width and preview scale. Icon
 * taps and colour picks are reported at once, while width is reported when a drag ends. The popup
 * can be shown beside an anchor with showPopPen, which also re-sends the current state, or centred
 * above it with showPopPenSmall, which only positions and shows it.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.gardavex.whiteboardsdk.model.ToolsType;
import com.ralvovo.R;
import com.ralvovo.utils.FullScreenTools;
import com.ralvovo.utils.ViewUtils;

import skin.support.content.res.SkinCompatResources;

public class ToolsPenPopupWindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private CHPointView mPointView;
    public ColorSelectorView colorSelectorView;
    /**
     * Private, so SetOnToolsListener is the only way to set it; each callback checks it for null
     * first.
     */
    private onToolsPenListener listener;
    /**
     * Defaults to markerPen, matching the icon that the first tint pass marks blue.
     */
    private ToolsType mType = ToolsType.markerPen;
    /**
     * Overwritten to 10 during construction, because setProgress(10) fires the already attached
     * change listener.
     */
    private int mProgress = 8;
    /**
     * 0.6 from construction on, so the preview radius set by setProgress(10) in initview is scaled.
     */
    private float mPointRadio = 0.6f;
    private int mColor;

    public void SetOnToolsListener(onToolsPenListener toolsListener) {
        this.listener = toolsListener;
    }


    public interface onToolsPenListener {
        void SelectedPen(ToolsType type);

        void SelectedColor(int color);

        void SeekBarProgress(int Progress);
    }

    /**
     * isLeft picks the left arrow image when true and the bottom arrow otherwise; isShowPen shows
     * the pen icon row when true and removes it from layout (GONE) when false.
     */
    public ToolsPenPopupWindow(Context context, boolean isLeft, boolean isShowPen) {
        this.mContext = context;
        initview(isLeft, isShowPen);
    }

    /**
     * Being a field initializer, it is assigned before initview runs in the constructor, so the
     * colour selector gets a non-null listener.
     */
    ColorSelectorView.OnClickColorListener colorListener = new ColorSelectorView.OnClickColorListener() {
        @Override
        public void setSelectColor(int color) {
            mColor = color;
            if (mPointView != null) {
                mPointView.setColor(color);
            }
            if (listener != null) {
                listener.SelectedColor(color);
            }
        }
    };

    private void initview(boolean isLeft, boolean isShowPen) {
        View contextview = LayoutInflater.from(mContext).inflate(
                R.layout.pop_pen, null, false);
        mPointView = (CHPointView) contextview.findViewById(R.id.point);
        final ImageView iv_fountainPen = (ImageView) contextview.findViewById(R.id.iv_frame_fountainPen);
        final ImageView iv_nitePen = (ImageView) contextview.findViewById(R.id.iv_frame_nitePen);
        final ImageView iv_line = (ImageView) contextview.findViewById(R.id.iv_frame_line);
        final ImageView iv_arrows = (ImageView) contextview.findViewById(R.id.iv_frame_arrows);
        final ImageView iv_left_arrows = (ImageView) contextview.findViewById(R.id.frame_left_arrows);
        final ImageView iv_bottom_arrows = (ImageView) contextview.findViewById(R.id.frame_bottom_arrows);
        LinearLayout pens_top = (LinearLayout) contextview.findViewById(R.id.frame_pens_top);
        // Only the chosen arrow is made visible here; the other keeps whatever visibility the
        // layout gives it.
        if (isLeft) {
            iv_left_arrows.setVisibility(View.VISIBLE);
        } else {
            iv_bottom_arrows.setVisibility(View.VISIBLE);
        }
        if (isShowPen) {
            pens_top.setVisibility(View.VISIBLE);
        } else {
            pens_top.setVisibility(View.GONE);
        }
        colorSelectorView = (ColorSelectorView) contextview.findViewById(R.id.pen_color_select);
        colorSelectorView.setColorSelectResultListen(colorListener);
        // Blue marks the selected pen and white the rest; both are read through the skin library.
        final int blue = SkinCompatResources.getColor(mContext, R.color.ch_color4);
        final int white = SkinCompatResources.getColor(mContext, R.color.ch_color3);
        // Queued with post rather than applied at once; the initial state marks only the marker
        // pen, matching mType.
        contextview.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setImageTint(iv_fountainPen, blue);
                ViewUtils.setImageTint(iv_nitePen, white);
                ViewUtils.setImageTint(iv_line, white);
                ViewUtils.setImageTint(iv_arrows, white);
            }
        });
        SeekBar seekBar = (SeekBar) contextview.findViewById(R.id.seek_bar);
        // The four pen handlers follow one pattern: store the type, tint all four so exactly one
        // is blue, then notify the listener.
        iv_fountainPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = ToolsType.markerPen;
                ViewUtils.setImageTint(iv_fountainPen, blue);
                ViewUtils.setImageTint(iv_nitePen, white);
                ViewUtils.setImageTint(iv_line, white);
                ViewUtils.setImageTint(iv_arrows, white);
                if (listener != null) {
                    listener.SelectedPen(mType);
                }
            }
        });
        iv_nitePen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = ToolsType.nitePen;
                ViewUtils.setImageTint(iv_fountainPen, white);
                ViewUtils.setImageTint(iv_nitePen, blue);
                ViewUtils.setImageTint(iv_line, white);
                ViewUtils.setImageTint(iv_arrows, white);
                if (listener != null) {
                    listener.SelectedPen(mType);
                }
            }
        });
        iv_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = ToolsType.line;
                ViewUtils.setImageTint(iv_fountainPen, white);
                ViewUtils.setImageTint(iv_nitePen, white);
                ViewUtils.setImageTint(iv_line, blue);
                ViewUtils.setImageTint(iv_arrows, white);
                if (listener != null) {
                    listener.SelectedPen(mType);
                }
            }
        });
        iv_arrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = ToolsType.arrowLine;
                ViewUtils.setImageTint(iv_fountainPen, white);
                ViewUtils.setImageTint(iv_nitePen, white);
                ViewUtils.setImageTint(iv_line, white);
                ViewUtils.setImageTint(iv_arrows, blue);
                if (listener != null) {
                    listener.SelectedPen(mType);
                }
            }
        });
        // This listener is attached before setProgress(10), so that call fires onProgressChanged
        // during construction and sets the preview radius from 10 × 0.6.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values below 8 are clamped to 8 before scaling. Progress 10 gives radius
                // (int)(10 × 0.6) = 6, and 100 gives 60.
                mProgress = seekBar.getProgress();
                if (mProgress < 8) {
                    mProgress = 8;
                }
                mPointView.setRadius((int) (mProgress * mPointRadio));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The width is reported on release only. When no listener is set, mProgress still
                // holds the last clamped value from onProgressChanged.
                if (listener != null) {
                    mProgress = seekBar.getProgress();
                    if (mProgress < 8) {
                        mProgress = 8;
                    }
                    listener.SeekBarProgress(mProgress);
                }
            }
        });
        seekBar.setProgress(10);
        seekBar.setMax(100);


        // An unspecified measure gives the content its natural size; both show methods read these
        // measured values.
        contextview.measure(0, 0);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
        }
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(contextview);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
    }

    /**
     * Resets the scale to 0.6, refreshes the colour selector and shows the popup right of the
     * anchor, vertically centred. With anchor height 60 and content height 400 the y offset is
     * -230.
     */
    public void showPopPen(View view) {
        if (mPopupWindow != null) {
            mPointRadio = 0.6f;
            int xPos_user = view.getWidth();
            int viewheight = view.getHeight();
            int height = mPopupWindow.getContentView().getMeasuredHeight();
            colorSelectorView.changeColorSelect();
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAsDropDown(view, xPos_user, -height / 2 - viewheight / 2);
            }
            // Sent even when the popup was already showing, so the listener always receives the
            // current pen and width.
            if (listener != null) {
                listener.SelectedPen(mType);
                listener.SeekBarProgress(mProgress);
            }
        }

    }

    /**
     * Unlike showPopPen, this neither refreshes the colour selector nor notifies the listener; it
     * only positions and shows the popup.
     */
    public void showPopPenSmall(View rootview, View view, boolean isHorizontal) {
        if (mPopupWindow != null) {

            int xPos_user = mPopupWindow.getContentView().getMeasuredWidth();
            int height = mPopupWindow.getContentView().getMeasuredHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            // Centres the popup horizontally on the anchor in screen coordinates. With the anchor
            // at x 500 and width 80, and popup width 300, xPos = 500 - 150 + 40 = 390.
            int xPos = location[0] - xPos_user / 2 - (-view.getWidth() / 2);
            // Places the popup's bottom edge at the anchor's top edge.
            int yPos = location[1] - height;
            if (isHorizontal) {
                // In horizontal mode the status bar height is taken off the x position.
                xPos -= FullScreenTools.getStatusBarHeight(mContext);
            }
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(rootview,
                        Gravity.NO_GRAVITY, xPos, yPos);
            }
        }

    }

    public void dismisspop() {
        if (mPopupWindow != null) {
            // Dismisses only while showing, so repeated calls do nothing.
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }
}
