/*
 * Popup that lists the room's students by nickname. show empties the list, rebuilds it from
 * CHRoomInterface's current users and opens it under the anchor. Tapping a row closes the popup
 * and hands that user's peerId to the listener.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvovo.R;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

/**
 * The teacher's list of the room's students on the small blackboard; picking one shows that
 * student's board.
 */
public class CHUserListPop {
    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final LinearLayout mList;
    private OnBlackboardUserSelectListener mListener;

    public interface OnBlackboardUserSelectListener {
        void selectUser(String userId);
    }

    public CHUserListPop(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_blackboard_users, null, false);
        mList = view.findViewById(R.id.ll_bb_users);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    public void setListener(OnBlackboardUserSelectListener listener) {
        mListener = listener;
    }

    /** Lists the students now in the room under the anchor. */
    public void show(View anchor) {
        mList.removeAllViews();
        // Rebuilt on every show so the list follows who is in the room now; users of any other
        // role are skipped, and the popup still opens, empty, when no students are left.
        for (final RoomUser user : CHRoomInterface.getInstance().getUsers().values()) {
            if (user.role != RoomUser.ROLE_TYPE_STUDENT) {
                continue;
            }
            // Inflated with mList as parent but not attached, so the row gets the list's layout
            // params; addView attaches it.
            TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_blackboard_user, mList, false);
            item.setText(user.nickName);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user is final and captured per row, so each row's click reports its own
                    // peerId.
                    mPopupWindow.dismiss();
                    if (mListener != null) {
                        mListener.selectUser(user.peerId);
                    }
                }
            });
            mList.addView(item);
        }
        mPopupWindow.showAsDropDown(anchor);
    }
}
