/*
 * A base list adapter that inflates rows from a single layout id and reuses a recycled row by
 * reading the holder from its tag. It hands the holder and the item to convert for filling.
 * Positions double as item ids.
 */
package com.torroria.user.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** A list adapter whose rows all come from one layout; subclasses fill a row in convert. */
public abstract class ListViewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * Held by reference: getCount reads size() each time, so the caller's changes show after
     * notifyDataSetChanged.
     */
    protected List<T> mDatas;
    private final int layoutId;

    public ListViewAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row's tag must be a ViewHolder; the base holder sets the tag when it inflates
        // the row.
        ViewHolder holder = convertView == null ? new ViewHolder(mContext, parent, layoutId)
                : (ViewHolder) convertView.getTag();
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T t);

    public static class ViewHolder extends com.torroria.user.holder.ViewHolder {
        ViewHolder(Context context, ViewGroup parent, int layoutId) {
            super(context, parent, layoutId);
        }
    }
}
