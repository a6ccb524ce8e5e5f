/*
 * Builds a vertical popup menu of room layout choices placed above a given view, and highlights
 * the layout that RoomInfo reports as current. init creates the popup and its empty container.
 * show fills the container through addChildView, measures it and places it. Clicking an item
 * reports its layout code through OnYSLayoutListener and dismisses the popup; the dismiss handler
 * then empties the container and passes 4 to the tools listener. init has to run before show,
 * because show uses the container and popup that init creates.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.base.PopupWindowCH;
import com.daldatia.listener.OnPopWindowListener;
import com.daldatia.utils.TextResourceUtil;
import com.daldatia.view.widget.CHIconWidget;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.ViewUtils;

import skin.support.content.res.SkinCompatResources;

public class CHChangeLayoutPopupWindow {
    private PopupWindowCH mYSPopupWindow;

    /**
     * Created on first getInstance; after resetInstance clears it, the next getInstance builds a
     * fresh object that needs init again.
     */
    private static CHChangeLayoutPopupWindow instance;
    private LinearLayout mLayoutView;
    private Context mContext;
    private OnPopWindowListener mToolsListener;
    private OnYSLayoutListener mListener;
    /**
     * Set in init; decides whether the third item offers picture-in-picture (code 4) or the focus
     * layout (code 3).
     */
    private boolean isOneToOne;

    public synchronized static CHChangeLayoutPopupWindow getInstance() {
        if (instance == null) {
            instance = new CHChangeLayoutPopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    public void init(Context context, boolean isOneToOne) {
        this.mContext = context;
        this.isOneToOne = isOneToOne;
        mYSPopupWindow = new PopupWindowCH(context);
        mLayoutView = new LinearLayout(context);
        mLayoutView.setOrientation(LinearLayout.VERTICAL);
        mLayoutView.setBackground(SkinCompatResources.getDrawable(mContext, R.drawable.shape_black_radius4));
        mYSPopupWindow.initPop(mLayoutView);
        mYSPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the items here lets show rebuild them on every opening without stacking
                // duplicates.
                if (mLayoutView != null) {
                    mLayoutView.removeAllViews();
                }
                if (mToolsListener != null)
                    mToolsListener.onPopWindowDiss(4);
            }
        });

    }

    /**
     * Adds the default item (code 0), then the tile item (code 1), then, unless the room type is
     * 6, a third item whose code depends on isOneToOne. The item whose code equals the current
     * room layout gets the highlight colour; if the current code matches none of them, nothing is
     * highlighted.
     */
    private void addChildView() {
        int currentRoomLayout = RoomInfo.getInstance().getCurrentRoomLayout();
        // This one 4dp value pads the container left and right and each item top and bottom.
        int padding = (int) mContext.getResources().getDimension(R.dimen.dp_4);
        mLayoutView.setPadding(padding, 0, padding, 0);
        //默认布局
        CHIconWidget mLayout1 = new CHIconWidget(mContext);
        mLayout1.setIconRes(R.mipmap.icon_layout_default);
        mLayout1.setText(TextResourceUtil.getStrings(mContext, R.string.layout_default));
        if (currentRoomLayout == 0) {
            mLayout1.setSelectColor(SkinCompatResources.getColor(mContext, R.color.ch_color4));
        }
        mLayoutView.addView(mLayout1);
        mLayout1.setPadding(0, padding, 0, padding);
        mLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.switchLayout(0);
                dismiss();
            }
        });
        //平铺布局
        CHIconWidget mLayout2 = new CHIconWidget(mContext);
        mLayout2.setIconRes(R.mipmap.icon_layout_tile);
        mLayout2.setText(TextResourceUtil.getStrings(mContext, R.string.layout_tile));
        if (currentRoomLayout == 1) {
            mLayout2.setSelectColor(SkinCompatResources.getColor(mContext, R.color.ch_color4));
        }
        mLayoutView.addView(mLayout2);
        mLayout2.setPadding(0, padding, 0, padding);
        mLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.switchLayout(1);
                dismiss();
            }
        });
        if (RoomInfo.getInstance().getRoomType() != 6) {
            CHIconWidget mLayout3 = new CHIconWidget(mContext);
            if (isOneToOne) {
                //画中画
                mLayout3.setIconRes(R.mipmap.icon_layout_pip);
                mLayout3.setText(TextResourceUtil.getStrings(mContext, R.string.layout_pip));
                if (currentRoomLayout == 4) {
                    mLayout3.setSelectColor(SkinCompatResources.getColor(mContext, R.color.ch_color4));
                }
            } else {
                //主次布局
                mLayout3.setIconRes(R.mipmap.icon_layout_focus);
                mLayout3.setText(TextResourceUtil.getStrings(mContext, R.string.layout_focus));
                if (currentRoomLayout == 3) {
                    mLayout3.setSelectColor(SkinCompatResources.getColor(mContext, R.color.ch_color4));
                }

            }
            mLayoutView.addView(mLayout3);
            mLayout3.setPadding(0, padding, 0, padding);
            mLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Reports the same code that chose the highlight above, so the click and
                        // the highlight always refer to the same layout.
                        mListener.switchLayout(isOneToOne ? 4 : 3);
                    }
                    dismiss();
                }
            });
        }

    }

    public void setToolsWindowListener(OnPopWindowListener onPopWindowListener) {
        mToolsListener = onPopWindowListener;
    }

    public void setYSLayoutListener(OnYSLayoutListener layoutListener) {
        mListener = layoutListener;
    }

    /**
     * Items are added before measuring so the measured size includes them.
     */
    public void show(View view) {
        addChildView();
        int widthlayout = view.getWidth();
        int heightlayout = view.getHeight();
        int[] size = ViewUtils.getViewSize(mLayoutView);
        // Centres the popup horizontally on the anchor and lifts it above the anchor with a 10px
        // gap. Example: a 120x200 popup and an 80x40 anchor give xOff -20 and yOff -250; the
        // drop-down starts at the anchor's bottom, so the popup's bottom lands 10px above the
        // anchor's top.
        int xOff = -(size[0] - widthlayout) / 2;
        int yOff = -(size[1] + heightlayout + 10);
        mYSPopupWindow.showAsDropDown(view, xOff, yOff);
    }

    /**
     * Does nothing before init; otherwise dismissing triggers the handler that clears the items.
     */
    public void dismiss() {
        if (mYSPopupWindow != null && mLayoutView != null) {
            mYSPopupWindow.dismiss();
        }

    }

    public interface OnYSLayoutListener {
        void switchLayout(int type);
    }
}
