/*
 * Shows a RecyclerView list of chat targets from which one can be chosen. Each row shows the
 * bean's name and a selected icon driven by the bean's selected flag, and row 0 also gets a
 * highlight background. When a listener is set, a click moves the selected flag to the clicked
 * bean, reports its id and name through OnItemClickListener and redraws all rows.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldatia.R;
import com.daldatia.bean.ChatBean;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds the caller's list; selection changes are written into its beans.
     */
    private List<ChatBean> mList;
    private OnItemClickListener mListener;
    public ChatAdapter(Context context, List<ChatBean> list){
        mContext = context;
        mList = list;
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_list,viewGroup,false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatViewHolder holder = (ChatViewHolder) viewHolder;
        ChatBean item = mList.get(position);
        // Row 0's icon is also set here, but the bean's flag below decides the final icon state
        // for every row.
        if(position == 0) {
            holder.mItem.setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.vote_result_bg_color)));
            holder.mChatSelected.setSelected(true);
        } else {
            // Restores the background saved at holder creation, since a recycled holder may still
            // carry row 0's highlight.
            holder.mItem.setBackground(holder.mDefaultBg);
        }
        holder.mChatName.setText(item.getName());
        if(item.isSelected()) {
            holder.mChatSelected.setSelected(true);
        }else {
            holder.mChatSelected.setSelected(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    // Clears only the first selected bean found, which is enough while this
                    // handler keeps at most one bean selected.
                    for (ChatBean chatBean: mList) {
                        if(chatBean.isSelected()){
                            chatBean.setSelected(false);
                            break;
                        }
                    }
                    item.setSelected(true);
                    mListener.setSelected(item.getId(),item.getName());
                    // Full refresh so the previously selected row's icon also updates.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    class ChatViewHolder extends RecyclerView.ViewHolder{
        private FrameLayout mItem;
        private TextView mChatName;
        private ImageView mChatSelected;
        private Drawable mDefaultBg;

        public ChatViewHolder(View itemView){
            super(itemView);
            mItem = itemView.findViewById(R.id.fl_chat_item);
            // Saved once from the inflated layout so bind can switch back from the highlight.
            mDefaultBg = mItem.getBackground();
            mChatName = itemView.findViewById(R.id.tv_chat_name);
            mChatSelected = itemView.findViewById(R.id.im_chat_selected);
        }
    }

    public interface OnItemClickListener {
        void setSelected(String toWho, String toName);
    }

}
