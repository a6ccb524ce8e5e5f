/*
 * Backs an AdapterView list of lettered answer checkboxes. setData hands in the AnswerBean list,
 * and getView labels each row by position and shows each bean's checked flag. It also writes every
 * user toggle back into that same list before telling the CheckBoxCallBack, so getmList returns
 * the current selections. Whether boxes can be ticked comes from setCheckable. A RoomInfo role of
 * 4 or -1 disables them regardless, and a role of 4 also makes the listener ignore changes.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.daldatia.R;
import com.daldatia.bean.AnswerBean;
import com.ralvovo.bean.RoomInfo;

import java.util.List;

public class AnswerAdapter extends BaseAdapter{

    private Context mContext;
    private List<AnswerBean> mList;
    private int mItemHeight;
    private CheckBoxCallBack mCallBack;
    private boolean isCheckable = true;
    public AnswerAdapter(Context activity){
        mContext = activity;


    }
    /**
     * Keeps the caller's list itself, not a copy, so checked changes made in getView land in the
     * caller's beans.
     */
    public void setData(List<AnswerBean> list) {
        mList = list;
        notifyDataSetChanged();
    }
    public List<AnswerBean> getmList(){
        return mList;
    }
    @Override
    public int getCount() {
        // Before setData the list is null and the count is 0.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holds the measured height recorded by the last getView call; 0 until a row has been bound.
     */
    public int getItemHeight() {
        return mItemHeight;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_answer, null, false);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = convertView.findViewById(R.id.cb);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The position is stored on the checkbox so the listener reads the row's current bean
        // index from the tag when it fires.
        viewHolder.checkBox.setTag(position);
        // Enabled state is reset on every bind because a recycled row keeps its last state; the
        // role check below can only turn it off.
        viewHolder.checkBox.setEnabled(isCheckable);
        int iRole = RoomInfo.getInstance().getMySelfRole();
        if(iRole == 4 || iRole == -1){
            viewHolder.checkBox.setEnabled(false);
        }
        // Position maps to a letter, e.g. position 2 shows C; only positions 0 to 7 get a label.
        if(position == 0){
            viewHolder.checkBox.setText("A");
        }else if(position == 1){
            viewHolder.checkBox.setText("B");
        }else if(position == 2){
            viewHolder.checkBox.setText("C");
        }else if(position == 3){
            viewHolder.checkBox.setText("D");
        }else if (position == 4){
            viewHolder.checkBox.setText("E");
        }else if (position == 5){
            viewHolder.checkBox.setText("F");
        }else if (position == 6){
            viewHolder.checkBox.setText("G");
        }else if (position == 7){
            viewHolder.checkBox.setText("H");
        }

        AnswerBean answerBean = mList.get(position);
        if(answerBean != null){
            if(answerBean.isChecked()){
                viewHolder.checkBox.setChecked(true);

            }else{
                viewHolder.checkBox.setChecked(false);
            }
        }

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(RoomInfo.getInstance().getMySelfRole() != 4) {
                    // Uses the tag rather than the captured position to find the bean; role 4
                    // skips both the write and the callback.
                    int po = (int) compoundButton.getTag();
                    if (b) {
                        mList.get(po).setChecked(true);
                    } else {
                        mList.get(po).setChecked(false);
                    }
                    if(mCallBack != null){
                        mCallBack.checkedChangeCallBack();
                    }
                }
            }
        });

        // Records the height for getItemHeight; it reflects whichever row was bound last.
        mItemHeight = convertView.getMeasuredHeight();
        return convertView;
    }

    public interface CheckBoxCallBack{
        //复选框的事件回调
        void checkedChangeCallBack();
    }
    private class ViewHolder{
        private CheckBox checkBox;
    }

    public void setCallBack(CheckBoxCallBack callBack){
        this.mCallBack = callBack;
    }

    /**
     * notifyDataSetChanged rebinds the rows so the new enabled state reaches the visible
     * checkboxes.
     */
    public void setCheckable(boolean flag){
        isCheckable = flag;
        notifyDataSetChanged();
    }


}
