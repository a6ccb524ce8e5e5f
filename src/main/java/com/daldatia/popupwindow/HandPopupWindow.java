/*
 * Shows the list of users with raised hands in a popup placed left of the hand button, with an
 * arrow image moved to line up with the button's centre. showHandPop rebuilds the window each
 * time, limits it to six rows of height, then computes x and y in calculationXY before showing it.
 * updateArrow depends on locationHand and y from that same calculation, so it runs after it. The
 * adapter is created once and kept across rebuilds; setDataUpdateView sends new lists to it and
 * closes the popup once it has no items.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldatia.R;
import com.daldatia.adapter.HandAdapter;
import com.daldatia.bean.HandRoomUser;
import com.daldatia.manage.RecyclerLinearManager;
import com.ralvovo.utils.ScreenUtils;

import java.util.ArrayList;

public class HandPopupWindow {
    private static HandPopupWindow instance;

    public static synchronized HandPopupWindow getInstance() {
        if (null == instance) {
            instance = new HandPopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    private Context mContext;
    private ViewGroup contentView;
    private PopupWindow handPopupWindow;
    private RecyclerView mRecyclerView;
    private ImageView mIvarrow;
    private HandAdapter mAdapter;
    private RecyclerLinearManager linearLayoutManager;
    private ArrayList<HandRoomUser> mUsers;
    private int[] locationTop;
    private int[] locationHand;
    private int saveY;
    private int x;
    private int y;

    public void setDataUpdateView(ArrayList<HandRoomUser> users) {
        mUsers = users;
        if (null != mAdapter) {
            mAdapter.setData(users);
        }
        updatePop();
    }

    private void updatePop() {
        if (null != handPopupWindow && handPopupWindow.isShowing()) {
            // mAdapter is non-null here because a window only exists after initPopupWindow has
            // created the adapter.
            if (mAdapter.getItemCount() == 0) {
                dismiss();
            }
        }
    }

    private void initPopupWindow() {
        contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pop_hand_view, null);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.hand_recyclerview);
        mIvarrow = contentView.findViewById(R.id.iv_arrow);
        linearLayoutManager = new RecyclerLinearManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The first list passed in seeds the adapter; later lists arrive through
        // setDataUpdateView.
        if (null == mAdapter) {
            mAdapter = new HandAdapter(mContext, mUsers);
        }
        mRecyclerView.setAdapter(mAdapter);
        // The measured width is used by calculationXY to place the popup left of the hand button.
        contentView.measure(0, 0);
        handPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        handPopupWindow.setContentView(contentView);
        handPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        handPopupWindow.setOutsideTouchable(true);
        handPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 显示举手列表
     */
    public void showHandPop(Context context, ArrayList<HandRoomUser> users, View v_students, View mHandView) {
        mContext = context;
        mUsers = users;
        // An empty list returns early and leaves any popup already on screen untouched.
        if (mUsers.size() == 0) {
            return;
        }
        dismiss();
        initPopupWindow();
        // With six or more items the height is six rows plus 12dp; e.g. a row of 60 and
        // dp2px(12)=24 give 384. If no child view exists yet, the height stays WRAP_CONTENT.
        if (mAdapter.getItemCount() >= 6) {
            View view = mRecyclerView.getChildAt(0);
            if (view != null) {
                int p_h = view.getMeasuredHeight();
                handPopupWindow.setHeight(p_h * 6 + ScreenUtils.getInstance().dp2px(12));
            }
        }
        calculationXY(v_students, mHandView);
        if (!handPopupWindow.isShowing()) {
            // With NO_GRAVITY, x and y are screen coordinates; v_students only supplies the window
            // token.
            handPopupWindow.showAtLocation(v_students, Gravity.NO_GRAVITY, x, y);
        }
        updateArrow(mHandView);
    }

    /**
     * 计算弹窗位置（举手按钮左侧）
     */
    private void calculationXY(View v_students, View mHandView) {
        locationTop = new int[2];
        if (v_students.getVisibility() == View.VISIBLE) {
            v_students.getLocationOnScreen(locationTop);
        } else {
            locationTop[0] = 0;
            locationTop[1] = 0;
        }
        locationHand = new int[2];
        mHandView.getLocationOnScreen(locationHand);
        int v_hh = 0;
        // With more than one item, v_hh is one row plus 12dp; otherwise it stays 0.
        if (mAdapter.getItemCount() > 1) {
            View view = mRecyclerView.getChildAt(0);
            if (view != null) {
                v_hh = view.getMeasuredHeight() + ScreenUtils.getInstance().dp2px(12);
            }
        }
        // The popup's right edge sits 5 px left of the hand button.
        x = locationHand[0] - contentView.getMeasuredWidth() - 5;
        if (null != mAdapter && mAdapter.getItemCount() == 1) {
            // A single item is centred on the button; e.g. button y=500, height 80, popup 100
            // gives 500-(100-80)/2=490.
            y = locationHand[1] - (contentView.getMeasuredHeight() - mHandView.getMeasuredHeight()) / 2;
        } else {
            // For several items, e.g. button y=500, height 80, v_hh=84 gives 500+(80-84)/2=498.
            y = (locationHand[1]) + (mHandView.getMeasuredHeight() - v_hh) / 2;
        }
    }

    /**
     * 更新小三角位置，使其对准举手按钮中心
     */
    public void updateArrow(View mHandView) {
        if (null != handPopupWindow && handPopupWindow.isShowing()) {
            //更新小三角位置
            int h_arrow = mIvarrow.getMeasuredHeight();
            int h_hand = mHandView.getMeasuredHeight();
            // This is the offset from the popup's top to the button's centre, minus half the
            // arrow's height; e.g. 500+40-(498+10)=32 moves the arrow 32 px down from where the
            // layout puts it.
            int y1 = locationHand[1] + h_hand / 2 - (y + h_arrow / 2);
            mIvarrow.setTranslationY(y1);
        }
    }

    /**
     * 隐藏窗口
     */
    public void dismiss() {
        // The field is cleared only when the window was showing, and showHandPop recreates it each
        // time.
        if (handPopupWindow != null && handPopupWindow.isShowing()) {
            handPopupWindow.dismiss();
            handPopupWindow = null;
        }
    }

}
