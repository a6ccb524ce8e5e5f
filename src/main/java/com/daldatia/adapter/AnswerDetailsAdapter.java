/*
 * Lists answer records as rows of nickname, answer and time text. setData copies the given beans
 * into an internal list, so later changes to the caller's list do not show, and clear empties it.
 * getView fills three TextViews per row and applies a pixel text size when setTextSize has set one
 * above 0.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.bean.AnswerDetailsBean;

import java.util.ArrayList;
import java.util.List;

public class AnswerDetailsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty and is never reassigned, so getCount is 0 until setData.
     */
    private List<AnswerDetailsBean> mList = new ArrayList<>();
    private float mTextSize = 0;
    public AnswerDetailsAdapter(Context context){
        mContext = context;
    }
    /**
     * Replaces the contents in place: clear, then addAll, then redraw.
     */
    public void setData(List<AnswerDetailsBean> list){
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }
    public void clear(){
        if(mList != null && mList.size() > 0){
            mList.clear();
        }
        notifyDataSetChanged();
    }
    /**
     * Does not refresh the list; the size is applied the next time rows are bound, e.g.
     * setTextSize(36f) followed by setData makes all three fields 36px.
     */
    public void setTextSize(float textSize){
        mTextSize = textSize;
    }
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_answer_details, null, false);
            viewHolder = new ViewHolder();
            viewHolder.mName = convertView.findViewById(R.id.tv_answer_details_name);
            viewHolder.mAnswers = convertView.findViewById(R.id.tv_answer_details_answers);
            viewHolder.mTime = convertView.findViewById(R.id.tv_answer_details_time);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        if(mList.size() > 0){
            viewHolder.mName.setText(mList.get(position).getNickname());
            viewHolder.mAnswers.setText(mList.get(position).getAnswer());
            viewHolder.mTime.setText(mList.get(position).getTime());
            // A size of 0 or below leaves the layout's own text size in place.
            if(mTextSize > 0) {
                viewHolder.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                viewHolder.mAnswers.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                viewHolder.mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            }
        }
        return convertView;
    }
    class ViewHolder{
        TextView mName;
        TextView mAnswers;
        TextView mTime;
    }
}
