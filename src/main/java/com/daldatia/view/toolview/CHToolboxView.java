/*
 * Builds a toolbox panel as a grid of icon widgets, where each widget runs one room action and
 * then dismisses the toolbox popup singleton. The constructor inflates the layout and creates all
 * six widgets once. AddView must then be called to choose which widgets the grid shows, based on
 * the current user's role, and to install a fresh adapter. Answer and both photo widgets forward
 * to the room controller listener given through setRoomControllerListener. Timer, contest and dice
 * go straight to their own popup singletons.
 */
package com.daldatia.view.toolview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;

import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.adapter.ToolboxAdapter;
import com.daldatia.popupwindow.CHToolboxPopupWindow;
import com.daldatia.popupwindow.DicePopupWindow;
import com.daldatia.popupwindow.ResponderPopupWindow;
import com.daldatia.popupwindow.TimerRoomPopupWindow;
import com.daldatia.utils.TextResourceUtil;
import com.daldatia.view.barview.RoomControllerView;
import com.daldatia.view.widget.CHIconWidget;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * 工具包视图
 */
public class CHToolboxView extends SkinCompatLinearLayout {

    /**
     * Grid that AddView fills; it is looked up in init, so init must run before AddView.
     */
    private GridView mGvToolbox;
    private Context mContext;
    /**
     * Created once in initChildView and reused on every AddView call, so each widget keeps the
     * same click listener for the life of the view.
     */
    private CHIconWidget answerWidget, photoWidget, selectPhotoWidget, timerWidget;
    private CHIconWidget contestWidget, diceWidget;
    /**
     * May be null; the answer and photo widgets check it at click time and otherwise only dismiss
     * the popup, so it can be set before or after AddView.
     */
    private RoomControllerView.OnRoomControllerListener mOnRoomControllerListener;
    /**
     * Holds the widgets the grid currently shows; AddView clears and refills it on each call.
     */
    private List<CHIconWidget> mWidgetList = new ArrayList<>();

    public CHToolboxView(Context context) {
        this(context, null);
    }

    public CHToolboxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHToolboxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // init must come first because it inflates the layout that holds the grid; initChildView
        // only builds the widgets and does not touch the grid.
        init();
        initChildView();
    }

    private void init() {
        // Attaching to this LinearLayout makes the inflated views its children, which is what lets
        // findViewById on this find the grid.
        LayoutInflater.from(mContext).inflate(R.layout.pop_toolbox, this, true);
        mGvToolbox = this.findViewById(R.id.gv_toolbox);
    }

    private void initChildView() {
        answerWidget = new CHIconWidget(mContext);
        answerWidget.setIconRes(R.mipmap.icon_answer);
        answerWidget.setText(TextResourceUtil.getStrings(mContext, R.string.answer_panel));
        answerWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                if (mOnRoomControllerListener != null) {
                    mOnRoomControllerListener.answer();
                }
                // The popup is dismissed whether or not a listener was set.
                CHToolboxPopupWindow.getInstance().dismiss();
            }
        });

        photoWidget = new CHIconWidget(mContext);
        photoWidget.setIconRes(R.mipmap.icon_upload_camera);
        photoWidget.setText(TextResourceUtil.getStrings(mContext, R.string.photo_upload));
        photoWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                if (mOnRoomControllerListener != null) {
                    mOnRoomControllerListener.uploadCamera();
                }
                CHToolboxPopupWindow.getInstance().dismiss();
            }
        });

        selectPhotoWidget = new CHIconWidget(mContext);
        selectPhotoWidget.setIconRes(R.mipmap.icon_upload_album);
        selectPhotoWidget.setText(TextResourceUtil.getStrings(mContext, R.string.select_photo));
        selectPhotoWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                if (mOnRoomControllerListener != null) {
                    mOnRoomControllerListener.uploadPhoto();
                }
                CHToolboxPopupWindow.getInstance().dismiss();
            }
        });

        timerWidget = new CHIconWidget(mContext);
        timerWidget.setIconRes(R.mipmap.icon_timer);
        timerWidget.setText(TextResourceUtil.getStrings(mContext, R.string.timer));
        timerWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                // Timer skips the room controller listener and asks the timer popup singleton to
                // send directly.
                TimerRoomPopupWindow.getInstance().sendTimer();
                CHToolboxPopupWindow.getInstance().dismiss();
            }
        });

        contestWidget = new CHIconWidget(mContext);
        contestWidget.setIconRes(R.mipmap.icon_contest);
        contestWidget.setText(TextResourceUtil.getStrings(mContext, R.string.pop_responder));
        contestWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                ResponderPopupWindow.getInstance().sendResponder();
                CHToolboxPopupWindow.getInstance().dismiss();
            }
        });

        diceWidget = new CHIconWidget(mContext);
        diceWidget.setIconRes(R.mipmap.icon_dice);
        diceWidget.setText(TextResourceUtil.getStrings(mContext, R.string.pop_dice));
        diceWidget.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                // Shows the dice popup locally and closes the toolbox first, then publishes a Dice
                // message whose JSON body is {"state":0}, addressed with
                // MsgType.__allExceptSender.
                DicePopupWindow.getInstance().showDicePopup(mContext);
                CHToolboxPopupWindow.getInstance().dismiss();

                JSONObject data = new JSONObject();
                try {
                    data.put("state", 0);
                    CHRoomInterface.getInstance().pubMsg("Dice", "Dice", MsgType.__allExceptSender.name(), data.toString(), true, null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void AddView() {

        // The role picks the widget set: role 0 gets all six tools, role 2 gets only the two photo
        // tools, and any other role gets an empty grid.
        int role = RoomInfo.getInstance().getMySelfRole();
        if (mWidgetList != null) {
            // Clearing first stops repeated calls from stacking duplicates; for example, calling
            // twice as role 0 still yields six items, not twelve.
            mWidgetList.clear();
            if (role == 0) {
                mWidgetList.add(answerWidget);
                mWidgetList.add(photoWidget);
                mWidgetList.add(selectPhotoWidget);
                mWidgetList.add(timerWidget);
                mWidgetList.add(contestWidget);
                mWidgetList.add(diceWidget);
            } else if (role == 2) {
                mWidgetList.add(photoWidget);
                mWidgetList.add(selectPhotoWidget);
            }
        }

        // A new adapter is built on every call, so the grid always shows the list just rebuilt for
        // the current role.
        ToolboxAdapter adapter = new ToolboxAdapter();
        adapter.setData(mWidgetList);
        mGvToolbox.setAdapter(adapter);
    }

    public void setRoomControllerListener(RoomControllerView.OnRoomControllerListener onRoomControllerListener) {
        mOnRoomControllerListener = onRoomControllerListener;
    }
}
