/*
 * Provides the RecyclerView rows for Task items; the base adapter keeps data and mode, and this
 * subclass only wraps a row inflated from item_me_task_list in a MyTaskHolder.
 */
package com.torroria.user.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torroria.R;
import com.torroria.base.BaseRecyclerViewAdapter;
import com.torroria.user.bean.Task;
import com.torroria.user.holder.MyTaskHolder;

public class MyTaskAdapter extends BaseRecyclerViewAdapter<Task> {

    public MyTaskAdapter(Context mContext, int mode) {
        super(mContext, mode);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent still
        // supplies its layout params.
        View view = mInflater.inflate(R.layout.item_me_task_list, parent, false);
        return new MyTaskHolder(view);
    }
}
