/*
 * Shows an overlay list for choosing a private-chat target from the given participants or "all".
 * setDatas builds the list with "all" first and marks the entry that matches
 * RoomSession.mSelectedID. ChatAdapter reports taps through setSelected, which only records a
 * pending choice. The confirm button passes that choice to OnChatSelectListener when it differs
 * from the session's target, then removes the overlay from the container given to setDatas.
 */
package com.daldatia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.daldatia.R;
import com.daldatia.adapter.ChatAdapter;
import com.daldatia.bean.ChatBean;
import com.daldatia.manage.RecyclerLinearManager;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.barview.TitleBar;
import com.ralvovo.bean.MsgType;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatListView extends FrameLayout implements ChatAdapter.OnItemClickListener {

    private Context mContext;
    private LinearLayout mChatRootView;
    public TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private Button mButton;
    private List<ChatBean> mChatUserList;
    /**
     * The pending selection, empty until setDatas runs; it is committed only when the confirm
     * button is pressed.
     */
    private String mSelectedID;
    private String mSelectedName;
    private FrameLayout mRootView;
    private boolean isShow;
    private OnChatSelectListener mOnChatSelectListener;

    public PrivateChatListView(Context context) {
        this(context, null);
    }

    public PrivateChatListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivateChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list is created once and refilled by each setDatas call.
        mChatUserList = new ArrayList<>();
        this.mSelectedID = "";
        this.mSelectedName = "";
        mContext = context;
        initView();
        initData();
        initListener();
    }

    /**
     * frameLayout must be the parent this view is added to, because finish removes the view from
     * it. Entries are copied into new ChatBean objects, but the caller's matching entry is also
     * marked selected.
     */
    public void setDatas(FrameLayout frameLayout, List<ChatBean> list) {
        this.mRootView = frameLayout;
        this.mChatUserList.clear();
        boolean selectMe = false;
        for(ChatBean chatBean:list){
            if(chatBean.getId().equals(RoomSession.mSelectedID)){
                selectMe = true;
                mChatUserList.add(new ChatBean(chatBean.getName(), true, chatBean.getId()));
                chatBean.setSelected(true);
                mSelectedID = chatBean.getId();
                mSelectedName = chatBean.getName();
            }else{
                mChatUserList.add(new ChatBean(chatBean.getName(), false, chatBean.getId()));
            }
        }
        // If no participant matches the session's target, the pending choice falls back to "all",
        // whose id is the MsgType.__all name.
        if(!selectMe){
            mSelectedID = MsgType.__all.name();
            mSelectedName = mContext.getResources().getString(R.string.msg_all);
        }
        // "All" is inserted at index 0 and selected only when no participant matched. For example,
        // with [A, B] and session target B, the list becomes [all (not selected), A (not
        // selected), B (selected)] and the pending choice is B.
        mChatUserList.add(0, new ChatBean(mContext.getResources().getString(R.string.msg_all), selectMe?false:true, MsgType.__all.name()));
        ChatAdapter chatListAdapter = new ChatAdapter(mContext, mChatUserList);
        chatListAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(chatListAdapter);
        isShow = true;
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_private_chat, null, false);
        mChatRootView = view.findViewById(R.id.ys_chat_root);
        mTitleBar = view.findViewById(R.id.action_bar);
        mRecyclerView = view.findViewById(R.id.chat_recyclerview);
        mButton = view.findViewById(R.id.ys_chat_confirm);
        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void initData() {
        mTitleBar.setTitle(mContext.getResources().getString(R.string.chat_private_list));
        mTitleBar.setImmersive(false);
        int titleColor = this.getResources().getColor(R.color.stroke_bg);
        int bgColor = this.getResources().getColor(R.color.pages_bg_color);
        mTitleBar.setBackgroundColor(bgColor);
        mTitleBar.setTitleColor(titleColor);
        mTitleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        mTitleBar.setTitleSize(mContext.getResources().getDimension(R.dimen.sp_10));

        RecyclerLinearManager chatListLinearLayoutManager = new RecyclerLinearManager(mContext);
        mRecyclerView.setLayoutManager(chatListLinearLayoutManager);
    }

    private void initListener() {
        // An empty click listener makes the root consume taps so they don't reach the views behind
        // the overlay.
        mChatRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The back arrow closes the overlay without reporting any selection.
        mTitleBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateChatListView.this.finish();
            }
        });
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchanged selection closes the overlay without notifying the listener.
                if (!mSelectedID.equals(RoomSession.mSelectedID)) {
                    if (mOnChatSelectListener != null) {
                        mOnChatSelectListener.onChatSelect(mSelectedID, mSelectedName);
                    }
                }
                PrivateChatListView.this.finish();
            }
        });
    }

    /**
     * Needs mRootView from setDatas; it removes the overlay from that container and empties the
     * list.
     */
    private void finish() {
        isShow = false;
        mRootView.removeView(PrivateChatListView.this);
        if(mChatUserList != null){
            mChatUserList.clear();
        }
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Called by ChatAdapter when an item is tapped; it only updates the pending choice.
     */
    @Override
    public void setSelected(String id, String name) {
        this.mSelectedID = id;
        this.mSelectedName = name;
    }

    public interface OnChatSelectListener{
        void onChatSelect(String id,String name);
    }

    public void setOnChatSelectListener(OnChatSelectListener listener) {
        this.mOnChatSelectListener = listener;
    }
}
