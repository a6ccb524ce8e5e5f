/*
 * Shows picked media in a grid with an add tile and per-item delete buttons, and uploads each
 * local item the first time it is bound. onBindViewHolder picks an upload method by MIME type, and
 * each method starts a worker thread that posts its outcome back through handler. On success,
 * addUploaded records the server entry in list1 and in picList or videoList; on failure,
 * uploadFailed drops the item from the grid. The uploaded map ties each local item to its server
 * entry, so a rebind never starts a second upload and a delete can find the matching list1 entry.
 * Items whose path is already on the upload server skip uploading and go straight into list1.
 */
package com.torroria.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.tools.DateUtils;
import com.torroria.R;
import com.torroria.common.result.Result;
import com.torroria.listener.OnItemLongClickListener;
import com.torroria.widget.SimplexToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 图片列表适配器
 */
public class GridQuestionImageAdapter extends RecyclerView.Adapter<GridQuestionImageAdapter.ViewHolder> {
    /**
     * Returned only for the add tile's position, while TYPE_PICTURE covers every media item; both
     * types inflate the same layout.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;
    public static final String TAG = "PictureSelector";
    private LayoutInflater mInflater;
    private onAddPicClickListener mOnAddPicClickListener;
    /**
     * Items shown in the grid, in display order; its size decides where the add tile sits.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Entries to submit, all server-side: either the entry returned by an upload or an item whose
     * path already points at the upload server.
     */
    private List<LocalMedia> list1 = new ArrayList<>();
    /**
     * Key is the local item and value is its server entry, or null while the upload is still
     * running. Removing a key makes any later result for that item be ignored by addUploaded and
     * uploadFailed.
     */
    private final Map<LocalMedia, LocalMedia> uploaded = new HashMap<>();
    private OnItemClickListener mItemClickListener;
    /**
     * Once list holds this many items, getItemCount stops adding the extra add-tile slot.
     */
    private int selectMax = 9;
    private OnItemLongClickListener mItemLongClickListener;
    /**
     * Created by each upload call on the calling thread, so the posted results run on that thread,
     * which for uploads started from binding is the UI thread.
     */
    private Handler handler;
    /**
     * Server entries from image uploads; videoList below receives both video and audio results.
     */
    List<LocalMedia> picList = new ArrayList<>();
    List<LocalMedia> videoList = new ArrayList<>();

    public GridQuestionImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    /**
     * Guards against NO_POSITION (-1) and out-of-range indexes, then notifies from index onward so
     * the following holders rebind with their shifted positions.
     */
    public void delete(int index) {
        try {
            if (index != RecyclerView.NO_POSITION&&list.size()>index) {
                list.remove(index);
                notifyItemRemoved(index);
                notifyItemRangeChanged(index, list.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * Keeps the caller's reference rather than copying, so caller and adapter share one list and
     * changes show after a notify.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    /**
     * Returns a fresh empty list when list is null, so callers can iterate without a null check.
     */
    public List<LocalMedia> getData() {
        return list == null ? new ArrayList<>() : list;
    }

    public List<LocalMedia> getList1() {
        return list1;
    }

    public void setList1(List<LocalMedia> list1) {
        this.list1 = list1;
    }



    /**
     * Removes without notifying, so the caller must notify the adapter itself.
     */
    public void remove(int position) {
        if (null != list && position < list.size()) list.remove(position);
    }

    @Override
    public int getItemCount() {
        // One slot more than the items while there is room for the add tile: with selectMax 9, 3
        // items give 4 slots (tile at position 3), and 9 items give 9 slots with no tile.
        if (list.size() < selectMax) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.gv_filter_image, viewGroup, false);
        final ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    /**
     * The add tile is always the slot right after the last item, so with 3 items only position 3
     * matches; the ternary yields list.size() in both branches.
     */
    private boolean isShowAddItem(int position) {
        int size = list.size() == 0 ? 0 : list.size();
        return position == size;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final int itemViewType = getItemViewType(position);
            // The add tile only forwards clicks to the listener; INVISIBLE rather than GONE keeps
            // the delete icon's space in the layout.
            if (itemViewType == TYPE_CAMERA) {
                holder.mImg.setImageResource(R.mipmap.q_tx);
                holder.mImg.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
                holder.mIvDel.setVisibility(View.INVISIBLE);
            } else {
            holder.mIvDel.setVisibility(View.VISIBLE);
                holder.mIvDel.setOnClickListener(view -> {
                    // The position is read at click time, not captured from binding, because
                    // earlier deletes shift items after this holder was bound.
                    int index = holder.getAdapterPosition();
                    // 这里有时会返回-1造成数据下标越界
                    if (index != RecyclerView.NO_POSITION&&list.size()>index) {
                        LocalMedia removed = list.remove(index);
                        // Returns the server entry when the upload finished, or null when it is
                        // pending or the item was never uploaded; dropping the key also makes a
                        // pending result be discarded when it arrives.
                        LocalMedia up = uploaded.remove(removed);
                        // Already-remote items sit in list1 as themselves, so the item itself is
                        // removed when no server entry exists.
                        list1.remove(up != null ? up : removed);
                        notifyItemRemoved(index);
                        notifyItemRangeChanged(index, list.size());
                    }
                });
                LocalMedia media = list.get(position);
                String mimeType = media.getMimeType();
                // Uploads start from binding; the list1 check here and the uploaded check inside
                // each upload method keep rebinds from sending the same item twice.
                if (PictureMimeType.isHasImage(mimeType)) {//图片上传
                    // A path on the upload server means the item is already stored there, so it
                    // only gets its MIME type set and joins list1 directly.
                    if (media.getPath().contains("https://www.media-service.example")){
                        media.setMimeType("image/jpeg");
                        if (!list1.contains(media))
                            list1.add(media);
                    }else{
                        try {
                            if (!list1.contains(media))
                                upHead(media);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("video/mp4".equals(mimeType)) {//视频上传
                    if (media.getPath().contains("https://www.media-service.example")){
                        media.setMimeType("video/mp4");
                        if (!list1.contains(media))
                            list1.add(media);
                    }else{
                        try {
                            if (!list1.contains(media))
                                upHeadVideo(media);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if("audio/mpeg".equals(mimeType)){//音频上传
                    if (media.getPath().contains("https://www.media-service.example")){
                        media.setMimeType("audio/mpeg");
                        if (!list1.contains(media))
                            list1.add(media);
                    }else{
                        try {
                            if (!list1.contains(media))
                                upHeadAudio(media);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("audio/mp4".equals(mimeType)) {//audio/mp4 同样按音频上传
                    if (media.getPath().contains("https://www.media-service.example")){
                        media.setMimeType("audio/mpeg");
                        if (!list1.contains(media))
                            list1.add(media);
                    }else{
                        try {
                            if (!list1.contains(media))
                                upHeadAudio(media);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An item without a path gets no preview or click handlers; the delete button set
                // above still works.
                if (null == media || TextUtils.isEmpty(media.getPath())) {
                    return;
                }
                int mediaType = media.getChooseModel();
                final String path;
                // Chooses the preview file: cut-only items show the cut path, any compressed item
                // (cut or not) shows the compressed file, and unedited items show the original
                // path.
                if (media.isCut() && !media.isCompressed()) {
                    // 裁剪过
                    path = media.getCutPath();
                } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    path = media.getCompressPath();
                } else {
                    // 原图
                    path = media.getPath();
                }
                // The following lines only log the item's various paths and flags for debugging.
                Log.i(TAG, "原图地址::" + media.getPath());
                if (media.isCut()) {
                    Log.i(TAG, "裁剪地址::" + media.getCutPath());
                }
                if (media.isCompressed()) {
                    Log.i(TAG, "压缩地址::" + media.getCompressPath());
                    Log.i(TAG, "压缩后文件大小::" + (new File(media.getCompressPath()).length() / 1024) + "k");
                }
                if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
                    Log.i(TAG, "Android Q特有地址::" + media.getAndroidQToPath());
                }
                if (media.isOriginal()) {
                    Log.i(TAG, "是否开启原图功能::" + true);
                    Log.i(TAG, "开启原图功能后地址::" + media.getOriginalPath());
                }

                long duration = media.getDuration();
                // Video MIME types show the duration; the audio check below forces it visible as
                // well and swaps in the audio icon.
                holder.tvDuration.setVisibility(PictureMimeType.isHasVideo(media.getMimeType())
                        ? View.VISIBLE : View.GONE);
                if (mediaType == PictureMimeType.ofAudio()) {
                    holder.tvDuration.setVisibility(View.VISIBLE);
                    holder.tvDuration.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.picture_icon_audio,
                            0, 0, 0);
                } else {
                    holder.tvDuration.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.picture_icon_video,
                            0, 0, 0);
                }
                holder.tvDuration.setText(DateUtils.formatDurationTime(duration));

                // Audio has no frame to decode, so it shows a fixed placeholder while everything
                // else loads through Glide.
                if (mediaType == PictureMimeType.ofAudio()) {
                    holder.mImg.setImageResource(R.drawable.picture_audio_placeholder);
                } else {
                    Glide.with(holder.itemView.getContext())
                            .load(PictureMimeType.isContent(path) && !media.isCut() && !media.isCompressed()
                                    ? (Object) Uri.parse(path) : (Object) path)
                            .centerCrop()
                            .placeholder(R.color.app_color_f6)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.mImg);
                }

                // 点击事件
                if (mItemClickListener != null) {
                    // Reads the live adapter position on each click so reordered or shifted items
                    // report where they are now.
                    holder.itemView.setOnClickListener(v -> {
                        int adapterPosition = holder.getAdapterPosition();
                        mItemClickListener.onItemClick(v, adapterPosition);
                    });
                }
                // 长按拖拽
                if (mItemLongClickListener != null) {
                    holder.itemView.setOnLongClickListener(v -> {
                        int adapterPosition = holder.getAdapterPosition();
                        mItemLongClickListener.onItemLongClick(holder, adapterPosition, v);
                        // Returning true consumes the long press, so no normal click fires after
                        // it.
                        return true;
                    });
                }
            }
        }

    /**
     * Implemented by the host to open a picker when the add tile is tapped.
     */
    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mItemClickListener = l;
    }

    public void setItemLongClickListener(OnItemLongClickListener l) {
        this.mItemLongClickListener = l;
    }

    /**
     * Holds the preview image, delete icon and duration label found in gv_filter_image.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg, mIvDel;
        TextView tvDuration;

        public ViewHolder(View view) {
            super(view);
            mImg = view.findViewById(R.id.fiv);
            mIvDel = view.findViewById(R.id.iv_del);
            tvDuration = view.findViewById(R.id.tv_duration);
        }
    }

    /**
     * Runs on handler's thread. It acts only if the key is still present, meaning the item was
     * neither deleted nor failed meanwhile; it then swaps the null placeholder for the server
     * entry and appends that entry to target and list1.
     */
    private void addUploaded(LocalMedia media, LocalMedia localMedia, List<LocalMedia> target) {
        handler.post(() -> {
            if (uploaded.containsKey(media)) {
                uploaded.put(media, localMedia);
                target.add(localMedia);
                list1.add(localMedia);
            }
        });
    }

    /**
     * A failed upload is reported, and the item leaves the grid, so that the grid shows what is
     * sent. An item the user already removed is left alone.
     */
    private void uploadFailed(LocalMedia media) {
        // Runs on handler's thread. Dropping the key means the same item could be uploaded again
        // if re-added, and a full refresh is used because the item's position is not tracked here.
        handler.post(() -> {
            if (uploaded.containsKey(media)) {
                uploaded.remove(media);
                list.remove(media);
                notifyDataSetChanged();
                SimplexToast.show(mInflater.getContext(), "上传失败");
            }
        });
    }

    /**
     * Uploads on a new thread. It uses the Android Q path when set, and otherwise the compressed
     * file. Only on result code "100" is a new entry with the server path added to picList and
     * list1. Any other code, or an exception, goes to uploadFailed.
     */
    private void upHead(LocalMedia media) throws IOException {
        // A present key means an upload is pending or done. Storing null before the thread starts
        // makes any second call return here.
        if (uploaded.containsKey(media)) return;
        uploaded.put(media, null);
        // new Handler() binds to the current thread's Looper, so this must be called on a thread
        // that has one, as the UI thread does.
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(media.getAndroidQToPath())) {// Android Q 特有地址
                        File file = new File(media.getAndroidQToPath());
                        String re = UploadUtil.getInstance().upload("https://www.media-service.example/index/upload/picture",file);
                        // The data is read as a raw Map, and its "path" value becomes the new
                        // entry's path; a missing value or null result throws and lands in the
                        // catch below.
                        Type type = new TypeToken<Result<Map>>(){}.getType();
                        Result<Map> result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())){
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(result.getData().get("path").toString());
                            localMedia.setMimeType("image/jpeg");
                            addUploaded(media, localMedia, picList);
                        } else {
                            uploadFailed(media);
                        }

                    } else {// 压缩后的图
                        File file = new File(media.getCompressPath());
                        String re = UploadUtil.getInstance().upload("https://www.media-service.example/index/upload/picture",file);
                        Type type = new TypeToken<Result<Map>>(){}.getType();
                        Result<Map> result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())){
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(result.getData().get("path").toString());
                            localMedia.setMimeType("image/jpeg");
                            addUploaded(media, localMedia, picList);
                        } else {
                            uploadFailed(media);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, from network, parsing or a missing field, is treated like a
                    // rejected result and reported through uploadFailed.
                    e.printStackTrace();
                    uploadFailed(media);
                }
            }
        }).start();
    }

    /**
     * Same flow as upHead, but it sends through UploadFileUtil to the files endpoint, uses the
     * original path rather than a compressed one, labels the result video/mp4 and adds it to
     * videoList.
     */
    private void upHeadVideo(LocalMedia media) throws IOException {
        if (uploaded.containsKey(media)) return;
        uploaded.put(media, null);
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Android Q path is preferred when present; otherwise the original file is
                    // sent.
                    if (!TextUtils.isEmpty(media.getAndroidQToPath())) {// Android Q 特有地址
                        File file = new File(media.getAndroidQToPath());
                        String re = UploadFileUtil.getInstance().upload("https://www.media-service.example/index/upload/files",file);
                        Type type = new TypeToken<Result<Map>>(){}.getType();
                        Result<Map> result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())){
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(result.getData().get("path").toString());
                            localMedia.setMimeType("video/mp4");
                            addUploaded(media, localMedia, videoList);
                        } else {
                            uploadFailed(media);
                        }

                    } else {// 原文件
                        File file = new File(media.getPath());
                        String re = UploadFileUtil.getInstance().upload("https://www.media-service.example/index/upload/files",file);
                        Type type = new TypeToken<Result<Map>>(){}.getType();
                        Result<Map> result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())){
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(result.getData().get("path").toString());
                            localMedia.setMimeType("video/mp4");
                            addUploaded(media, localMedia, videoList);
                        } else {
                            uploadFailed(media);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadFailed(media);
                }
            }
        }).start();
    }

    /**
     * Same flow as upHeadVideo, labelling the result audio/mpeg; audio results are also collected
     * in videoList.
     */
    private void upHeadAudio(LocalMedia media) throws IOException {
        if (uploaded.containsKey(media)) return;
        uploaded.put(media, null);
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Android Q path is preferred when present; otherwise the original file is
                    // sent.
                    if (!TextUtils.isEmpty(media.getAndroidQToPath())) {// Android Q 特有地址
                        File file = new File(media.getAndroidQToPath());
                        String re = UploadFileUtil.getInstance().upload("https://www.media-service.example/index/upload/files",file);
                        Type type = new TypeToken<Result<Map>>(){}.getType();
                        Result<Map> result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())){
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(result.getData().get("path").toString());
                            localMedia.setMimeType("audio/mpeg");
                            addUploaded(media, localMedia, videoList);
                        } else {
                            uploadFailed(media);
                        }

                    } else {// 原文件
                        File file = new File(media.getPath());
                        String re = UploadFileUtil.getInstance().upload("https://www.media-service.example/index/upload/files",file);
                        Type type = new TypeToken<Result<Map>>(){}.getType();
                        Result<Map> result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())){
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(result.getData().get("path").toString());
                            localMedia.setMimeType("audio/mpeg");
                            addUploaded(media, localMedia, videoList);
                        } else {
                            uploadFailed(media);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadFailed(media);
                }
            }
        }).start();
    }
}
