/*
 * Runs the whiteboard drawing toolbar: it inflates a strip of tool icons, marks the chosen one as
 * selected, and passes the chosen tool type, color and size to the MultiWhiteboardManager
 * singleton. Clicks go to onClick, which updates the selection flags and opens the matching popup.
 * For a user whose role equals 0, it also broadcasts whether a mouse-style or touch-style tool is
 * active. The popups built in initPop report color, tool and size changes straight to the manager,
 * and mToolsType keeps the last tool chosen so setToolPenColor can decide whether to push a color.
 * setWhiteBoard lets the whiteboard enable or disable the select, delete and clear buttons.
 */
package com.ralvovo.viewUi.paintview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.gardavex.whiteboardsdk.Config;
import com.gardavex.whiteboardsdk.listener.OnDrawViewListener;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.ralvovo.R;
import com.ralvovo.bean.MsgType;
import com.ralvovo.manage.MultiWhiteboardManager;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.widget.SkinCompatLinearLayout;

public class CHDrawView extends SkinCompatLinearLayout implements View.OnClickListener {
    /**
     * Whether the tool strip is slid into view; only the close frame's click flips it, and it
     * decides which way the next slide animation runs.
     */
    private boolean isShow = true;
    private ImageView mIvSwitch;
    private LinearLayout mLlTools;
    private ImageView mIvDefault;
    private ImageView mIvPen;
    private ImageView mIvFont;
    private ImageView mIvForm;
    private ImageView mIvEraser;
    private ImageView mIvDel;
    private FrameLayout mFrmClose;
    private ToolsPenPopupWindow mtoolsPenPopupWindow;
    private ToolsFontPopupWindow mtoolsFontPopupWindow;
    private ToolsFormPopupWindow mtoolsFormPopupWindow;
    private ToolsEraserPopupWindow mtoolsEraserPopupWindow;

    /**
     * Last tool type chosen through this view. Default, select, font and eraser clicks set it, and
     * so do the pen and form popup callbacks; setToolPenColor reads it.
     */
    private ToolsType mToolsType;
    private Context mContext;
    private ImageView mIvSelected;
    private ImageView mIvClear;

    public CHDrawView(Context context) {
        this(context, null);
    }

    public CHDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        // initView has to run before initListener, because initListener registers click handlers
        // on the views that initView looks up.
        initView();
        initPop();
        initListener();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_draw_view, this, true);
        mIvSwitch = findViewById(R.id.cb_draw_switch);
        mLlTools = findViewById(R.id.ll_draw_tools);
        mIvDefault = findViewById(R.id.cb_draw_default);
        mIvPen = findViewById(R.id.cb_draw_pen);
        mIvFont = findViewById(R.id.cb_draw_font);
        mIvForm = findViewById(R.id.cb_draw_form);
        mIvEraser = findViewById(R.id.cb_draw_eraser);
        mIvDel = findViewById(R.id.cb_draw_del);
        mFrmClose = findViewById(R.id.fl_close);
        mIvSelected = findViewById(R.id.iv_draw_selected);
        mIvClear = findViewById(R.id.iv_draw_clear);

        setOrientation(HORIZONTAL);

        // The eraser icon starts hidden, although its popup and click handler are still set up.
        mIvEraser.setVisibility(GONE);

        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        // For a known user who is not a teacher, the clear button is hidden and the delete button
        // gets a bottom margin in its place; if the user is null, the layout is left unchanged.
        if (mySelf != null && mySelf.role != RoomUser.ROLE_TYPE_TEACHER) {
            LinearLayout.LayoutParams params = (LayoutParams) mIvDel.getLayoutParams();
            params.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp_12);
            mIvDel.setLayoutParams(params);

            mIvClear.setVisibility(GONE);
        }
    }

    /**
     * Each time the toolbar is shown, the role's starting tool is selected again, so a choice made
     * before it was hidden does not carry over.
     */
    public void showTools() {
        setVisibility(VISIBLE);
        setSelectStatus();
    }

    public void hideTools() {
        setVisibility(GONE);
        dismissPop();
        // Resets the manager to defaule so that no drawing tool stays active while the toolbar is
        // hidden.
        MultiWhiteboardManager.getInstance().setToolsType(ToolsType.defaule);
    }

    public void removeTools() {
        hideTools();
        MultiWhiteboardManager.getInstance().setToolsType(ToolsType.defaule);
    }

    /**
     * A teacher gets the defaule tool and a student gets the marker pen. Any other role, or a null
     * user, leaves the current selection as it is.
     */
    private void setSelectStatus() {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null)
            return;
        if (mySelf.role == RoomUser.ROLE_TYPE_TEACHER) {
            selectToolDefault();
        } else if (mySelf.role == RoomUser.ROLE_TYPE_STUDENT) {
            selectToolPen();
        }
    }

    /**
     * For each popup, the color selector's default color is cleared before the popup is dismissed;
     * the eraser popup has no color selector.
     */
    public void dismissPop() {
        if (mtoolsPenPopupWindow != null) {
            mtoolsPenPopupWindow.colorSelectorView.cleanDefaultColor();
            mtoolsPenPopupWindow.dismisspop();
        }
        if (mtoolsFontPopupWindow != null) {
            mtoolsFontPopupWindow.colorSelectorView.cleanDefaultColor();
            mtoolsFontPopupWindow.dismisspop();
        }
        if (mtoolsFormPopupWindow != null) {
            mtoolsFormPopupWindow.colorSelectorView.cleanDefaultColor();
            mtoolsFormPopupWindow.dismisspop();
        }
        if (mtoolsEraserPopupWindow != null) {
            mtoolsEraserPopupWindow.dismisspop();
        }
    }

    private void selectToolDefault() {
        mIvDefault.setSelected(true);
        mIvPen.setSelected(false);
        mIvFont.setSelected(false);
        mIvForm.setSelected(false);
        mIvEraser.setSelected(false);
        mIvSelected.setSelected(false);
        mIvClear.setSelected(false);

        mToolsType = ToolsType.defaule;
        MultiWhiteboardManager.getInstance().setToolsType(ToolsType.defaule);
    }

    private void selectToolPen() {
        mIvDefault.setSelected(false);
        mIvPen.setSelected(true);
        mIvFont.setSelected(false);
        mIvForm.setSelected(false);
        mIvEraser.setSelected(false);
        mIvSelected.setSelected(false);
        mIvClear.setSelected(false);

        // Unlike selectToolDefault, this leaves mToolsType unchanged; only the manager is switched
        // to the marker pen.
        MultiWhiteboardManager.getInstance().setToolsType(ToolsType.markerPen);
    }

    /**
     * Does nothing unless the user's properties hold primaryColor. If the pen palette has no
     * default (defaultIndex < 0), the stored primaryColor is applied as is. Otherwise, for the
     * four line-drawing types, the palette entry Config.mColor[mSelectIndex] is compared as a
     * string with primaryColor. When they differ, that entry is applied locally and published to
     * everyone as the user's new primaryColor. For example, with mSelectIndex 2 and mColor[2]
     * different from the stored value, both the local color and the shared property change.
     * Color.parseColor throws on a string it cannot parse.
     */
    public void setToolPenColor() {
        ConcurrentHashMap<String, Object> properties = CHRoomInterface.getInstance().getMySelf().properties;

        if (properties.containsKey("primaryColor")) {
            if (mtoolsPenPopupWindow.colorSelectorView.defaultIndex < 0) {
                MultiWhiteboardManager.getInstance().setToolsColor(Color.parseColor((String) properties.get("primaryColor")));
            } else {
                if (mToolsType == ToolsType.markerPen || mToolsType == ToolsType.nitePen || mToolsType == ToolsType.line || mToolsType == ToolsType.arrowLine) {
                    if (!Config.mColor[mtoolsPenPopupWindow.colorSelectorView.mSelectIndex].equals(properties.get("primaryColor"))) {
                        MultiWhiteboardManager.getInstance().setToolsColor(Color.parseColor(Config.mColor[mtoolsPenPopupWindow.colorSelectorView.mSelectIndex]));

                        CHRoomInterface.getInstance().changeUserProperty(CHRoomInterface.getInstance().getMySelf().peerId, MsgType.__all.name(),
                                "primaryColor", Config.mColor[mtoolsPenPopupWindow.colorSelectorView.mSelectIndex]);
                    }
                }
            }

        }
    }

    /**
     * Only a user whose role equals 0 publishes the message, sent to all under the name and id
     * whiteboardMarkTool; for every other role this does nothing.
     */
    public void sendToolType(boolean selectMouse) {
        if (CHRoomInterface.getInstance().getMySelf().role == 0) {
            JSONObject data = new JSONObject();
            try {
                data.put("sourceInstanceId", "default");
                data.put("selectMouse", selectMouse);//鼠标：true ，触按：false
                CHRoomInterface.getInstance().pubMsg("whiteboardMarkTool", "whiteboardMarkTool", MsgType.__all.name(), data.toString(),
                        true, null, null);
            } catch (JSONException e) {
                // If building the JSON fails, the error is printed and no message is sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * Each popup's listener forwards changes straight to the manager. The pen and form popups also
     * store the picked type in mToolsType so setToolPenColor sees it. The font popup reports only
     * color and size, because the text tool is set when its icon is clicked.
     */
    private void initPop() {
        mtoolsPenPopupWindow = new ToolsPenPopupWindow(mContext, true, true);
        mtoolsPenPopupWindow.SetOnToolsListener(new ToolsPenPopupWindow.onToolsPenListener() {
            @Override
            public void SelectedColor(int color) {
                MultiWhiteboardManager.getInstance().setToolsColor(color);
            }

            @Override
            public void SelectedPen(ToolsType penType) {

                mToolsType = penType;
                MultiWhiteboardManager.getInstance().setToolsType(penType);
            }

            @Override
            public void SeekBarProgress(int size) {
                MultiWhiteboardManager.getInstance().setToolsSize(size);
            }
        });

        mtoolsFontPopupWindow = new ToolsFontPopupWindow(mContext, true);
        mtoolsFontPopupWindow.SetOnToolsListener(new ToolsFontPopupWindow.onToolsPenListener() {
            @Override
            public void SelectedColor(int color) {
                MultiWhiteboardManager.getInstance().setToolsColor(color);
            }

            @Override
            public void SeekBarProgress(int size) {
                MultiWhiteboardManager.getInstance().setToolsSize(size);
            }
        });

        mtoolsFormPopupWindow = new ToolsFormPopupWindow(mContext);
        mtoolsFormPopupWindow.SetOnToolsListener(new ToolsFormPopupWindow.onToolsFormListener() {
            @Override
            public void SelectedColor(int color) {
                MultiWhiteboardManager.getInstance().setToolsColor(color);
            }

            @Override
            public void SelectedForm(ToolsType penType) {
                mToolsType = penType;
                MultiWhiteboardManager.getInstance().setToolsType(penType);
            }

            @Override
            public void SeekBarProgress(int size) {
                MultiWhiteboardManager.getInstance().setToolsSize(size);
            }
        });

        mtoolsEraserPopupWindow = new ToolsEraserPopupWindow(mContext, true);
        mtoolsEraserPopupWindow.SetonToolsListener(new ToolsEraserPopupWindow.onToolsListener() {
            @Override
            public void SeekBarSize(int size) {
                MultiWhiteboardManager.getInstance().setToolsSize(size);
            }
        });

    }

    /**
     * Every button shares the single onClick below, which branches on the view id.
     */
    private void initListener() {
        mIvSwitch.setOnClickListener(this);
        mIvDefault.setOnClickListener(this);
        mIvPen.setOnClickListener(this);
        mIvFont.setOnClickListener(this);
        mIvForm.setOnClickListener(this);
        mIvEraser.setOnClickListener(this);
        mIvDel.setOnClickListener(this);
        mFrmClose.setOnClickListener(this);
        mIvSelected.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cb_draw_default) {
            selectToolDefault();
            // The default tool is reported as mouse-style (true); the pen, font, form and eraser
            // branches report false.
            sendToolType(true);
        } else if (id == R.id.iv_draw_selected) {
            mIvDefault.setSelected(false);
            mIvPen.setSelected(false);
            mIvFont.setSelected(false);
            mIvForm.setSelected(false);
            mIvEraser.setSelected(false);
            mIvSelected.setSelected(true);
            mIvClear.setSelected(false);

            // The select tool clears the highlight from every other icon, like the drawing tools
            // do.
            mToolsType = ToolsType.select;
            MultiWhiteboardManager.getInstance().setToolsType(ToolsType.select);
        } else if (id == R.id.cb_draw_pen) {
            if (mtoolsPenPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(true);
                mIvFont.setSelected(false);
                mIvForm.setSelected(false);
                mIvEraser.setSelected(false);
                mIvSelected.setSelected(false);
                mIvClear.setSelected(false);

                // The pen click only highlights the icon and opens the popup; the actual pen type
                // reaches the manager through the popup's SelectedPen callback.
                mtoolsPenPopupWindow.showPopPen(mIvPen);
                sendToolType(false);
            }
        } else if (id == R.id.cb_draw_font) {
            if (mtoolsFontPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(false);
                mIvFont.setSelected(true);
                mIvForm.setSelected(false);
                mIvEraser.setSelected(false);
                mIvSelected.setSelected(false);
                mIvClear.setSelected(false);

                mToolsType = ToolsType.text;
                MultiWhiteboardManager.getInstance().setToolsType(ToolsType.text);
                mtoolsFontPopupWindow.showPopPen(mIvFont);
            }
            sendToolType(false);
        } else if (id == R.id.cb_draw_form) {
            if (mtoolsFormPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(false);
                mIvFont.setSelected(false);
                mIvForm.setSelected(true);
                mIvEraser.setSelected(false);
                mIvSelected.setSelected(false);
                mIvClear.setSelected(false);

                // No shape type is applied here; it takes effect when the form popup reports
                // SelectedForm.
                mtoolsFormPopupWindow.showPopPen(mIvForm);
            }
            sendToolType(false);
        } else if (id == R.id.cb_draw_eraser) {

            if (mtoolsEraserPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(false);
                mIvFont.setSelected(false);
                mIvForm.setSelected(false);
                mIvEraser.setSelected(true);
                mIvSelected.setSelected(false);
                mIvClear.setSelected(false);

                mToolsType = ToolsType.eraser;
                MultiWhiteboardManager.getInstance().setToolsType(ToolsType.eraser);
                mtoolsEraserPopupWindow.showPopPen(mIvEraser);
            }
            sendToolType(false);
        } else if (id == R.id.cb_draw_del) {
            // Delete and clear act through the manager without changing which tool is selected.
            MultiWhiteboardManager.getInstance().clearSelectEvent();
        } else if (id == R.id.iv_draw_clear) {
            MultiWhiteboardManager.getInstance().clearEvent();
        } else if (id == R.id.fl_close) {
            // The strip and the close frame are animated together over 300 ms, by the strip's
            // current width. With a 120 px wide strip, showing moves translationX from -120 to 0,
            // and hiding moves it from 0 to -120.
            if (!isShow) {
                isShow = true;
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(mLlTools, "translationX", -mLlTools.getWidth(), 0);
                objectAnimatorX.setDuration(300);
                objectAnimatorX.start();

                ObjectAnimator animatorCLose = ObjectAnimator.ofFloat(mFrmClose, "translationX", -mLlTools.getWidth(), 0);
                animatorCLose.setDuration(300);
                animatorCLose.start();

            } else {
                isShow = false;
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(mLlTools, "translationX", 0, -mLlTools.getWidth());
                objectAnimatorX.setDuration(300);
                objectAnimatorX.start();

                ObjectAnimator animatorCLose = ObjectAnimator.ofFloat(mFrmClose, "translationX", 0, -mLlTools.getWidth());
                animatorCLose.setDuration(300);
                animatorCLose.start();
            }

            // The switch icon's selected state is flipped on every toggle, so it alternates in
            // step with isShow.
            mIvSwitch.setSelected(!mIvSwitch.isSelected());
        }
    }


    /**
     * Registers a listener so the whiteboard can enable or disable the clear, select and delete
     * buttons. Each of them swaps to its disabled icon when turned off; the eraser, undo and redo
     * states are ignored.
     */
    public void setWhiteBoard(WhiteBoard mWhiteBoard) {
        mWhiteBoard.setDrawViewListener(new OnDrawViewListener() {
            @Override
            public void onEraserState(boolean state) {

            }

            @Override
            public void onUndoState(boolean state) {

            }

            @Override
            public void onRedoState(boolean state) {

            }

            @Override
            public void onClearState(boolean state) {
                // Turning the button off blocks its clicks, and swapping the background keeps its
                // look in line with that state.
                mIvClear.setEnabled(state);
                if (state) {
                    mIvClear.setBackgroundResource(R.drawable.selector_draw_clear);
                } else {
                    mIvClear.setBackgroundResource(R.mipmap.icon_draw_clear_disable);
                }
            }

            @Override
            public void onSelectState(boolean state) {
                mIvSelected.setEnabled(state);
                if (state) {
                    mIvSelected.setBackgroundResource(R.drawable.selector_draw_select);
                } else {
                    mIvSelected.setBackgroundResource(R.mipmap.icon_draw_select_disable);
                }
            }

            @Override
            public void onDelSelectState(boolean state) {
                mIvDel.setEnabled(state);
                if (state) {
                    mIvDel.setBackgroundResource(R.drawable.selector_draw_del);
                } else {
                    mIvDel.setBackgroundResource(R.mipmap.icon_draw_del_disable);
                }
            }
        });
    }
}
