package com.gardavex.whiteboardsdk.listener;

/**
 * The paint pad's text box: show it, change its text, take it away.
 */
public interface OnEditTextInputControl {
    void showTextInput(float x, float y, int textSize, int textColor);

    void changeTextInput(String text);

    void removeEditText();
}
