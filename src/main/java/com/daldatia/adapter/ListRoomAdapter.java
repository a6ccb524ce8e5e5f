/*
 * Shows notices, each with an icon chosen by its type, a time, its content and an optional
 * translation panel, and fetches translations on demand. A translate tap either reveals a stored
 * translation or passes the content and row position to a shared Translate. Translate answers
 * through onResult, which stores the text, sets the display flag and redraws that row.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldatia.R;
import com.daldatia.bean.ListRoomItemBean;
import com.daldatia.interfaces.TranslateCallback;
import com.daldatia.utils.Translate;

import java.util.ArrayList;
import java.util.List;

public class ListRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TranslateCallback {

    /**
     * The constructor and setList copy elements in, so later changes to the caller's list are not
     * seen.
     */
    private List<ListRoomItemBean> mList = new ArrayList<>();
    private Context mContext;
    /**
     * Results are matched to rows only by the position sent with each request.
     */
    private Translate mTranslate = new Translate();

    public ListRoomAdapter(Context context, List<ListRoomItemBean> list) {
        mTranslate.setCallback(this);
        mContext = context;
        mList.clear();
        mList.addAll(list);
    }


    public void setList(List<ListRoomItemBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.item_classroom_notice, viewGroup, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final NoticeViewHolder holder = (NoticeViewHolder) viewHolder;
        // Every item is cast to NoticeItemBean, so any other subtype in the list makes binding
        // throw ClassCastException.
        ListRoomItemBean.NoticeItemBean itemBean = (ListRoomItemBean.NoticeItemBean) mList.get(position);
        // Any other type string leaves whatever icon the recycled view last had.
        if ("LiveNoticeBoard".equals(itemBean.getType())) {
            holder.mIvnotion.setImageResource(R.mipmap.icon_notion);
        } else if ("LiveNoticeInform".equals(itemBean.getType())) {
            holder.mIvnotion.setImageResource(R.mipmap.icon_notice_live);
        }
        holder.mNoticeTime.setText(itemBean.getTime());
        holder.mTvContent.setText(itemBean.getContent());
        // The panel needs both the flag and a non-empty translation, so a set flag with no text
        // stays hidden.
        if (itemBean.isDisplay() && !TextUtils.isEmpty(itemBean.getTranslateContent())) {
            holder.mLltrans.setVisibility(View.VISIBLE);
            holder.mTvTransContent.setVisibility(View.VISIBLE);
            holder.mTvTransContent.setText(((ListRoomItemBean.NoticeItemBean) mList.get(position)).getTranslateContent());
        } else {
            holder.mLltrans.setVisibility(View.GONE);
            holder.mTvTransContent.setVisibility(View.GONE);
        }

        holder.mIvTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored translation is reused: setting the flag and rebinding is enough to show
                // it.
                if (!TextUtils.isEmpty(itemBean.getTranslateContent())) {
                    itemBean.setDisplay(true);
                    notifyItemChanged(position);
                } else {
                    // Otherwise the panel appears only when onResult arrives for this position,
                    // and since the pattern allows one digit, a tag like [em_12] stays in the
                    // text.
                    String content = itemBean.getContent();
                    // strip emoji tags such as [em_1] before translating
                    mTranslate.translate(position, content.replaceAll("(\\[em_)\\d{1}(\\])", ""));
                }
            }
        });

        holder.mIvCloseTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag keeps the panel hidden on rebind, while the stored translation
                // is kept for the next tap.
                itemBean.setDisplay(false);
                holder.mLltrans.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onResult(int position, String result) {
        // Results for positions past the current end, such as after setList shrank the list, are
        // dropped, and non-notice items are skipped.
        if (mList.size() > position) {
            ListRoomItemBean itemBean = mList.get(position);
            if (itemBean instanceof ListRoomItemBean.NoticeItemBean) {
                ListRoomItemBean.NoticeItemBean noticeItemBean = (ListRoomItemBean.NoticeItemBean) mList.get(position);
                noticeItemBean.setTranslateContent(result);
                noticeItemBean.setDisplay(true);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Caches the views of item_classroom_notice that are looked up once per inflated row.
     */
    class NoticeViewHolder extends RecyclerView.ViewHolder {

        public ImageView mIvTrans;
        public TextView mTvContent;
        public LinearLayout mLlNotion;
        private TextView mTvTransContent;
        private ImageView mIvCloseTrans;
        private LinearLayout mLltrans;
        private ImageView mIvnotion;
        public TextView mNoticeTime;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            mLltrans = itemView.findViewById(R.id.ys_class_notion_trans);
            mIvTrans = itemView.findViewById(R.id.notice_translate);
            mTvContent = itemView.findViewById(R.id.notice_content);
            mLlNotion = itemView.findViewById(R.id.ys_class_notion);
            mTvTransContent = itemView.findViewById(R.id.ys_tv_class_translater_content);
            mIvCloseTrans = itemView.findViewById(R.id.ys_tv_class_translater_close);
            mIvnotion = itemView.findViewById(R.id.notice_icon);
            mNoticeTime = itemView.findViewById(R.id.tv_notice_time);
        }
    }

}
