/*
 * Fills one feedback row from a Question: its text and creation time, a reply box with the audit
 * remark and time once the status is not "0", and a four-column grid of its pictures. The view
 * fields are set by QuestionHolder_ViewBinding. When pictures exist, each bind builds a fresh
 * GridShowImageAdapter. Tapping a cell picks the media kind from the path and opens a
 * PictureSelector video player, audio player or image preview, with the row's context cast to
 * Activity. With no pictures the grid is hidden.
 */
package com.torroria.user.holder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.torroria.AppContext;
import com.torroria.R;
import com.torroria.base.BaseHolder;
import com.torroria.user.bean.Pic;
import com.torroria.user.bean.Question;
import com.torroria.util.FullyGridLayoutManager;
import com.torroria.util.GlideEngine;
import com.torroria.util.GridShowImageAdapter;
import com.torroria.util.GridSpacingItemDecoration;
import com.torroria.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

//问题反馈布局
public class QuestionHolder extends BaseHolder<Question> {


    /**
     * Row view's context. It builds the grid and is cast to Activity for previews, so the row must
     * be inflated under an Activity context.
     */
    private Context context;
    private Question mConsult;
    private PicListHolder picListHolder;
    /**
     * Replaced on each bind that has pictures. The click listener reads it when tapped.
     */
    private GridShowImageAdapter mAdapter;
    private PictureParameterStyle mPictureParameterStyle;//相册样式


    @BindView(R.id.fabucontent1)
    TextView fabucontent1;

    @BindView(R.id.fabushijian)
    TextView fabushijian;

    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;

    @BindView(R.id.huifu)
    TextView huifu;//回复

    @BindView(R.id.shijian)
    TextView shijian;//回复的时间

    @BindView(R.id.huifukuang)
    LinearLayout huifukuang;//回复框


    public QuestionHolder(View v) {
        super(v);
        context = v.getContext();
    }

    /**
     * Status "0" means not yet reviewed and hides the reply box. Any other status, null included,
     * shows the audit remark and its time.
     */
    @Override
    protected void bindItem(Question question) {
        fabucontent1.setText(question.getContents());
        fabushijian.setText(question.getCreate_time());
        if ("0".equals(question.getStatus())) {
            //未审核
            huifukuang.setVisibility(View.GONE);
        } else {
            //已审核或者审核不通过
            huifukuang.setVisibility(View.VISIBLE);
            huifu.setText(question.getAudit_remark());
            shijian.setText(question.getApply_time());

        }
        // Created on every bind, but only set on the grid when pictures exist.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);

        // Holders are rebound as the list scrolls, so the spacing decoration is added only once;
        // otherwise each rebind would add another.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(AppContext.context(), 8), false));
        }

        List<LocalMedia> data = new ArrayList<LocalMedia>();
        // getPictures must return a non-null list. An empty one takes the else branch and hides
        // the grid.
        if (question.getPictures().size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);

            for (int i = 0; i < question.getPictures().size(); i++) {
                Pic pic = new Pic();
                pic.setPic(question.getPictures().get(i).toString());

                // No MIME type is set on these entries, so the preview relies only on the path
                // checks below.
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(question.getPictures().get(i).toString());
                data.add(localMedia);
            }

            mRecyclerView.setLayoutManager(manager);


            mAdapter = new GridShowImageAdapter(context, onAddPicClickListener);
            mAdapter.setSelectMax(9);
            mAdapter.setList(data);


            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener((v, position) -> {
                // 点击预览
                List<LocalMedia> selectList = mAdapter.getData();

                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);

                    // Starts empty rather than from the entry's MIME type. A later match wins:
                    // "clip.mp4" becomes video/mp4, a path containing both "mp4" and "mpeg"
                    // becomes audio/mpeg, and a path with none of the markers passes an empty
                    // string on.
                    String pictureType = "";
                    if (media.getPath().contains("mp4")) {
                        pictureType = "video/mp4";
                    }
                    if (media.getPath().contains("jepg")) {
                        pictureType = "image/jpeg";
                    }
                    if (media.getPath().contains("mpeg")) {
                        pictureType = "audio/mpeg";
                    }
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    switch (mediaType) {
                        // Plays the Android Q path when one exists, otherwise the original path.
                        case PictureConfig.TYPE_VIDEO:
                            // 视频
                            PictureSelector.create((Activity) context)
                                    .themeStyle(R.style.picture_default_style)
                                    .setPictureStyle(mPictureParameterStyle)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;

                        // Content URIs are swapped for the Android Q path; other paths are passed
                        // as they are.
                        case PictureConfig.TYPE_AUDIO:
                            // 音频
                            PictureSelector.create((Activity) context).externalPictureAudio(
                                    PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        // Opens the image preview at the tapped position over the whole picture
                        // list.
                        default:
                            // 预览图片
                            PictureSelector.create((Activity) context).themeStyle(R.style.picture_default_style)
                                    .setPictureStyle(mPictureParameterStyle)
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .isNotPreviewDownload(true)//预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, selectList);
                            break;

                    }

                }
            });

        } else {
            // Hiding the grid keeps a recycled row from showing an earlier question's pictures.
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty callback handed to each GridShowImageAdapter. Whatever the adapter calls it for does
     * nothing here.
     */
    private GridShowImageAdapter.onAddPicClickListener onAddPicClickListener = new GridShowImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

        }
    };
}
