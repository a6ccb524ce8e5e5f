package com.torroria.util;

import android.content.Context;
import android.view.View;

/** A picture grid that only shows: no add tile, no delete button. */
public class GridShowImageAdapter extends GridImageAdapter {

    public GridShowImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        super(context, mOnAddPicClickListener);
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        holder.mIvDel.setVisibility(View.GONE);
    }
}
