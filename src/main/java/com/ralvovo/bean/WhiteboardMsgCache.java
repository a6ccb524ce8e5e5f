package com.ralvovo.bean;

/**
 * A message for a whiteboard window that does not exist yet: the message name (key) and its
 * arguments.
 */
public class WhiteboardMsgCache {
    private String key;
    private Object[] msg;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object[] getMsg() {
        return msg;
    }

    public void setMsg(Object... msg) {
        this.msg = msg;
    }
}
