/*
 * Base for list adapters that show a list of items with one row marked as selected. getView gets a
 * recycled or new holder from ViewHolder.get for the constructor's layout id, colours that
 * holder's typebg and tv_wenti views as selected or unselected, then passes the holder and the
 * item to the subclass's convert. The selected position is held in clickTemp and changed through
 * setSeclection.
 */
package com.torroria.user.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroria.R;
import com.torroria.user.holder.ViewHolder;

import java.util.List;

public abstract class  TypeListViewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * Holds the same context as mContext; used for the colour lookups in getView.
     */
    private Context getmContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    private int layoutId;
/**
 * -1 matches no position, so no row is marked until setSeclection is called.
 */
private int clickTemp = -1;
    //设置默认选择项
    public void setSeclection(int position) {
        // Only stores the position; rows show the change the next time the list calls getView.
        clickTemp = position;
    }

    public TypeListViewAdapter(Context context, List<T> datas, int layoutId)
    {
        mContext = context;
        getmContext = context;
        mInflater = LayoutInflater.from(context);
        // The caller's list is kept as given, so getCount and getItem follow later changes to it.
        mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public T getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids do not stay with items when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The row layout must contain typebg as a LinearLayout and tv_wenti as a TextView, or the
        // casts below throw.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);

        // Both branches set the background and the text colour, so a recycled row that was marked
        // earlier is reset. Example: with clickTemp 2, row 2 gets the secondFont background and
        // white text, while rows 0, 1 and 3 get task_font and main_gray.
        if (clickTemp == position) {
            ((LinearLayout) holder.getView(R.id.typebg)).setBackgroundResource(R.color.secondFont);
            ((TextView)holder.getView(R.id.tv_wenti)).setTextColor(getmContext.getResources().getColor(R.color.white));
        }else {
            ((LinearLayout) holder.getView(R.id.typebg)).setBackgroundResource(R.color.task_font);
            ((TextView)holder.getView(R.id.tv_wenti)).setTextColor(getmContext.getResources().getColor(R.color.main_gray));
        }

        // convert runs after the colouring, so a subclass can override those colours for its own
        // item.
        convert(holder, getItem(position));
        return holder.getConvertView();

    }

    /**
     * Subclasses fill in the row's content for one item through the holder.
     */
    public abstract void convert(ViewHolder holder, T t);
}
