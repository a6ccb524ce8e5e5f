/*
 * List adapter for the account-switch list. Each User row shows the name with the main phone in
 * brackets. The current account is picked out by text color and by which of two icons is visible.
 */
package com.torroria.user.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroria.AppContext;
import com.torroria.R;
import com.torroria.user.adpter.ListViewAdapter;
import com.torroria.user.bean.User;

import java.util.List;

/**
 * 切换账号列表
 */
public class SwitchHolder extends ListViewAdapter<User> {

    private Context context;

    public SwitchHolder(Context context, List<User> datas) {
        super(context, datas, R.layout.item_switch_list);
    }

    @Override
    public void convert(ListViewAdapter.ViewHolder holder, User bean) {
        // Only getIs_self() == 1 marks the current account: main_color text, duihao shown and
        // tupian hidden. Any other value gets me_font text with the icons reversed. Name "A" and
        // phone "123" read "A(123)". Both branches set both icons, so a reused row never keeps the
        // previous row's state.
        if (bean.getIs_self() == 1) {
            ((TextView) holder.getView(R.id.cur_account)).setText(bean.getName() + "(" + bean.getMain_phone() + ")");
            ((TextView) holder.getView(R.id.cur_account)).setTextColor(AppContext.context().getResources().getColor(R.color.main_color));
            ((ImageView) holder.getView(R.id.duihao)).setVisibility(View.VISIBLE);
            ((ImageView) holder.getView(R.id.tupian)).setVisibility(View.GONE);
        } else {
            ((TextView) holder.getView(R.id.cur_account)).setText(bean.getName() + "(" + bean.getMain_phone() + ")");
            ((TextView) holder.getView(R.id.cur_account)).setTextColor(AppContext.context().getResources().getColor(R.color.me_font));
            ((ImageView) holder.getView(R.id.duihao)).setVisibility(View.GONE);
            ((ImageView) holder.getView(R.id.tupian)).setVisibility(View.VISIBLE);
        }

    }
}
