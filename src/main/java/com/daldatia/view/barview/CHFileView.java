/*
 * A course-file panel that lists the whiteboard kit's documents in a vertical RecyclerView, with a
 * count in its header. When multi-whiteboard mode is off, a built-in blackboard entry from
 * CreateBlackBoard is put at index 0 and counted too. initView creates the adapter once, and
 * refreshList re-reads the documents and hands the new list to that same adapter.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.daldatia.R;
import com.daldatia.adapter.FileAdapter;
import com.daldatia.manage.RecyclerLinearManager;
import com.daldatia.utils.TextResourceUtil;
import com.ralvovo.manage.RoomControler;

import java.util.ArrayList;
import java.util.List;

import skin.support.widget.SkinCompatLinearLayout;

public class CHFileView extends SkinCompatLinearLayout {

    private TextView mTvfile;
    private RecyclerView mRecyclerViewFile;
    private FileAdapter mAdapter;
    private Context mContext;
    private RecyclerLinearManager recyclerLinearManager;

    public CHFileView(Context context) {
        this(context, null);
    }

    public CHFileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOrientation(LinearLayout.VERTICAL);
    }

    public CHFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_file, this, true);
        mRecyclerViewFile = findViewById(R.id.lv_file);
        mTvfile = findViewById(R.id.tv_file);
        recyclerLinearManager = new RecyclerLinearManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerViewFile.setLayoutManager(recyclerLinearManager);
        List<ShareDoc> mShareDocList = GardaVexWhiteBoardKit.getInstance().getAllDocinfo();
        /**
         * 非多白板模式时，在列表首位加入黑板
         */
        int fileSize = 0;
        // The count starts from the kit's document list and is zero when that list is null.
        if (mShareDocList != null) {
            fileSize = mShareDocList.size();
        }
        if (!RoomControler.isMultiWhiteboard()) {
            // The blackboard is counted as a file, so three documents plus the blackboard show as
            // "(4)".
            fileSize++;
            if (mShareDocList == null) {
                mShareDocList = new ArrayList<ShareDoc>();
            }
            // The blackboard is inserted into the list obtained from getAllDocinfo, ahead of all
            // documents.
            mShareDocList.add(0, CreateBlackBoard());
        }
        mTvfile.setText(TextResourceUtil.getStrings(mContext, R.string.course_lib) + " (" + fileSize + ")");
        // When multi-whiteboard mode is on and the kit returns null, no adapter is created, and
        // refreshList then leaves the list unchanged.
        if (mAdapter == null && mShareDocList != null) {
            mAdapter = new FileAdapter(mContext, mShareDocList);
            mRecyclerViewFile.setAdapter(mAdapter);
        }
    }

    public void refreshList() {
        List<ShareDoc> mShareDocList = GardaVexWhiteBoardKit.getInstance().getAllDocinfo();
        if (!RoomControler.isMultiWhiteboard()) {
            if (mShareDocList == null) {
                mShareDocList = new ArrayList<ShareDoc>();
            }
            // The blackboard is added again on each refresh, to the list just fetched, so it stays
            // first.
            mShareDocList.add(0, CreateBlackBoard());
        }

        if (mShareDocList != null && mAdapter != null) {
            mAdapter.setShareDocList(mShareDocList);
            // Here the header count is the list size, which already includes the blackboard when
            // it was added.
            mTvfile.setText(TextResourceUtil.getStrings(mContext, R.string.course_lib) + " (" + mShareDocList.size() + ")");
        }

        if (mAdapter != null) {
            // Notifies even when the fetched list was null, so the adapter redraws its previous
            // contents.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 黑板数据
     * @return  ShareDoc
     */
    private ShareDoc CreateBlackBoard(){
        // Builds a one-page whiteboard entry with file id "0" and an empty path, marked as a
        // general file and not a dynamic PPT, H5, media or special-purpose document.
        ShareDoc mBlankShareDoc = new ShareDoc();
        mBlankShareDoc.setSourceInstanceId("default");
        mBlankShareDoc.setFileid("0");
        mBlankShareDoc.setCurrentPage(1);
        mBlankShareDoc.setPagenum(1);
        mBlankShareDoc.setFilename("黑板");
        mBlankShareDoc.setFiletype("whiteboard");
        mBlankShareDoc.setSwfpath("");
        mBlankShareDoc.setPptslide(1);
        mBlankShareDoc.setPptstep(0);
        mBlankShareDoc.setSteptotal(0);
        mBlankShareDoc.setGeneralFile(true);//是否是普通文档
        mBlankShareDoc.setDynamicPPT(false);//是否为动态PPT
        mBlankShareDoc.setH5Document(false);//是否为H5文档
        mBlankShareDoc.setMedia(false);//是否为音视频文档
        mBlankShareDoc.setIsContentDocument(0);//是否为特殊用途文档
        return mBlankShareDoc;
    }
}
