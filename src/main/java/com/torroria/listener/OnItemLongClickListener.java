/*
 * Receives a long press on a RecyclerView item: its holder, its position and the pressed view.
 */
package com.torroria.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemLongClickListener {
    void onItemLongClick(RecyclerView.ViewHolder holder, int position, View v);
}
