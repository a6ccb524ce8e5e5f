/*
 * Lays out every video view in a single row along the top of the parent, all the same size and
 * centered horizontally with 8-pixel gaps. routineDoLayout stores the list, width and aspect ratio
 * in fields; calculate reorders the caller's list in place and sets the tile size, and layoutVideo
 * then writes each view's params from those fields, so the two must run in that order.
 */
package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.video.CHVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 *  老师布局算法
 * */

public class OnetoManyLayoutUtil {

    private static OnetoManyLayoutUtil mInstance = null;


    private ArrayList<CHVideoView> notMoveVideoItems;
    private int mScreenValueWidth;
    private int wid_ratio;
    private int hid_ratio;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int mDutyNumPopuper = 0;

    /**
     * Static scratch lists shared by every getSortPlayingList call; each call clears them first,
     * so their contents only matter within one call.
     */
    private static List<CHVideoView> roomUserList = Collections.synchronizedList(new ArrayList<CHVideoView>());
    private static List<CHVideoView> items = new ArrayList<CHVideoView>();
    private static List<CHVideoView> lecturer = new ArrayList<>();

    public static OnetoManyLayoutUtil getInstance() {
        if (mInstance == null) {
            synchronized (OnetoManyLayoutUtil.class) {
                if (mInstance == null) {
                    mInstance = new OnetoManyLayoutUtil();
                }
            }
        }
        return mInstance;
    }

    public OnetoManyLayoutUtil()
    {

    }

    public void routineDoLayout(ArrayList<CHVideoView> notMoveVideoItems, int mScreenValueWidth, int wid_ratio, int hid_ratio) {
        this.notMoveVideoItems = notMoveVideoItems;
        this.mScreenValueWidth = mScreenValueWidth;
        this.wid_ratio = wid_ratio;
        this.hid_ratio = hid_ratio;

        calculate();
        layoutVideo();

    }

    private void calculate() {
        mDutyNumPopuper = notMoveVideoItems.size();
        if (mDutyNumPopuper == 0) {
            return;
        }

        getSortPlayingList(notMoveVideoItems);
        // 需保持左右八像素边距
        int newVideoWidth = (mScreenValueWidth - 64) / 7;
        int newVideoHeight = newVideoWidth * hid_ratio / wid_ratio;

        if (mDutyNumPopuper <= 7)
        {
            videoWidth = newVideoWidth;
            videoHeight = newVideoHeight;
        }else
        {
            videoHeight = newVideoHeight;
            // Above seven views the height stays at the seven-tile value while the width shrinks
            // so n tiles and n + 1 gaps still fit, which changes the tile shape; 10 views at 1920
            // give (1920 - 88) / 10 = 183.
            videoWidth = (mScreenValueWidth - (mDutyNumPopuper + 1) * 8 ) / mDutyNumPopuper;
        }
    }

    private void layoutVideo() {

        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            // Left offset that centers the whole row: 3 tiles of 265 give (1920 - 16 - 795) / 2 =
            // 554, and each later tile moves one width plus 8 to the right.
            int firstLeft = (mScreenValueWidth - (mDutyNumPopuper - 1) * 8 - videoWidth * mDutyNumPopuper) / 2;

            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) notMoveVideoItems.get(i).getLayoutParams();
            layout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.removeRule(RelativeLayout.CENTER_IN_PARENT);
            layout.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout.width = videoWidth;
            layout.height = videoHeight;
            // 因为需要保持左右八像素边距为 8px
            layout.topMargin = 8;
            layout.leftMargin = firstLeft + 8 * i + videoWidth * i;
            // Views are told to change tool direction only when more than seven share the row.
            notMoveVideoItems.get(i).changeToolsDirection( mDutyNumPopuper > 7);
            notMoveVideoItems.get(i).setLayoutParams(layout);
            notMoveVideoItems.get(i).setFreeVideo(false);

        }
    }




    /**
     * 把老师放在最前面，其次是桌面共享，其余按peerId排序
     *
     */
    public static void getSortPlayingList(ArrayList<CHVideoView> notMoveVideoItems)
    {
        if(notMoveVideoItems == null || notMoveVideoItems.size() <= 0){
            return;
        }

        // Role-0 views end up first, role-5 views next and all others last, each group sorted with
        // the comparator; each group is pushed to index 0 from its end so its sorted order
        // survives.
        roomUserList.clear();
        items.clear();
        lecturer.clear();


        for (CHVideoView videoItems: notMoveVideoItems) {

            if(videoItems.getRole() == 5)
                items.add(videoItems);
            else if(videoItems.getRole() == 0){
                lecturer.add(videoItems);
            }else{
                roomUserList.add(videoItems);
            }

        }
        PeerIDComparator  peerIDComparator = new PeerIDComparator();
        peerIDComparator.setisUp(true);
        Collections.sort(roomUserList, peerIDComparator);

        if (items.size()>1){
            Collections.sort(items, peerIDComparator);
        }

        if (lecturer.size()>0){
            Collections.sort(lecturer, peerIDComparator);
        }

        if (items.size()>0){
            for (int m = items.size() - 1; m >= 0; m--) {
                roomUserList.add(0, items.get(m));
            }
        }

        if (lecturer.size()>0){
            for (int m = lecturer.size() - 1; m >= 0; m--) {
                roomUserList.add(0, lecturer.get(m));
            }
        }


        if(roomUserList==null || roomUserList.size() <= 0){
            return;
        }

        notMoveVideoItems.clear();
        notMoveVideoItems.addAll(roomUserList);
        roomUserList.clear();
    }



}
