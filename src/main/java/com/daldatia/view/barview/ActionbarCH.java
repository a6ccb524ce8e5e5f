/*
 * A skinnable action bar that inflates its layout into itself, takes its background from the
 * skin-aware color resource, and shows the room label followed by the serial held in the RoomInfo
 * singleton. Timer calls are passed straight through to the embedded CHTimerView. The room text is
 * written once at construction, so it shows the serial as it was when the view was created.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.view.toolview.CHTimerView;
import com.ralvovo.bean.RoomInfo;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatFrameLayout;

public class ActionbarCH extends SkinCompatFrameLayout {

    private Context mContext;
    private TextView mTvRoom;
    private CHTimerView mTimerView;

    public ActionbarCH(Context context) {
        this(context, null);
    }

    public ActionbarCH(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionbarCH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // init must run before initData, because initData writes into mTvRoom, which only exists
        // after init has inflated the layout and looked it up.
        init();
        initData();
    }

    private void initData() {
        mTvRoom.setText(String.format("%s%s", getResources().getString(R.string.wifi_roomid), RoomInfo.getInstance().getSerial()));
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_action_bar, this, true);
        setBackgroundColor(SkinCompatResources.getColor(mContext, R.color.ch_color2));
        mTvRoom = findViewById(R.id.ab_room);
        mTimerView = findViewById(R.id.ab_timer);
    }

    public void starTimer() {
        mTimerView.starTimer();
    }

    public void stopTimer() {
        mTimerView.stopTimer();
    }

    public void release() {
        // release checks for a missing timer view, unlike starTimer and stopTimer, which call it
        // directly.
        if (mTimerView != null) {
            mTimerView.release();
        }
    }
}
