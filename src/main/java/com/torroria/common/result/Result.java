package com.torroria.common.result;

import java.util.List;

/**
 * A reply of the API: code ("100" is success), msg and data. A list screen carries its parsed
 * items in data1.
 */
public class Result<T> {
    private String code;
    private String msg;
    private T data;
    private String time;
    private String status;
    private List<T> data1;
    private String total;
    private String page;

    public Result(String code, String msg, T data, String time, String status, List<T> data1,
                  String total, String page) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.time = time;
        this.status = status;
        this.data1 = data1;
        this.total = total;
        this.page = page;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public List<T> getData1() {
        return data1;
    }
}
