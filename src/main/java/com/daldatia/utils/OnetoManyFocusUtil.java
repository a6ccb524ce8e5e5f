/*
 * Lays out the video views of a one-to-many room with one large main tile on the left and the rest
 * as small tiles in up to four columns to its right. speakVideoDoLayout stores the list, screen
 * size, aspect ratio and the id of the view to enlarge in fields. calculate then reorders the
 * caller's list in place and computes every size and margin into further fields, and layoutVideo
 * reads those fields to set each view's RelativeLayout params, so calculate must run first.
 * getSortPlayingList and SortVideoItems can also reorder a list on their own.
 */
package com.daldatia.utils;

import android.widget.RelativeLayout;

import com.daldatia.view.video.CHVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
 *  老师布局算法
 * */

public class OnetoManyFocusUtil {

    private static OnetoManyFocusUtil mInstance = null;
    /**
     * The caller's own list; calculate reorders it and layoutVideo treats whatever sits at index 0
     * as the main tile.
     */
    private ArrayList<CHVideoView> notMoveVideoItems;
    private int mScreenValueWidth;
    private int mScreenvalueHeighter;
    /**
     * Width and height terms of the tile shape; each height is width * hid_ratio / wid_ratio in
     * integer pixels and each width the inverse, so neither may be 0.
     */
    private int wid_ratio;
    private int hid_ratio;
    int itemmainvideowidth;
    int itemmainvideohight;
    int mainvideowidth;  //主视频区域宽度
    int itemmainLeft = 8;
    int itemmainTop = 0;
    int itemsecondwidth;
    int itemsecondhight ;
    int secondvideowidth;
    int num =1;
    private String pID;

    public static OnetoManyFocusUtil getInstance() {
        if (mInstance == null) {
            synchronized (OnetoManyFocusUtil.class) {
                if (mInstance == null) {
                    mInstance = new OnetoManyFocusUtil();
                }
            }
        }
        return mInstance;
    }

    public OnetoManyFocusUtil()
    {

    }

    public void speakVideoDoLayout(ArrayList<CHVideoView> notMoveVideoItems, int mScreenValueWidth, int mScreenvalueHeighter, int wid_ratio, int hid_ratio, String pID) {
        this.notMoveVideoItems = notMoveVideoItems;
        this.mScreenValueWidth = mScreenValueWidth;
        this.mScreenvalueHeighter  = mScreenvalueHeighter;
        this.wid_ratio = wid_ratio;
        this.hid_ratio = hid_ratio;
        this.pID = pID;
        // A null or empty list leaves every view untouched, though the fields above already hold
        // the new arguments.
        if(notMoveVideoItems == null || notMoveVideoItems.size() <= 0 ) {
            return;
        }
        calculate();
        layoutVideo();
    }

    private void calculate() {

        // Role-0 views are put first before the pID swap below, so the chosen view ends at index 0
        // and the view that was first takes its old slot.
        getSortPlayingList(notMoveVideoItems);

        // 找到pid之后移动到数组中的第一个 在初始化主窗口布局
        for (int i =0 ;i<notMoveVideoItems.size();i++)
        {
            // The id compared with pID is peerId and sourceId joined by a colon; each match is
            // swapped to index 0, so with two matches the later one wins.
            String videoId =   notMoveVideoItems.get(i).getPeerId() + ":" + notMoveVideoItems.get(i).getSourceId();
            if( videoId.equals(pID))
                Collections.swap(notMoveVideoItems, 0, i);
        }

        // 需保持左右八像素边距
        itemsecondwidth = 0;
        itemsecondhight = 0;
        num = 1;
        // Index 0 is the main tile and each column holds six small tiles, so up to 7 views need
        // one column, 8 to 13 two, 14 to 19 three and more four; each extra column adds one tile
        // width and one more 8-pixel gap. Tile height is (height - 56) / 6, leaving seven 8-pixel
        // gaps around six rows: at 1920 by 1080 and 16:9 that is 170 high, 302 wide, a 318 column
        // area, and a main tile 1594 wide and 896 high.
        if(notMoveVideoItems.size() <= 7)
        {
            num = 1 ;
            itemsecondhight = (mScreenvalueHeighter - 56)/6 ;
            itemsecondwidth = itemsecondhight * wid_ratio /hid_ratio  ;
            secondvideowidth = 16 + itemsecondwidth ;
            mainvideowidth = mScreenValueWidth  - secondvideowidth;
            itemmainvideowidth = mainvideowidth - 8;
            itemmainvideohight = itemmainvideowidth * hid_ratio /wid_ratio;

        }else if(notMoveVideoItems.size() >7 && notMoveVideoItems.size() <=13) {
            num = 2 ;
            itemsecondhight = (mScreenvalueHeighter - 56)/6 ;
            itemsecondwidth = itemsecondhight * wid_ratio /hid_ratio  ;
            secondvideowidth = 24 + itemsecondwidth * 2 ;
            mainvideowidth = mScreenValueWidth  - secondvideowidth;
            itemmainvideowidth = mainvideowidth - 8;
            itemmainvideohight = itemmainvideowidth * hid_ratio /wid_ratio;

        }else if(notMoveVideoItems.size() >13 && notMoveVideoItems.size() <=19){
            num = 3 ;
            itemsecondhight = (mScreenvalueHeighter - 56)/6 ;
            itemsecondwidth = itemsecondhight * wid_ratio /hid_ratio  ;
            secondvideowidth = 32 + itemsecondwidth * 3 ;
            mainvideowidth = mScreenValueWidth  - secondvideowidth;
            itemmainvideowidth = mainvideowidth - 8;
            itemmainvideohight = itemmainvideowidth * hid_ratio /wid_ratio;

        }else {
            num =4 ;
            itemsecondhight = (mScreenvalueHeighter - 56)/6 ;
            itemsecondwidth = itemsecondhight * wid_ratio /hid_ratio  ;
            secondvideowidth = 40 + itemsecondwidth * 4 ;
            mainvideowidth = mScreenValueWidth  - secondvideowidth;
            itemmainvideowidth = mainvideowidth - 8;
            itemmainvideohight = itemmainvideowidth * hid_ratio /wid_ratio;
        }
        itemmainLeft = 8;
        itemmainTop = 0;
        // When the width-driven main height would not fit, the height becomes the screen height
        // minus 16, the width is rederived from it, and the tile is centered horizontally in the
        // space left of the columns with 8 pixels above and below.
        if(itemmainvideohight > mScreenvalueHeighter )
        {
            //以页面高度为准 重新计算宽度
            itemmainvideohight = mScreenvalueHeighter - 16;
            itemmainvideowidth = itemmainvideohight * wid_ratio /hid_ratio;
            itemmainLeft = (mScreenValueWidth - secondvideowidth - itemmainvideowidth+8)/2; // 居中摆
            itemmainTop = (mScreenvalueHeighter - itemmainvideohight)/2;
        }else
        {
            // Otherwise the main tile keeps left margin 8 and is centered vertically; in the
            // 1080-high example it sits at top 92.
            itemmainTop = (mScreenvalueHeighter - itemmainvideohight)/2;
        }
    }

    private void layoutVideo() {

        // 第一个为主窗口，其余按列排在右侧
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            int itemwidth = 0;
            int itemhight = 0;
            if(i==0){
                itemwidth =  itemmainvideowidth ;
            }else{
                itemwidth =  itemsecondwidth;
            }
            if(i == 0){
                itemhight =  itemmainvideohight ;
            }else{
                itemhight =  itemsecondhight;
            }

            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) notMoveVideoItems.get(i).getLayoutParams();
            layout.height =itemhight;
            layout.width = itemwidth;
            // The params object is reused between layouts, so rules from an earlier pass are
            // cleared; a leftover one could position the view instead of the margins set below.
            layout.removeRule(RelativeLayout.CENTER_IN_PARENT);
            layout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

            if (i == 0) {
                // A lone view is centered in the parent at the main-tile size rather than placed
                // by the computed margins.
                if(notMoveVideoItems.size() == 1){
                    layout.leftMargin = 0;
                    layout.topMargin = 0;
                    layout.addRule(RelativeLayout.CENTER_IN_PARENT);
                }else{
                    layout.leftMargin = itemmainLeft;
                    layout.topMargin = itemmainTop;
                }
                notMoveVideoItems.get(i).setFreeVideo(true);
            } else {
                int left_margin = 0  ;
                int top_margin = 0 ;
                // Indices 1 to 6 fill the first column, 7 to 12 the second, 13 to 18 the third and
                // 19 to 24 the fourth, each one tile width plus 8 further right; index 8 lands in
                // row 1 at top (8 + h) * 1 + 8. Indices 25 and above match no branch and keep both
                // margins at 0.
                if(i < 7){
                    left_margin = itemmainLeft + itemmainvideowidth + 8;
                    top_margin = (8 + itemhight) * (i -1) + 8;
                }else if(i < 13 ){
                    left_margin = itemmainLeft + itemmainvideowidth + itemwidth + 16;
                    top_margin = (8 + itemhight) * (i - 7) + 8;
                }else if(i < 19 ){
                    left_margin = itemmainLeft + itemmainvideowidth + itemwidth * 2 + 24;
                    top_margin = (8 + itemhight) * (i - 13) + 8;
                }else if(i < 25){
                    left_margin = itemmainLeft + itemmainvideowidth + itemwidth * 3 + 32;
                    top_margin = (8 + itemhight) * (i - 19) + 8;
                }

                layout.leftMargin = left_margin;
                layout.topMargin =  top_margin;
                notMoveVideoItems.get(i).setFreeVideo(false);
            }

            notMoveVideoItems.get(i).setLayoutParams(layout);
        }
    }

    /**
     * The first view is always removed and held as the teacher whatever its role; if its role is 0
     * the search stops, otherwise it goes on and removes the first later role-0 view as the
     * current user. The rest are sorted with PeerIDComparator and the held views put back at index
     * 0 and 1, so roles [2, 1, 0, 0] give the role-2 view first and the first role-0 view second.
     * An empty list stays empty.
     */
    public void SortVideoItems(ArrayList<CHVideoView> videos)
    {
        boolean teacherBoo = false;
        boolean currentUserBoo = false;

        CHVideoView teacherVideo = null;
        CHVideoView currentUserVideo = null;
        Iterator<CHVideoView> item = videos.iterator();
        while (item.hasNext())
        {
            CHVideoView videoItemToMany = item.next();
            if(!teacherBoo)
            {
                teacherVideo = videoItemToMany;
                item.remove();
                teacherBoo = true;
                if (videoItemToMany.getRole()!= 0)
                    continue;
            }else
            {
                if (videoItemToMany.getRole()!= 0)
                    continue;
                currentUserBoo = true;
                currentUserVideo =  videoItemToMany;
                item.remove();
            }
            break ;
        }
        PeerIDComparator peerIDComparator = null;
        peerIDComparator = new PeerIDComparator();
        peerIDComparator.setisUp(true);
        Collections.sort(videos, peerIDComparator);

        if(teacherBoo) {
            videos.add(0,teacherVideo);
        }
        if(currentUserBoo) {
            videos.add(1,currentUserVideo);
        }

    }

    /**
     * 把老师放在最前面，其余按peerId排序
     *
     */
    public static void getSortPlayingList(ArrayList<CHVideoView> notMoveVideoItems)
    {
        if(notMoveVideoItems == null || notMoveVideoItems.size() <= 0){
            return;
        }

        // Role-0 views keep their original relative order in front, because they are inserted at
        // index 0 from last to first, and all other views are sorted behind them. The caller's
        // list is cleared and refilled rather than replaced, so roles [3, 0, 1, 0] become the two
        // role-0 views in their old order followed by the other two sorted.
        List<CHVideoView> roomUserList = Collections.synchronizedList(new ArrayList<CHVideoView>());
        List<CHVideoView> items = new ArrayList<CHVideoView>();
        for (CHVideoView videoItems:
                notMoveVideoItems) {
            if(videoItems.getRole() == 0){
                items.add(videoItems);
            }else{
                roomUserList.add(videoItems);
            }
        }

        PeerIDComparator  peerIDComparator = new PeerIDComparator();
        peerIDComparator.setisUp(true);
        Collections.sort(roomUserList, peerIDComparator);

        if (items.size()>0){

            for (int m = items.size() - 1; m >= 0; m--) {
                roomUserList.add(0, items.get(m));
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
