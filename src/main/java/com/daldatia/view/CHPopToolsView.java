/*
 * Builds a skinned popup strip of tool widgets, and which widgets appear depends on who is being
 * controlled and on the room state. A caller first sets the click listener. It then calls layout,
 * which picks the orientation, padding and peer, source and stream ids and clears old children.
 * Finally it calls one show method, which appends widgets in a fixed order. Each widget gets the
 * listener held at creation and the stored ids, plus padding on the main axis; it is then built
 * and added at its measured size. Show methods never clear the strip, so calling one twice without
 * layout appends duplicates.
 */
package com.daldatia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daldatia.R;
import com.daldatia.listener.OnWidgetClickListener;
import com.daldatia.view.widget.CHWidget;
import com.daldatia.view.widget.CHWidgetSingleIcon;
import com.daldatia.view.widget.CHWidgetSwitchIcon;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.utils.ViewUtils;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

public class CHPopToolsView extends SkinCompatLinearLayout {

    /**
     * Context from the constructor, used both for reading resources and for creating every child
     * widget and separator.
     */
    private Context mContext;
    private OnWidgetClickListener mOnWidgetClickListener;
    /**
     * Peer, source and stream ids are copied into each widget added after layout; they stay null
     * until layout runs.
     */
    private String mPeerId;
    private String mSourceId;
    private String mStreamId;
    /**
     * Set by layout; it decides which axis gets widget padding and which way separators run.
     */
    private boolean isVertical;

    public CHPopToolsView(Context context) {
        this(context, null);
    }

    public CHPopToolsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHPopToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * The listener is read when each widget is created, so set it before calling a show method;
     * widgets already added keep the listener they were given.
     */
    public void setOnYSWidgetClickListener(OnWidgetClickListener onYSWidgetClickListener) {
        mOnWidgetClickListener = onYSWidgetClickListener;
    }

    public void layout(boolean isVertical, String peerId, String sourceId, String streamId) {
        mPeerId = peerId;
        mSourceId = sourceId;
        mStreamId = streamId;
        this.isVertical = isVertical;

        int padding1 = (int) mContext.getResources().getDimension(R.dimen.dp_8);
        int padding2 = (int) mContext.getResources().getDimension(R.dimen.dp_10);

        setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        setBackground(SkinCompatResources.getDrawable(mContext,R.drawable.shape_page_back));
        setGravity(Gravity.CENTER);
        // The larger value (dp_10) goes on the ends of the main axis and dp_8 on the cross axis:
        // vertical uses top/bottom dp_10, horizontal uses left/right dp_10.
        if (isVertical) {
            setPadding(padding1, padding2, padding1, padding2);
        } else {
            setPadding(padding2, padding1, padding2, padding1);
        }

        // Clears the children of an earlier layout so the next show method starts empty; the ids
        // and orientation above are stored first because widgets added afterwards read them.
        removeAllViews();
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Copies the stored ids into the widget and pads it by dp_5 at both ends of the main axis
     * only. It then builds the widget and adds it with the width and height ViewUtils reports,
     * giving the child a fixed size rather than wrap-content.
     */
    private void addItemView(CHWidget ysWidget) {
        ysWidget.setPeerId(mPeerId);
        ysWidget.setSourceId(mSourceId);
        ysWidget.setStreamId(mStreamId);
        int padding2 = (int) mContext.getResources().getDimension(R.dimen.dp_5);
        if (isVertical){
            ysWidget.setPadding(0, padding2, 0, padding2);
        }else {
            ysWidget.setPadding(padding2, 0, padding2, 0);
        }
        // build runs before the size is taken so the reported size reflects the built content.
        ysWidget.build();
        int[] viewSize = ViewUtils.getViewSize(ysWidget);
        addView(ysWidget, viewSize[0], viewSize[1]);
    }

    /**
     * Separator one dp_1 thick that spans the strip: full width and dp_1 tall when vertical, dp_1
     * wide and full height when horizontal.
     */
    private void addItemLine(View view) {
        if (isVertical) {
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) mContext.getResources().getDimension(R.dimen.dp_1)));
        }else{
            view.setLayoutParams(new LinearLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.dp_1),
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(view);
    }

    /**
     * 老师控制学生的弹框
     */
    public void showTeacherControlStuView(boolean isMove,int roomLayoutState) {
        // Four switches always come first (audio, video, stage, draw). Gift follows unless the
        // room type is 6, backout only when isMove, and focus when roomLayoutState is nonzero, so
        // the strip holds four to seven widgets in that order.
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_AUDIO));
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_VIDEO));
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_STAGE));
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_DRAW));
        if (RoomInfo.getInstance().getRoomType() != 6) {
            addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_GIFT));
        }
        if (isMove) {
            addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_BACKOUT));
        }
        if (roomLayoutState != 0) {
            addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_FOCUS));
        }
    }

    /**
     * 老师控制自己弹框
     */
    public void showTeacherControlSelfView(boolean isMove,int LayoutState) {
        // Audio and video always lead; the transform switch is skipped when art scene mode is on.
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_AUDIO));
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_VIDEO));
       if(!RoomControler.isShowArtScene()){
           addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM));
       }
        if (isMove) {
            addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_BACKOUT));
        }
        if (LayoutState != 0) {
            addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_FOCUS));
        }
        // Outside one-to-one rooms a separator splits the personal items from the two all-user
        // actions that follow.
        if (!RoomInfo.getInstance().isOneToOne()) {
            addItemLine(buildLineView());
            addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_GIFT_ALL));
            addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_BACKOUT_ALL));
        }
    }

    public void showStuCanControlSelfView() {
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_AUDIO));
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_VIDEO));
    }

    public void showStuTransformView() {
        // Transform leads only when the room type is not 4 and art scene mode is off; audio and
        // video are always added.
        if (RoomInfo.getInstance().getRoomType() != 4&&!RoomControler.isShowArtScene()) {
            addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM));
        }
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_AUDIO));
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_VIDEO));
    }

    public void showClassControllerView() {
        // All-audio and all-chat always appear, gift-all is skipped in room type 6, and
        // backout-all is always last.
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_AUDIO_ALL));
        addItemView(buildSwitchIconWidget(CHWidget.TYPE_WIDGET_SWITCH_CHAT_ALL));
        if (RoomInfo.getInstance().getRoomType() != 6) {
            addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_GIFT_ALL));
        }
        addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_BACKOUT_ALL));
    }

    public void showToolsBoxControllerView() {
        // In room type 6 only the two upload buttons remain; otherwise answer, timer and contest
        // come before them.
        if (RoomInfo.getInstance().getRoomType() != 6) {
            addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_ANSWER));
            addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_TIMER));
            addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_CONTEST));
        }
        addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_UPLOAD_CAMERA));
        addItemView(buildSingleIconWidget(CHWidget.TYPE_WIDGET_SINGLE_UPLOAD_ALBUM));
    }

    /**
     * Returns an unbuilt single-icon widget with the current listener and type; addItemView
     * supplies ids, padding, build and size.
     */
    private CHWidgetSingleIcon buildSingleIconWidget(int type) {
        CHWidgetSingleIcon ysWidget = new CHWidgetSingleIcon(mContext);
        ysWidget.setOnYSWidgetClickListener(mOnWidgetClickListener);
        ysWidget.setType(type);
        return ysWidget;
    }

    /**
     * Same as buildSingleIconWidget but creates the two-state switch widget.
     */
    private CHWidgetSwitchIcon buildSwitchIconWidget(int type) {
        CHWidgetSwitchIcon ysWidget = new CHWidgetSwitchIcon(mContext);
        ysWidget.setOnYSWidgetClickListener(mOnWidgetClickListener);
        ysWidget.setType(type);
        return ysWidget;
    }

    /**
     * Plain view with a fixed background color; its size is set later by addItemLine.
     */
    private View buildLineView() {
        View view = new View(mContext);
        view.setBackgroundColor(Color.parseColor("#979797"));
        return view;
    }
}
