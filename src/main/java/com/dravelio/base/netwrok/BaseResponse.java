package com.dravelio.base.netwrok;

/**
 * The server's reply envelope: code 0 is success, and data holds the payload.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
