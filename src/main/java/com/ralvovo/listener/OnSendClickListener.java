package com.ralvovo.listener;

/**
 * The whiteboard's text input: the text as it is typed and when it is done.
 */
public interface OnSendClickListener {
    void onCompleteText(String text);

    void onChangeText(String text);
}
