/*
 * Hosts the room's main document whiteboard and one video slot. One of three child fragments is
 * swapped into that slot: live media, the warm-up movie or a movie stream. The fragment registers
 * itself as WBSession's whiteboard state callback, and in init it checks the current file list for
 * a warm-up video and opens the default document. Each play method creates its child if needed,
 * passes it data and the listener, shows the container and replaces its content. Each stop method
 * hides the container, stops and removes the child, and drops the reference so the next play
 * builds a new one. The warm-up movie is shown only before class begins, in the hour before the
 * scheduled start, and it closes on certain movie state changes for its URL.
 */
package com.daldatia.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.daldatia.R;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.common.RoomVariable;
import com.daldatia.listener.OnCHVideoListener;
import com.daldatia.manage.RoomSession;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;

public class DocPageFragment extends BaseFragmentCH implements IWBStateCallBack {
    private FrameLayout mVideoContainer;
    private WhiteBoardView mContainer;
    private WhiteBoard mWhiteBoard;
    private String mWarmUrl;

    /**
     * All three children share R.id.video_container and are put there by replace, so the one
     * started last is the one shown.
     */
    private CHLiveVideoFragment mVideoFragment;

    private CHLiveWarmVideoFragment mWarmVideoFragment;
    private CHLiveMovieFragment mMovieFragment;
    /**
     * Handed to each child when it is played, so it must be set before any play call to reach that
     * child's controller.
     */
    private OnCHVideoListener mListener;
    public static DocPageFragment newInstance(){
        return new DocPageFragment();
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_doc_page;
    }

    @Override
    public void init(View view) {

        mVideoContainer =view.findViewById(R.id.video_container);
        mContainer = view.findViewById(R.id.whiteboard);
        mContainer.setWhiteBoardColor(Color.parseColor("#DCE2F1"));
        mWhiteBoard = GardaVexWhiteBoardKit.getInstance().createWhiteBoard(getActivity(),mContainer,"");
        // After this call, warm video and default document callbacks from WBSession arrive at this
        // fragment.
        WBSession.getInstance().setIWBStateCallBack(this);
        // The room's file list can come before this page exists (the pager makes it at its first
        // layout, after WBSession has handed the list on): its warm-up video and its default
        // document are looked up here.
        java.util.List<ShareDoc> docs = GardaVexWhiteBoardKit.getInstance().getAllDocinfo();
        for (int i = 0; docs != null && i < docs.size(); i++) {
            if (docs.get(i).isWarmvideo()) setWarmVideo(docs.get(i));
        }
        onDefaultDoc(com.ralvovo.manage.MultiWhiteboardManager.getInstance().getDefaultFileDoc());
    }

    /**
     * An existing child is reused; if it is already added, only its stored stream and media ids
     * change, and they take effect the next time it starts. Nothing is committed while this page
     * is not attached.
     */
    public void playVideo(String steamId,String mediaId){
        if(mVideoFragment == null) mVideoFragment = CHLiveVideoFragment.newInstance();
        mVideoFragment.setStream(steamId,mediaId);
        mVideoFragment.setListener(mListener);
        if(isAdded() && !mVideoFragment.isAdded()){
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            mVideoContainer.setVisibility(View.VISIBLE);
            transaction.replace(R.id.video_container,mVideoFragment);
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, at the cost of the change not being restored later.
            transaction.commitAllowingStateLoss();
        }
    }

    public void hideMp4Loading(){
        if(mVideoFragment != null) mVideoFragment.hideLoading();
    }
    public void setPauseState(){
        if(mVideoFragment != null) mVideoFragment.setPauseState();
    }
    public void stopVideo(){
        // The container is hidden even when no video child exists.
        if(mVideoContainer != null)mVideoContainer.setVisibility(View.GONE);
        if(isAdded() && mVideoFragment !=null ){
            mVideoFragment.stopVideo();

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(mVideoFragment);
            transaction.commitAllowingStateLoss();

            // Cleared so the next playVideo builds a fresh child instead of reusing a removed one.
            mVideoFragment = null;
        }
    }
    public void playWarmVideo(String url,boolean bCycle){
        // Same flow as playVideo, for the warm-up movie's URL and loop flag.
        if(mWarmVideoFragment == null) mWarmVideoFragment = CHLiveWarmVideoFragment.newInstance();
        mWarmVideoFragment.setWarmVideo(url,bCycle);
        mWarmVideoFragment.setListener(mListener);
        if(isAdded() && !mWarmVideoFragment.isAdded()){
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            mVideoContainer.setVisibility(View.VISIBLE);
            transaction.replace(R.id.video_container,mWarmVideoFragment);
            transaction.commitAllowingStateLoss();
        }
    }
    public void stopWarmVideo(){
        if(mVideoContainer != null)mVideoContainer.setVisibility(View.GONE);
        if(mWarmVideoFragment !=null && isAdded()){
            mWarmVideoFragment.stopVideo();
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(mWarmVideoFragment);
            transaction.commitAllowingStateLoss();
            mWarmVideoFragment = null;
        }
    }

    public void readyForMovieFragment(String streamId){
        // Same flow as playVideo, for the movie stream id.
        if(mMovieFragment == null) mMovieFragment = CHLiveMovieFragment.newInstance();
        mMovieFragment.setStreamId(streamId);
        mMovieFragment.setListener(mListener);
        if(isAdded() && !mMovieFragment.isAdded()){
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            mVideoContainer.setVisibility(View.VISIBLE);
            transaction.replace(R.id.video_container,mMovieFragment);
            transaction.commitAllowingStateLoss();
        }
    }
    public void removeMovieFragment(){
        if(mVideoContainer != null)mVideoContainer.setVisibility(View.GONE);
        if(isAdded() && mMovieFragment !=null){
            mMovieFragment.stopVideo();
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Checked first, because the child may never have been committed if this page was not
            // attached when it was created.
            if(mMovieFragment.isAdded()) {
                transaction.remove(mMovieFragment);
                transaction.commitAllowingStateLoss();
            }
            mMovieFragment = null;
        }
    }



    @Override
    public void onWindowlarge() {

    }

    @Override
    public void onRoomDocChange() {

    }

    @Override
    public void onWhiteBoardFullScreen(String fileId, boolean isfull) {

    }

    @Override
    public void setWarmVideo(ShareDoc warmDoc) {
        // Does nothing when the room hides warm-up videos or no document is given.
        if(!RoomControler.isShowWarmVideo() || null == warmDoc) return;

        boolean iSClassBegin = RoomSession.isClassBegin;
        // Start time is compared with the current time in seconds, so it is taken to be in seconds
        // as well.
        Long starttime = RoomInfo.getInstance().getStarttime();
        long currentTime = System.currentTimeMillis() / 1000;
        // within one hour before the scheduled start
        boolean isHalfTime = currentTime > (starttime - 3600);
        if(isHalfTime && !iSClassBegin){
            String swfpath = warmDoc.getSwfpath();
            if (TextUtils.isEmpty(swfpath))return;
            int pos = swfpath.lastIndexOf('.');
            if(pos == -1) return;
            String filePreFix = swfpath.substring(0,pos);
            String fileSuffix =  swfpath.substring(pos);
            swfpath = String.format("%s-%d%s",filePreFix,1,fileSuffix);
            swfpath = "https://" + RoomVariable.host+":"+RoomVariable.port + swfpath;
            mWarmUrl = swfpath;
            if(TextUtils.isEmpty(mWarmUrl))return;
            int loop = RoomInfo.getInstance().getWarmupfrequency();
            // A frequency of 1 plays once; any other value loops.
            final boolean loopWarm = loop != 1;
            // Posted to the container's queue, so the child transaction starts on the UI thread
            // after the current call, including the call made from init, has returned.
            mVideoContainer.post(new Runnable() {
                @Override
                public void run() {
                    playWarmVideo(mWarmUrl,loopWarm);
                }
            });
        }

    }

    @Override
    public void onDefaultDoc(ShareDoc defaultDoc) {
        // The default document is opened only before class begins and only once the whiteboard
        // exists.
        if(mWhiteBoard == null || defaultDoc == null|| RoomSession.isClassBegin) return;
        mWhiteBoard.openDocument(defaultDoc.getFileid(),false);
    }


    public void onMovieStateChanged(String filePath, int nMovieState, int nMovieError) {
        // Matches the exact URL built in setWarmVideo; only the two state codes 713 and 714 close
        // the warm-up movie, and the error code is not used.
        if(TextUtils.isEmpty(mWarmUrl) || TextUtils.isEmpty(filePath)) return;
        final boolean canClose = nMovieState == 713 ||  nMovieState == 714;
        if(mWarmUrl.equals(filePath) && canClose){
            stopWarmVideo();
        }

    }


    public void setListener(OnCHVideoListener listener){
        mListener = listener;
    }

    /*
    *  pause:true mp4暂停
    *        false mp4播放
    * */
    public void pauseMedia(boolean pause){
        // Only the live media child is affected; the warm-up and movie children are untouched.
        if(mVideoFragment != null){
            mVideoFragment.pauseVideo(pause);
        }
    }
    @Override
    public void onRemoteMsg(String idRemoteMsg, String nameRemoteMsg, long tsRemoteMsg, Object dataRemoteMsg, boolean inList, String fromIDRemoteMsg, String associatedMsgIDRemoteMsg, String associatedUserIDRemoteMsg) {
        super.onRemoteMsg(idRemoteMsg, nameRemoteMsg, tsRemoteMsg, dataRemoteMsg, inList, fromIDRemoteMsg, associatedMsgIDRemoteMsg, associatedUserIDRemoteMsg);
        // When class or a group room begins, both setAllowPptPub flags on the main whiteboard are
        // turned off.
        if (nameRemoteMsg.equals("ClassBegin") || nameRemoteMsg.equals("GroupRoomBegin")) {
            if(mContainer !=null){
                mContainer.setAllowPptPubVideo(false);
                mContainer.setAllowPptPubAideo(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
