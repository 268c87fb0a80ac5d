/*
 * Ad-server envelope with a code, a message and typed data; only data has a getter.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 广告服务器的应答
 */
public class AdResp<T> {
    private Integer code;
    private String message;
    private T data;

    public T getData() {
        return data;
    }
}
