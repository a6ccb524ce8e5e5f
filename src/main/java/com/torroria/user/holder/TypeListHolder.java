/*
 * List adapter built on TypeListViewAdapter that fills each item_me_type_list row with a Types
 * entry's id and title.
 */
package com.torroria.user.holder;

import android.content.Context;
import android.widget.TextView;

import com.torroria.R;
import com.torroria.user.adpter.TypeListViewAdapter;
import com.torroria.user.bean.Types;

import java.util.List;

public class TypeListHolder extends TypeListViewAdapter<Types> {

    public TypeListHolder(Context context, List<Types> datas) {
        super(context, datas, R.layout.item_me_type_list);
    }

    /**
     * Both text views are rewritten on every call, so a reused row shows only the current entry.
     */
    @Override
    public void convert(ViewHolder holder, Types bean) {
        ((TextView) holder.getView(R.id.tv_id)).setText(bean.getId());
        ((TextView) holder.getView(R.id.tv_wenti)).setText(bean.getTitle());

    }
}
