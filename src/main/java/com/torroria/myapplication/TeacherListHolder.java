/*
 * The base ListViewAdapter inflates item_teacher_list for each teacher and calls convert. convert
 * sets the name and loads the avatar address with Glide, or shows the default portrait when the
 * address is null or empty.
 */
package com.torroria.myapplication;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torroria.R;
import com.torroria.user.adpter.ListViewAdapter;

import java.util.List;

/** The teachers of a class, in a grid: portrait and name. */
public class TeacherListHolder extends ListViewAdapter<Teachers> {

    public TeacherListHolder(Context context, List<Teachers> datas) {
        super(context, datas, R.layout.item_teacher_list);
    }

    @Override
    public void convert(ViewHolder holder, Teachers bean) {
        ((TextView) holder.getView(R.id.teacher_name)).setText(bean.getName());
        ImageView avatar = (ImageView) holder.getView(R.id.teacher_avatar);
        if (!TextUtils.isEmpty(bean.getAvatar())) {
            Glide.with(mContext).load(bean.getAvatar()).into(avatar);
        } else {
            // The image is set explicitly because a reused cell may still show the previous
            // teacher's portrait.
            avatar.setImageResource(R.mipmap.davatar);
        }
    }
}
