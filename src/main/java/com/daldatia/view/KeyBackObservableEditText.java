/*
 * An EditText that offers the release of the back key to a listener before the input method gets
 * it.
 */
package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 能监听返回键的输入框：软键盘打开时返回键先交给监听者
 */
public class KeyBackObservableEditText extends AppCompatEditText {

    /**
     * May be null; then the back key always takes the default path.
     */
    private OnBackPressedListener mOnBackPressedListener;

    public KeyBackObservableEditText(Context context) {
        super(context);
    }

    public KeyBackObservableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBackObservableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    /**
     * The listener sees the back key before the input method does; true consumes it.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key's release is offered; the press, and any release the listener declines, go
        // on to the default handling, which may close the soft keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnBackPressedListener != null && mOnBackPressedListener.onBackPressed()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackPressedListener {
        boolean onBackPressed();
    }
}
