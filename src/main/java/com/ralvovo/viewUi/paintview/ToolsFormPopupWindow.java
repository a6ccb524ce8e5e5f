/*
 * Builds a popup for picking a shape tool, a colour and a stroke width, and reports each choice to
 * one onToolsFormListener. initview inflates the layout once from the constructor and wires four
 * shape icons, a colour selector and a seek bar to shared fields. Those fields hold the current
 * shape, width and preview scale. Tapping an icon stores its ToolsType, tints it blue and the
 * others white, and reports it. Seek bar moves resize the CHPointView preview, while the width is
 * reported only when a drag ends. Each showPopPen call sets the preview scale, shows the popup
 * beside the anchor and re-sends the current shape and width.
 */
package com.ralvovo.viewUi.paintview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.gardavex.whiteboardsdk.model.ToolsType;
import com.ralvovo.R;
import com.ralvovo.utils.ViewUtils;

import skin.support.content.res.SkinCompatResources;

public class ToolsFormPopupWindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private CHPointView mPointView;
    /**
     * Public, so callers may assign it directly as well as through SetOnToolsListener; every
     * callback checks it for null first.
     */
    public onToolsFormListener listener;
    public ColorSelectorView colorSelectorView;
    /**
     * Defaults to the hollow rectangle so it matches the icon that the first tint pass marks blue.
     */
    private ToolsType mType = ToolsType.rectangle_hollow;
    /**
     * Width never goes below 8. It starts at 10, the value setProgress(10) shows, because that call
     * runs before the change listener is attached.
     */
    private int mProgress = 10;
    /**
     * Stays 0 until showPopPen sets 0.6, so any preview radius computed before the first show is
     * 0.
     */
    private float mPointRadio;
    private int mColor;


    public void SetOnToolsListener(onToolsFormListener toolsListener) {
        this.listener = toolsListener;
    }


    public interface onToolsFormListener {
        void SelectedForm(ToolsType type);

        void SelectedColor(int color);

        void SeekBarProgress(int Progress);
    }

    public ToolsFormPopupWindow(Context context) {
        this.mContext = context;
        initview();
    }

    /**
     * As a field initializer this runs before the constructor body, so it already exists when
     * initview registers it with the colour selector.
     */
    ColorSelectorView.OnClickColorListener colorListener = new ColorSelectorView.OnClickColorListener() {
        @Override
        public void setSelectColor(int color) {
            // The chosen colour goes both to the preview dot and to the listener, so the preview
            // matches what is reported.
            mColor = color;
            if (mPointView != null) {
                mPointView.setColor(color);
            }
            if (listener != null) {
                listener.SelectedColor(color);
            }
        }
    };

    /**
     * Called only from the constructor, so the views, listeners and PopupWindow are created once
     * per instance.
     */
    private void initview() {
        View contextview = LayoutInflater.from(mContext).inflate(
                R.layout.pop_form, null, false);
        final ImageView iv_hollow_rectangle = (ImageView) contextview.findViewById(R.id.iv_frame_hollow_rectangle);
        final ImageView iv_solie_rectangle = (ImageView) contextview.findViewById(R.id.iv_frame_solie_rectangle);
        final ImageView iv_hollow_circle = (ImageView) contextview.findViewById(R.id.iv_frame_hollow_circle);
        final ImageView iv_solie_circle = (ImageView) contextview.findViewById(R.id.iv_frame_solie_circle);
        mPointView = (CHPointView) contextview.findViewById(R.id.point);
        colorSelectorView = (ColorSelectorView) contextview.findViewById(R.id.color_select);
        colorSelectorView.setColorSelectResultListen(colorListener);


        SeekBar seekBar = (SeekBar) contextview.findViewById(R.id.seek_bar);

        // Blue marks the selected icon and white marks the others; both colours are read through
        // the skin library so they follow the active skin.
        final int blue = SkinCompatResources.getColor(mContext, R.color.ch_color4);
        final int white = SkinCompatResources.getColor(mContext, R.color.ch_color3);
        // Posted rather than applied at once; the initial state marks only the hollow rectangle,
        // matching mType.
        contextview.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setImageTint(iv_hollow_rectangle, blue);
                ViewUtils.setImageTint(iv_solie_rectangle, white);
                ViewUtils.setImageTint(iv_hollow_circle, white);
                ViewUtils.setImageTint(iv_solie_circle, white);

            }
        });


        // The four icon handlers follow one pattern: store the type, tint all four icons so that
        // exactly one is blue, then notify.
        iv_hollow_rectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = ToolsType.rectangle_hollow;
                ViewUtils.setImageTint(iv_hollow_rectangle, blue);
                ViewUtils.setImageTint(iv_solie_rectangle, white);
                ViewUtils.setImageTint(iv_hollow_circle, white);
                ViewUtils.setImageTint(iv_solie_circle, white);
                if (listener != null) {
                    listener.SelectedForm(mType);
                }
            }
        });

        iv_solie_rectangle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = ToolsType.rectangle_solid;
                ViewUtils.setImageTint(iv_hollow_rectangle, white);
                ViewUtils.setImageTint(iv_solie_rectangle, blue);
                ViewUtils.setImageTint(iv_hollow_circle, white);
                ViewUtils.setImageTint(iv_solie_circle, white);
                if (listener != null) {
                    listener.SelectedForm(mType);
                }
            }
        });

        iv_hollow_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = ToolsType.circle_hollow;
                ViewUtils.setImageTint(iv_hollow_rectangle, white);
                ViewUtils.setImageTint(iv_solie_rectangle, white);
                ViewUtils.setImageTint(iv_hollow_circle, blue);
                ViewUtils.setImageTint(iv_solie_circle, white);
                if (listener != null) {
                    listener.SelectedForm(mType);
                }
            }
        });

        iv_solie_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mType = ToolsType.circle_solid;
                ViewUtils.setImageTint(iv_hollow_rectangle, white);
                ViewUtils.setImageTint(iv_solie_rectangle, white);
                ViewUtils.setImageTint(iv_hollow_circle, white);
                ViewUtils.setImageTint(iv_solie_circle, blue);
                if (listener != null) {
                    listener.SelectedForm(mType);
                }
            }
        });
        // No change listener is attached yet, so this only moves the thumb; mProgress already is 10.
        seekBar.setProgress(10);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the bar rather than the callback argument and clamps values below 8 to 8.
                // For example, a progress of 50 gives a radius of (int)(50 × 0.6) = 30, and 3
                // gives (int)(8 × 0.6) = 4.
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
                // The width is reported only on release, not on every move. mProgress is re-read
                // here only when a listener is set, although onProgressChanged has already stored
                // the clamped value.
                if (listener != null) {
                    mProgress = seekBar.getProgress();
                    if (mProgress < 8) {
                        mProgress = 8;
                    }
                    listener.SeekBarProgress(mProgress);
                }
            }
        });


        // measure(0, 0) passes an unspecified spec, so the content takes its natural size;
        // showPopPen later reads that measured height to centre the popup.
        contextview.measure(0, 0);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
        }
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(contextview);
        // A transparent background, so only the inflated layout is visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(false);
        // Focusable, so the popup takes input while it is shown.
        mPopupWindow.setFocusable(true);

    }

    public void showPopPen(View view) {
        if (mPopupWindow != null) {
            mPointRadio = 0.6f;
            int xPos_user = view.getWidth();
            int viewheight = view.getHeight();
            int height = mPopupWindow.getContentView().getMeasuredHeight();
            colorSelectorView.changeColorSelect();
            if (!mPopupWindow.isShowing()) {
                // Places the popup to the right of the anchor, vertically centred on it. With an
                // anchor 60 high and content 400 high, the y offset is -200 - 30 = -230, which
                // lifts the popup's top from the anchor's bottom to 170 above its top.
                mPopupWindow.showAsDropDown(view, xPos_user, -height / 2 - viewheight / 2);
            }
            // Runs even when the popup is already showing, so the listener gets the current shape
            // and width on every call.
            if (listener != null) {
                listener.SelectedForm(mType);
                listener.SeekBarProgress(mProgress);
            }
        }

    }

    /**
     * Dismisses without checking isShowing, unlike the pen popup.
     */
    public void dismisspop() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
