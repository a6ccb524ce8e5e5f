package com.daldatia.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daldatia.R;
import com.daldatia.adapter.ListRoomAdapter;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.manage.LiveRoomManage;
import com.daldatia.manage.RecyclerLinearManager;

/**
 * Room tab of the live screens. It shows the room's notices, LiveRoomManage.mRoomNotice, each of
 * which can be translated.
 */
public class LivePageFragemnt extends BaseFragmentCH {

    private RecyclerView mRecyclerView;
    private ListRoomAdapter mAdapter;
    private RecyclerLinearManager recyclerLinearManager;

    public static LivePageFragemnt newInstance() {
        return new LivePageFragemnt();
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_live_page;
    }

    @Override
    public void init(View view) {
        mRecyclerView = view.findViewById(R.id.live_page_recycler);
        recyclerLinearManager = new RecyclerLinearManager(getActivity());
        mRecyclerView.setLayoutManager(recyclerLinearManager);
        mRecyclerView.setAdapter(mAdapter = new ListRoomAdapter(getActivity(), LiveRoomManage.mRoomNotice));
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebinds the shared notice list and scrolls to the newest notice.
        if (null != mAdapter) {
            mAdapter.setList(LiveRoomManage.mRoomNotice);
            recyclerLinearManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }
}
