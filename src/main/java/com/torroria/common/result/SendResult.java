package com.torroria.common.result;

/**
 * A reply of the API: code ("100" is success), msg and data.
 */
public class SendResult<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
