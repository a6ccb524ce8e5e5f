/*
 * List adapter that inflates pic_item_list for each Pic and loads its address into the row's image
 * view with Glide.
 */
package com.torroria.user.holder;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torroria.AppContext;
import com.torroria.R;
import com.torroria.user.adpter.ListViewAdapter;
import com.torroria.user.bean.Pic;

import java.util.List;

public class PicListHolder extends ListViewAdapter<Pic> {

    public PicListHolder(Context context, List<Pic> datas) {
        super(context, datas, R.layout.pic_item_list);
    }

    /**
     * Both branches pass the address unchanged to Glide. getPic() must be non-null, since
     * startsWith is called on it.
     */
    @Override
    public void convert(ListViewAdapter.ViewHolder holder, Pic bean) {


        // 图片地址按原协议加载
        if (bean.getPic().startsWith("https://")) {
            String httptouxiang = bean.getPic();
            Glide.with(AppContext.context()).load(httptouxiang).into(((ImageView) holder.getView(R.id.image)));

        } else {
            Glide.with(AppContext.context()).load(bean.getPic()).into(((ImageView) holder.getView(R.id.image)));

        }


    }
}
