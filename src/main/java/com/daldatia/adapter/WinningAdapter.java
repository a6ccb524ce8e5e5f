/*
 * Lists winner names in a ListView adapter, one row per name, and every row shows the same time
 * string that was passed to the constructor.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldatia.R;

import java.util.List;

public class WinningAdapter extends BaseAdapter {

    private List<String> mNameList;

    private String mTime;
    private Context mContext;

    public WinningAdapter(List<String> list, String time, Context mContext) {
        mNameList = list;
        mTime = time;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null name list gives zero rows.
        return mNameList == null ? 0 : mNameList.size();
    }

    @Override
    public Object getItem(int i) {
        return mNameList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHodler hodler;
        // Inflates item_winning only when there is no recycled view. Reused rows carry their
        // ViewHodler in the view's tag, so the id lookups run once per inflated view rather than
        // on every bind.
        if (view == null) {
            hodler = new ViewHodler();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_winning, null);
            hodler.mWinningName = (TextView) view.findViewById(R.id.tv_winning_name);
            hodler.mWinningTime = (TextView) view.findViewById(R.id.tv_winning_time);
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) view.getTag();
        }
        hodler.mWinningName.setText(mNameList.get(i));
        // The single time string is shared by all rows rather than stored per name.
        hodler.mWinningTime.setText(mTime);
        return view;
    }

    class ViewHodler {
        TextView mWinningName;
        TextView mWinningTime;
    }

}
