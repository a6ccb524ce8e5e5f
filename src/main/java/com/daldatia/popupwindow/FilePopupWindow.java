/*
 * Shows the file list view in a focusable popup pinned to the top-end corner of the activity, with
 * its height set to the screen height minus 55dp. Each showFilePop dismisses any showing window
 * and inflates a new one, so views are never reused between shows. Every dismissal, whether from
 * an outside touch or from dismiss(), reports code 1 to the registered listener. refreshList
 * forwards to the list view only while the window is showing.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.listener.OnPopWindowListener;
import com.daldatia.view.barview.CHFileView;
import com.ralvovo.utils.ScreenUtils;

/**
 * 文件列表
 */
public class FilePopupWindow {

    private static FilePopupWindow instance;
    private Context mContext;
    private PopupWindow filePopupWindow;
    private CHFileView mFileVie;
    private OnPopWindowListener mFileListener;

    public static synchronized FilePopupWindow getInstance() {
        if (null == instance) {
            instance = new FilePopupWindow();
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    private void initPopupWindow() {
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pop_file, null);
        mFileVie = contentView.findViewById(R.id.ls_file);

        filePopupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        filePopupWindow.setContentView(contentView);
        filePopupWindow.setAnimationStyle(R.style.YSPop_file_animation);
        filePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches and focus let a tap outside or the back key close the window, which runs
        // the dismiss listener below.
        filePopupWindow.setOutsideTouchable(true);
        filePopupWindow.setTouchable(true);
        filePopupWindow.setFocusable(true);
        filePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != mFileListener) {
                    mFileListener.onPopWindowDiss(1);
                }
            }
        });

    }

    //显示窗口
    public void showFilePop(Context context) {
        mContext = context;
        // Dismissing first ensures that only one file window is on screen before a new one
        // replaces the field.
        dismiss();
        initPopupWindow();
        int[] size = ScreenUtils.getInstance().getScreenSize();
        // Height is the second screen dimension minus 55dp; e.g. 1080 minus dp2px(55)=110 gives
        // 970 px.
        filePopupWindow.setHeight(size[1] - ScreenUtils.getInstance().dp2px(55));
        if (!filePopupWindow.isShowing()) {
            filePopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.END | Gravity.TOP, 0, 0);
        }
    }

    /**
     * 隐藏窗口
     */
    public void dismiss() {
        // The field is cleared only when the window was showing; showFilePop overwrites it anyway.
        if (filePopupWindow != null && filePopupWindow.isShowing()) {
            filePopupWindow.dismiss();
            filePopupWindow = null;
        }
    }

    /**
     * 刷新文件列表
     */
    public void refreshList() {
        if (filePopupWindow != null && filePopupWindow.isShowing() && null != mFileVie) {
            mFileVie.refreshList();
        }
    }

    public void setFileWindowListener(OnPopWindowListener listener) {
        this.mFileListener = listener;
    }

}
