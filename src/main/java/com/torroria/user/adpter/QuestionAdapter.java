/*
 * Provides the RecyclerView rows for Question items; BaseRecyclerViewAdapter handles data and
 * mode, and this subclass only creates a QuestionHolder around a row inflated from
 * item_question_list.
 */
package com.torroria.user.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torroria.R;
import com.torroria.base.BaseRecyclerViewAdapter;
import com.torroria.user.bean.Question;
import com.torroria.user.holder.QuestionHolder;

public class QuestionAdapter extends BaseRecyclerViewAdapter<Question> {

    public QuestionAdapter(Context mContext, int mode) {
        super(mContext, mode);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, and attachToRoot is false so the RecyclerView, not
        // the inflater, attaches the row.
        View view = mInflater.inflate(R.layout.item_question_list, parent, false);
        return new QuestionHolder(view);
    }
}
