/*
 * Shows a mixed list of question beans in a RecyclerView as tip, question and reply rows, each
 * with its own layout and holder. getItemViewType picks the row kind from the bean's runtime
 * class, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts both the
 * holder and the bean back to that kind. Tapping the translate icon on a question or reply row
 * passes its text to a Translate instance that reports back through onResult. onResult stores the
 * translation on the bean and refreshes that one row, so the next bind shows the translation
 * frame.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldatia.R;
import com.daldatia.bean.QuestionBean;
import com.daldatia.interfaces.TranslateCallback;
import com.daldatia.utils.Translate;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TranslateCallback {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TIP = 1, QUESTION = 2, REPLY = 3;
    private Context mContext;

    /**
     * The adapter's own list: the constructor and setList copy the caller's elements into it.
     * Later changes to the caller's list do not show until setList is called again. The beans
     * themselves are shared, so translations written in onResult also appear on the caller's
     * objects.
     */
    private List<QuestionBean> mList = new ArrayList<>();
    private Translate mTranslate;

    /**
     * Registers this adapter as the Translate callback, so every translation result arrives in
     * onResult below.
     */
    public QuestionAdapter(Context context, List<QuestionBean> list) {
        this.mContext = context;
        mList.clear();
        mList.addAll(list);
        mTranslate = new Translate();
        mTranslate.setCallback(this);
    }

    /**
     * Replaces all rows and redraws the whole list.
     */
    public void setList(List<QuestionBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder;
        if (type == TIP) {
            View view = inflater.inflate(R.layout.item_question_tip, viewGroup, false);
            holder = new TipsViewHolder(view);
        } else if (type == QUESTION) {
            View view = inflater.inflate(R.layout.item_question_1, viewGroup, false);
            holder = new QuestionViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_question_reply, viewGroup, false);
            holder = new ReplyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof TipsViewHolder) {
            TipsViewHolder holder = (TipsViewHolder) viewHolder;
            // The cast holds because getItemViewType returned TIP only for beans that are neither
            // reply nor question items.
            QuestionBean.TipsItem tips = (QuestionBean.TipsItem) mList.get(position);
            holder.mTvTime.setText(tips.getTipsTime());
            // Wraps the question text in quotes between two localized strings, giving a line of
            // the form: prefix"question text"suffix.
            holder.mTvContent.setText(String.format("%s\"%s\"%s", mContext.getString(R.string.question_you), tips.getQuestionContent(), mContext.getString(R.string.question_this)));
        } else if (viewHolder instanceof QuestionViewHolder) {
            QuestionViewHolder holder = (QuestionViewHolder) viewHolder;
            final QuestionBean.QuestionItem item = (QuestionBean.QuestionItem) mList.get(position);

            holder.mTvNameOrTime.setText(String.format("%s · %s", item.getName(), item.getTime()));
            holder.mTvContent.setText(item.getQuestionContent());
            // A true state shows the pass label on a blue background; false shows the to-audit
            // label on a yellow one.
            if (item.isState()) {
                holder.tv_statu.setText(mContext.getString(R.string.pass));
                holder.tv_statu.setBackgroundResource(R.drawable.question_blue_db);
            } else {
                holder.tv_statu.setText(mContext.getString(R.string.To_audit));
                holder.tv_statu.setBackgroundResource(R.drawable.question_yellow_db);
            }

            // The translation frame is shown only after a non-empty translation has been stored.
            // It is hidden again on rebind so a recycled holder does not keep another row's
            // translation.
            if (!TextUtils.isEmpty(item.getTranslateContent())) {
                holder.mFrameTrans.setVisibility(View.VISIBLE);
                holder.mTvTransContent.setText(item.getTranslateContent());
            } else {
                holder.mFrameTrans.setVisibility(View.GONE);
            }

            holder.mIvTrans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once a translation is stored, further taps do nothing, so an item is not
                    // translated again.
                    if (!TextUtils.isEmpty(item.getTranslateContent())) {
                        return;
                    }
                    // The position captured at bind time is sent along so onResult can find the
                    // bean. The regex strips single-digit tags such as "[em_3]" before
                    // translating, so "hi[em_3]" is sent as "hi", while "[em_12]" is left in the
                    // text.
                    mTranslate.translate(position, item.getQuestionContent().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                }
            });
        } else {
            ReplyViewHolder holder = (ReplyViewHolder) viewHolder;
            final QuestionBean.ReplyItem item = (QuestionBean.ReplyItem) mList.get(position);

            holder.mTvReplyTime.setText(String.format("%s · %s", item.getName(), item.getTime()));
            holder.mTvContent.setText(item.getReplyContent());
            holder.mTvReply1.setText(String.format("%s:%s", mContext.getString(R.string.question), item.getQuestionContent()));

            if (!TextUtils.isEmpty(item.getTranslateContent())) {
                holder.mFrameTrans.setVisibility(View.VISIBLE);
                holder.mTvTransContent.setText(item.getTranslateContent());
            } else {
                holder.mFrameTrans.setVisibility(View.GONE);
            }

            holder.mIvTrans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.getTranslateContent())) {
                        return;
                    }
                    mTranslate.translate(position, item.getReplyContent().replaceAll("(\\[em_)\\d{1}(\\])", ""));
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // ReplyItem is tested before QuestionItem, and any bean matching neither is treated as a
        // tip.
        if (mList.get(position) instanceof QuestionBean.ReplyItem) {
            return REPLY;
        } else if (mList.get(position) instanceof QuestionBean.QuestionItem) {
            return QUESTION;
        }
        return TIP;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onResult(int position, String result) {
        // A position at or past the end of the list is ignored. A tip at that position is also
        // left alone because it carries no translation field.
        if (mList.size() > position) {
            QuestionBean bean = mList.get(position);
            if (bean instanceof QuestionBean.QuestionItem) {
                QuestionBean.QuestionItem item = (QuestionBean.QuestionItem) mList.get(position);
                item.setTranslateContent(result);
                // Redraws only this row, so onBindViewHolder reads the new translation and makes
                // the frame visible.
                notifyItemChanged(position);
            } else if (bean instanceof QuestionBean.ReplyItem) {
                QuestionBean.ReplyItem item = (QuestionBean.ReplyItem) mList.get(position);
                item.setTranslateContent(result);
                notifyItemChanged(position);
            }

        }
    }


    class TipsViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTime;
        private TextView mTvContent;

        public TipsViewHolder(View itemView) {
            super(itemView);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_question_time);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_question_content);
        }
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvNameOrTime;
        private TextView mTvContent;
        private TextView tv_statu;
        private ImageView mIvTrans;
        private FrameLayout mFrameTrans;
        private TextView mTvTransContent;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            mTvNameOrTime = (TextView) itemView.findViewById(R.id.tv_question_name_time);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_question_1_content);
            mIvTrans = (ImageView) itemView.findViewById(R.id.ys_qus_trans);
            mFrameTrans = (FrameLayout) itemView.findViewById(R.id.ys_ques_trans);
            mTvTransContent = (TextView) itemView.findViewById(R.id.ys_tv_ques_translater_content);
            tv_statu = (TextView) itemView.findViewById(R.id.tv_statu);
        }
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvReplyTime;
        private TextView mTvContent;
        private TextView mTvReply1;

        private ImageView mIvTrans;
        private FrameLayout mFrameTrans;
        private TextView mTvTransContent;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            mTvReplyTime = (TextView) itemView.findViewById(R.id.tv_question_reply_time);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_question_reply_content);
            mTvReply1 = (TextView) itemView.findViewById(R.id.tv_question_reply_1);

            mIvTrans = (ImageView) itemView.findViewById(R.id.ys_qus_trans);
            mFrameTrans = (FrameLayout) itemView.findViewById(R.id.ys_ques_trans);
            mTvTransContent = (TextView) itemView.findViewById(R.id.ys_tv_ques_translater_content);
        }
    }

}
