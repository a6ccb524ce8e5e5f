package com.torroria.common.result;

import java.util.List;

/**
 * A reply of the API whose data is a list: code ("100" is success), msg and data.
 */
public class ListResult<T> {
    private String code;
    private String msg;
    private List<T> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }
}
