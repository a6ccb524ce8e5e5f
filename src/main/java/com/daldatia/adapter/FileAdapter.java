/*
 * Lists shared documents in a RecyclerView, with a type icon, a name, an action button and a
 * delete button per row. The action button opens a document on the whiteboard; for media it builds
 * a stream url and starts, pauses or resumes playback. The delete button asks for confirmation and
 * then deletes the document through the whiteboard kit. Icons and click handling read shared state
 * from MultiWhiteboardManager (current media document and open document list), RoomSession flags
 * and RoomControler's multi-whiteboard mode. A RoomInfo role of 4 makes both buttons do nothing.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gardavex.room.CHRoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.daldatia.R;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.CHNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.FilePopupWindow;
import com.quabetra.manage.CHDialog;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;
import com.ralvovo.tools.DocumentUtil;
import com.ralvovo.tools.MediaUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds the caller's list; null is allowed and gives a count of 0.
     */
    private List<ShareDoc> mList;
    public FileAdapter(Context context, List<ShareDoc> list)
    {
        mContext = context;
        mList = list;
    }
    /**
     * Swaps the list without notifying, so the caller must trigger a refresh for the rows to
     * change.
     */
    public void setShareDocList(List<ShareDoc> list){
        this.mList = list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.item_file,viewGroup,false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final FileViewHolder holder = (FileViewHolder)viewHolder;
        final ShareDoc shareDoc = mList.get(i);
        if(shareDoc != null){
            // Icons are reset on every bind because the action icon depends on shared state that
            // changes between binds.
            setFileIcom(shareDoc.getFiletype(), holder.mType);
            setFileActionIcon(shareDoc, holder.mActiontType);
            // A file id of "0" is shown as the whiteboard entry: its name comes from resources and
            // delete is hidden, with INVISIBLE keeping its space so rows line up.
            if( "0".equals(shareDoc.getFileid())){
                holder.mName.setText(mContext.getString(R.string.whiteboard_name));
                holder.mDelete.setVisibility(View.INVISIBLE);
            }else {
                holder.mName.setText(shareDoc.getFilename());
                holder.mDelete.setVisibility(View.VISIBLE);
            }

            //监听操作按钮响应
            holder.mFLActionType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Role 4 returns before any state changes.
                    int iRole =  RoomInfo.getInstance().getMySelfRole();
                    if(iRole == 4){
                        return;
                    }
                    //点击操作区域响应
                    MultiWhiteboardManager.getInstance().addOpenDocList(shareDoc);
                    MediaUtil.removeAudioUrl(shareDoc.getFileid());
                    if(shareDoc.isMedia()){
                        String urlTemp = shareDoc.getSwfpath();
                        String url = null;
                        if (urlTemp != null && !urlTemp.isEmpty()) {
                            int dotIndex = urlTemp.lastIndexOf('.');
                            if(dotIndex != -1) {
                                urlTemp = String.format("%s-%d%s", urlTemp.substring(0, dotIndex), 1, urlTemp.substring(dotIndex));
                                url = "https://" + RoomVariable.host + ":" + RoomVariable.port + urlTemp;
                            }
                        }
                        // When an mp3 is being published and this is the current media doc, the
                        // url goes to pauseInjectStreamUrl to toggle it (pause while playing, play
                        // on while paused) and the popup closes. No board is created and no stream
                        // is added.
                        if((RoomSession.isPublishMp3 && TextUtils.equals(shareDoc.getFileid(), MultiWhiteboardManager.getInstance().getCurrentMediaDoc().getFileid()))) {
                            CHRoomInterface.getInstance().pauseInjectStreamUrl(url, !RoomSession.isPause);
                            FilePopupWindow.getInstance().dismiss();
                            return;
                        }
                        // In multi-whiteboard mode the board id is docModule_ plus the file id,
                        // e.g. file id 12 gives docModule_12, and the document type follows the
                        // file extension.
                        if(RoomControler.isMultiWhiteboard()) {
                            String whiteboardId = "docModule_" + shareDoc.getFileid();
                            DocumentUtil.DOCUMENT_TYPE documentType = DocumentUtil.documentType(shareDoc.getFiletype());
                            MultiWhiteboardManager.getInstance().createWhiteBoard(whiteboardId, documentType,false,shareDoc.getFileid());
                        }
                        // Set before the stream is added so isOpenFile treats this document as
                        // open on the next bind.
                        MultiWhiteboardManager.getInstance().setCurrentMediaDoc(shareDoc);
                        // Clearing first leaves this url as the only tracked media url once it is
                        // added.
                        MediaUtil.clearMediaUrls();
                        if (url != null) {
                            try {
                                // The extension data is sent as a JSON string alongside the url to
                                // addInjectStreamUrl.
                                JSONObject extend = new JSONObject();
                                extend.put("filename", shareDoc.getFilename());
                                extend.put("fileid", shareDoc.getFileid());
                                if(RoomControler.isMultiWhiteboard()) {
                                    // Single-board mode uses "default", the same board id the
                                    // non-media branch opens documents into.
                                    extend.put("whiteboardId", shareDoc.getSourceInstanceId());
                                }else{
                                    extend.put("whiteboardId", "default");
                                }
                                extend.put("isVideo", Tools.isMp4(shareDoc.getFiletype()));

                                // After class begins the stream is addressed to everyone; before
                                // that, only to the local peer id.
                                if (RoomSession.isClassBegin){
                                    extend.put("toWho", MsgType.__all.name());
                                }else {
                                    extend.put("toWho", CHRoomInterface.getInstance().getMySelf().peerId);
                                }
                                extend.put("url", url);
                                CHRoomInterface.getInstance().addInjectStreamUrl(url, extend.toString());
                                MediaUtil.addMediaUrl(url);
                                // Only this holder's icon changes; no refresh is requested.
                                holder.mActiontType.setImageResource(R.mipmap.icon_pause_file);
                            } catch (JSONException e) {
                                // On a JSON error the stream is not added, but the popup below is
                                // still dismissed.
                                e.printStackTrace();
                            }
                        }
                        FilePopupWindow.getInstance().dismiss();
                    } else {
                        // Non-media documents are opened without closing the popup. Multi mode
                        // first creates a board named docModule_ plus the file id and opens into
                        // it, while single mode opens into "default". The class-begin flag here
                        // comes from WBSession, not RoomSession.
                        if(RoomControler.isMultiWhiteboard()){
                            String whiteboardId = "docModule_" + shareDoc.getFileid();
                            MultiWhiteboardManager.getInstance().createWhiteBoard(whiteboardId, DocumentUtil.DOCUMENT_TYPE.WHITEBOARD,false, shareDoc.getFileid());
                            MultiWhiteboardManager.getInstance().openDoc(whiteboardId, shareDoc.getFileid(), WBSession.isClassBegin);
                        }else {
                            MultiWhiteboardManager.getInstance().openDoc("default", shareDoc.getFileid(), WBSession.isClassBegin);
                        }
                    }
                }
            });
            //监听删除按钮
            holder.mFLDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int iRole = RoomInfo.getInstance().getMySelfRole();
                    if(iRole == 4){
                        return;
                    }
                    //点击删除区域响应
                    final CHNoticeDialog noticeDialog = new CHNoticeDialog(mContext);
                    noticeDialog.setTitle(mContext.getString(R.string.notice));
                    noticeDialog.setMessage(mContext.getString(R.string.notice_filedelete));
                    noticeDialog.canceledOnTouchOutside(false);
                    noticeDialog.setListener(new CHDialog.OnCHDialogListener() {
                        @Override
                        public void onSureClick(String data) {
                            // Deletion goes to the whiteboard kit by file id; this adapter's list
                            // is not changed here.
                            GardaVexWhiteBoardKit.getInstance().deleteDocument(shareDoc.getFileid());
                        }
                    });
                    if (!noticeDialog.isShowing()) {
                        noticeDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Media rows show the play icon only when this is the current media document and
     * RoomSession.isPublishMp4 or isPublishMp3 is set; every other media case shows the pause
     * icon. Other documents show an open eye when isOpenFile finds them open, otherwise a closed
     * eye.
     */
    private void setFileActionIcon(ShareDoc shareDoc, ImageView img_action){
        if(shareDoc.isMedia()){
            if(isOpenFile(shareDoc)){
                if(RoomSession.isPublishMp4 || RoomSession.isPublishMp3){
                    img_action.setImageResource(R.mipmap.icon_play_file);
                }else {
                    img_action.setImageResource(R.mipmap.icon_pause_file);
                }
            }else {
                img_action.setImageResource(R.mipmap.icon_pause_file);
            }
        }else {
            if(isOpenFile(shareDoc)){
                img_action.setImageResource(R.mipmap.icon_eye_open);
            }else {
                img_action.setImageResource(R.mipmap.icon_eye_close);
            }
        }
    }

    /**
     * A media document is open when its file id matches the current media document's id. For other
     * documents, single-board mode checks only the first open document and returns false for a
     * null or empty list, while multi-board mode checks every open document. TextUtils.equals
     * treats two null ids as equal.
     */
    private boolean isOpenFile(ShareDoc shareDoc) {
        if(shareDoc.isMedia()){
            ShareDoc mMediaShareDoc = MultiWhiteboardManager.getInstance().getCurrentMediaDoc();
            if (!TextUtils.equals(shareDoc.getFileid(), mMediaShareDoc.getFileid())) {
                return false;
            } else {
                return true;
            }
        }else{
            ArrayList<ShareDoc> shareDocs = MultiWhiteboardManager.getInstance().getOpenDocs();
            if( !RoomControler.isMultiWhiteboard()) {
                if (shareDocs != null && shareDocs.size() > 0){
                    ShareDoc mViewShareDoc = shareDocs.get(0);
                    if (!TextUtils.equals(mViewShareDoc.getFileid(), shareDoc.getFileid())) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }else{
                for(int i = 0; i < shareDocs.size(); i++){
                    ShareDoc shareDoc1 = shareDocs.get(i);
                    if(TextUtils.equals(shareDoc1.getFileid(), shareDoc.getFileid())){
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        if(mList != null) {
            return mList.size();
        }
        return 0;
    }


    /**
     * Matching ignores case, e.g. PPTX gets the ppt icon. A null or empty type gets the whiteboard
     * icon, and any unlisted type, such as rar, gets the generic icon.
     */
    private void setFileIcom(String filetype, ImageView img_file_type) {
        if(TextUtils.isEmpty(filetype)){
            img_file_type.setImageResource(R.mipmap.icon_white_file);
        }else {
            if(filetype.toLowerCase().equals("pptx") || filetype.toLowerCase().equals("ppt") || filetype.toLowerCase().equals("pps")){
                img_file_type.setImageResource(R.mipmap.icon_ppt_file);
            }else if(filetype.toLowerCase().equals("docx") || filetype.toLowerCase().equals("doc")){
                img_file_type.setImageResource(R.mipmap.icon_word_file);
            }else if(filetype.toLowerCase().equals("jpg") || filetype.toLowerCase().equals("jpeg") ||
                    filetype.toLowerCase().equals("png") || filetype.toLowerCase().equals("gif")|| filetype.toLowerCase().equals("bmp")){
                img_file_type.setImageResource(R.mipmap.icon_image_file);
            }else if(filetype.toLowerCase().equals("xls") || filetype.toLowerCase().equals("xlsx") ||
                    filetype.toLowerCase().equals("xlt") || filetype.toLowerCase().equals("xlsm")){
                img_file_type.setImageResource(R.mipmap.icon_excel_file);
            }else if(filetype.toLowerCase().equals("pdf")){
                img_file_type.setImageResource(R.mipmap.icon_pdf_file);
            }else if(filetype.toLowerCase().equals("whiteboard")){
                img_file_type.setImageResource(R.mipmap.icon_white_file);
            }else if(filetype.toLowerCase().equals("txt")){
                img_file_type.setImageResource(R.mipmap.icon_text_file);
            }else if(filetype.toLowerCase().equals("zip")){
                img_file_type.setImageResource(R.mipmap.icon_h5_file);
            }else if(filetype.toLowerCase().equals("mp4") || filetype.toLowerCase().equals("webm")){
                img_file_type.setImageResource(R.mipmap.icon_mp4_file);
            }else if(filetype.toLowerCase().equals("mp3") || filetype.toLowerCase().equals("wav") || filetype.toLowerCase().equals("ogg")){
                img_file_type.setImageResource(R.mipmap.icon_mp3_file);
            }else {
                img_file_type.setImageResource(R.mipmap.icon_other_file);
            }
        }
    }
    //文件列表项的viewHolder
    class FileViewHolder extends RecyclerView.ViewHolder{
        private ImageView mType;
        private TextView mName;
        private ImageView mActiontType;
        private ImageView mDelete;
        private FrameLayout mFLDelete;
        /**
         * The FrameLayouts are the click targets; the ImageViews inside only show icons, and
         * mDelete's visibility is set per row.
         */
        private FrameLayout mFLActionType;
        public FileViewHolder(View itemView){
            super(itemView);
            //资源控件的绑定
            mType = (ImageView) itemView.findViewById(R.id.iv_type);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mActiontType = (ImageView) itemView.findViewById(R.id.iv_action_type);
            mDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            mFLDelete = (FrameLayout) itemView.findViewById(R.id.fl_delete);
            mFLActionType = (FrameLayout) itemView.findViewById(R.id.fl_action_type);
        }

    }

}
