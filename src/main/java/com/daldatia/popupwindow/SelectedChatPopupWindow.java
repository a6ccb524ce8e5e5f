/*
 * Offers a small menu that picks one of three chat filter codes and reports the chosen code
 * through onSelectedChatClickListener. initPopupWindow must run before showChatPop. It inflates
 * and measures the content, highlights the current choice and creates the window on first use.
 * showChatPop reads those measured sizes to place the menu above the input area. While the menu is
 * shown the host activity window is dimmed to 0.8 alpha, and the dismiss listener restores it to
 * 1.0.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldatia.R;

public class SelectedChatPopupWindow {
    private Context mContext;
    private PopupWindow mChatPopWindow;
    private View view;
    private TextView chatAll, chatOther, chatSelf;
    /**
     * Static, so the last code passed to initPopupWindow is shared by every instance.
     */
    private static int Selected = 1;
    private onSelectedChatClickListener listener;

    //1：看所有消息；2：看其他人消息；3：看自己消息
    public interface onSelectedChatClickListener {
        void onClickSelected(int selected);
    }

    public void setOnSelectedChatClickListener(onSelectedChatClickListener listener) {
        this.listener = listener;
    }

    public SelectedChatPopupWindow(Context context) {
        mContext = context;
    }


    /**
     * Inflates a new view on each call but keeps the first PopupWindow object, swapping the new
     * view in as its content.
     */
    public void initPopupWindow(int chatSelect) {
        Selected = chatSelect;
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_selected_chat, null, false);
        // Measuring with zero specs (unspecified) gives the view its natural size, which
        // showChatPop needs before the window has ever been laid out.
        view.measure(0, 0); //或者设置宽高也可以， view.measuredWidth
        chatAll = view.findViewById(R.id.msg_all_chat);
        chatOther = view.findViewById(R.id.msg_other_chat);
        chatSelf = view.findViewById(R.id.msg_self_chat);
        setTextColor(Selected);
        chatAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no registered listener a tap does nothing: the highlight does not move and
                // the menu stays open.
                if (listener != null) {
                    setTextColor(1);
                    listener.onClickSelected(1);
                    dismiss();
                }
            }
        });
        chatOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    setTextColor(2);
                    listener.onClickSelected(2);
                    dismiss();
                }
            }
        });
        chatSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    setTextColor(3);
                    listener.onClickSelected(3);
                    dismiss();
                }
            }
        });

        if (mChatPopWindow == null) {
            mChatPopWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mChatPopWindow.setContentView(view);
        mChatPopWindow.setBackgroundDrawable(new ColorDrawable(0xcccccc));
        mChatPopWindow.setOutsideTouchable(true);
        mChatPopWindow.setFocusable(true);
        mChatPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming from showChatPop whichever way the menu closes.
                setalpha(1.0f);
            }
        });

    }

    //鎖定一個位置
    public void showChatPop(View anchorView, View inputView) {
        if (mChatPopWindow != null) {
            int height = mChatPopWindow.getContentView().getMeasuredHeight();
            int width = mChatPopWindow.getContentView().getMeasuredWidth();
            int inputViewHeight = inputView.getMeasuredHeight(); //  高
            int anchorViewWidth = anchorView.getMeasuredWidth(); //  宽
            if (!mChatPopWindow.isShowing()) {
                // Take a 200-wide, 150-high menu, a 100-wide anchor and a 60-high input: x = -(200
                // - 75) = -125 and y = -(150 + 60 - 10) = -200. The menu is lifted above the
                // anchor and shifted left. anchorViewWidth / 4 rounds down before multiplying by
                // 3, so a width of 101 also gives 75.
                mChatPopWindow.showAsDropDown(anchorView, -(width - anchorViewWidth / 4 * 3), -(height + inputViewHeight - 10));
            }
            // Runs even when the menu was already showing, so the dim level is simply applied
            // again.
            setalpha(0.8f);
        }

    }

    private void setalpha(Float at) {
        // Requires mContext to be an Activity; the alpha applies to that activity's whole window.
        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        params.alpha = at;
        ((Activity) mContext).getWindow().setAttributes(params);
    }

    /**
     * Highlights the chosen row and turns the other two white. Any code outside 1 to 3 leaves the
     * colors unchanged, and nothing happens before the view has been inflated.
     */
    private void setTextColor(int Data) {
        if (view != null) {
            if (Data == 1) {
                chatAll.setTextColor(mContext.getResources().getColor(R.color.blue_btn));
                chatOther.setTextColor(Color.WHITE);
                chatSelf.setTextColor(Color.WHITE);
            } else if (Data == 2) {
                chatAll.setTextColor(Color.WHITE);
                chatOther.setTextColor(mContext.getResources().getColor(R.color.blue_btn));
                chatSelf.setTextColor(Color.WHITE);
            } else if (Data == 3) {
                chatAll.setTextColor(Color.WHITE);
                chatOther.setTextColor(Color.WHITE);
                chatSelf.setTextColor(mContext.getResources().getColor(R.color.blue_btn));
            }
        }
    }

    public boolean isShow() {
        if (mChatPopWindow != null) {
            return mChatPopWindow.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (mChatPopWindow != null) {
            // Dismissing fires the dismiss listener, so the alpha is restored on this path too.
            mChatPopWindow.dismiss();
        }

    }

}
