/*
 * List adapter using the same row layout and field mapping as PlayBackListHolder: part into the
 * year view, HTTPS play path into the address view.
 */
package com.torroria.user.holder;

import android.content.Context;
import android.widget.TextView;

import com.torroria.R;
import com.torroria.myapplication.Play;
import com.torroria.user.adpter.ListViewAdapter;

import java.util.List;

public class PlayHolder extends ListViewAdapter<Play> {

    public PlayHolder(Context context, List<Play> datas) {
        super(context, datas, R.layout.playback_item_list);
    }

    /**
     * Both text views are rewritten on every call, so a reused row shows only the current Play.
     */
    @Override
    public void convert(ListViewAdapter.ViewHolder holder, Play bean) {
        ((TextView) holder.getView(R.id.year)).setText(bean.getPart());
        ((TextView) holder.getView(R.id.address)).setText(bean.getHttps_playpath());

    }
}
