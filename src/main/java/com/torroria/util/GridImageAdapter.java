/*
 * A picture grid adapter that reuses its superclass's cells and view types but binds them itself.
 * The camera-type cell becomes an add tile that calls the pick listener. Every other cell shows a
 * media item with a delete button, a duration badge for video, an audio placeholder for audio, and
 * optional tap and long-press handlers. The listeners are kept here as well as passed up, because
 * this binding reads them.
 */
package com.torroria.util;

import android.net.Uri;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.tools.DateUtils;
import com.torroria.R;
import com.torroria.listener.OnItemLongClickListener;

/**
 * The picture grid of the homework screens: the cells and add tile of GridQuestionImageAdapter,
 * without its upload on showing (these screens upload the picked files themselves).
 */
public class GridImageAdapter extends GridQuestionImageAdapter {
    /**
     * Own copies of the listeners, read by onBindViewHolder below.
     */
    private final onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        super(context, mOnAddPicClickListener);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        super.setOnItemClickListener(l);
        this.mItemClickListener = l;
    }

    @Override
    public void setItemLongClickListener(OnItemLongClickListener l) {
        super.setItemLongClickListener(l);
        this.mItemLongClickListener = l;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The add tile has no delete button and calls back instead of showing media.
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.mImg.setImageResource(R.mipmap.q_tx);
            holder.mImg.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
            holder.mIvDel.setVisibility(View.INVISIBLE);
            return;
        }
        holder.mIvDel.setVisibility(View.VISIBLE);
        // The position is read at click time, so the right item is removed even after rows above
        // it were deleted.
        holder.mIvDel.setOnClickListener(view -> delete(holder.getAdapterPosition()));
        LocalMedia media = getData().get(position);
        // An item with no path gets only its delete button.
        if (TextUtils.isEmpty(media.getPath())) {
            return;
        }
        // The compressed file is shown when there is one, otherwise the original.
        final String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
        holder.tvDuration.setVisibility(PictureMimeType.isHasVideo(media.getMimeType()) ? View.VISIBLE : View.GONE);
        holder.tvDuration.setText(DateUtils.formatDurationTime(media.getDuration()));
        if (media.getChooseModel() == PictureMimeType.ofAudio()) {
            holder.tvDuration.setVisibility(View.VISIBLE);
            holder.tvDuration.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.picture_icon_audio, 0, 0, 0);
            holder.mImg.setImageResource(R.drawable.picture_audio_placeholder);
        } else {
            holder.tvDuration.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.picture_icon_video, 0, 0, 0);
            Glide.with(holder.itemView.getContext())
                    .load(PictureMimeType.isContent(path) ? (Object) Uri.parse(path) : (Object) path)
                    .centerCrop()
                    .placeholder(R.color.app_color_f6)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mImg);
        }
        // Tap and long-press handlers are attached only once a listener has been set, and they
        // also read the position at click time.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> mItemClickListener.onItemClick(v, holder.getAdapterPosition()));
        }
        if (mItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                mItemLongClickListener.onItemLongClick(holder, holder.getAdapterPosition(), v);
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }
    }
}
