/*
 * Supplies row views for a RecyclerView of Course items: when the base adapter asks for a default
 * holder, a row is inflated from item_index_list and wrapped in a CourseHolder, which fills it
 * from one Course.
 */
package com.torroria.myapplication;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torroria.R;
import com.torroria.base.BaseRecyclerViewAdapter;

public class CourseAdapter extends BaseRecyclerViewAdapter<Course > {

    public CourseAdapter(Context mContext, int mode) {
        super(mContext, mode);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies its layout params but leaves
        // attaching the row to the RecyclerView.
        View view = mInflater.inflate(R.layout.item_index_list, parent, false);
        return new CourseHolder(view);
    }
}
