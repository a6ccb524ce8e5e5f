package com.ralvovo.bean;

/**
 * A room callback kept until it can be handled: its kind (key) and its arguments in call order.
 */
public class RoomCacheMessage {
    private int key;
    private Object[] objects;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public Object[] getObjects() {
        return objects;
    }

    public void setObjects(Object[] objects) {
        this.objects = objects;
    }
}
