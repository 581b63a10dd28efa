package com.galmedex.tattooprint.http.model;

/**
 * Generic response envelope with a code, a message and typed content. isSuccess() accepts only
 * code 200, and isSessionExpired() accepts only 1001.
 */
public class HttpData<T> {

    /** 错误码 */
    private int code;
    /** 错误信息 */
    private String msg;
    /** 数据内容 */
    private T content;


    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public boolean isSessionExpired() {
        return code == 1001;

    }
}
