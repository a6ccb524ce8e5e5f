/*
 * Provides the RecyclerView rows for CourseDetail items; the base adapter handles data and mode,
 * and this subclass only builds a MyCourseDetailHolder around a row inflated from
 * item_me_course_detail.
 */
package com.torroria.user.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torroria.R;
import com.torroria.base.BaseRecyclerViewAdapter;
import com.torroria.user.bean.CourseDetail;
import com.torroria.user.holder.MyCourseDetailHolder;

public class MyCourseDetailAdapter extends BaseRecyclerViewAdapter<CourseDetail> {

    public MyCourseDetailAdapter(Context mContext, int mode) {
        super(mContext, mode);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout params apply and
        // the RecyclerView attaches the row later.
        View view = mInflater.inflate(R.layout.item_me_course_detail, parent, false);
        return new MyCourseDetailHolder(view);
    }
}
