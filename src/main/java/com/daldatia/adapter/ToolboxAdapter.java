/*
 * Hands prebuilt CHIconWidget views straight to a grid and ignores convertView. Each widget must
 * therefore be its own instance, because a view that already has a parent cannot be added to a
 * second one.
 */
package com.daldatia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldatia.view.widget.CHIconWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具箱网格适配器：每格就是工具自己的图标控件
 */
public class ToolboxAdapter extends BaseAdapter {

    private List<CHIconWidget> mData = new ArrayList<>();

    public void setData(List<CHIconWidget> data) {
        // The list is kept by reference, not copied; null is allowed and gives an empty grid.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because each position already owns its widget.
        return mData.get(position);
    }
}
