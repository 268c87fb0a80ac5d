/*
 * Generic envelope for platform responses: a ret status, a msg text and a typed content payload.
 */
package com.torritor.sy.sdk.core.http;

/**
 * 平台接口统一返回：ret == 1 为成功
 */
public class SyResp<T> {
    private int ret;
    private String msg;
    private T content;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Includes the content's own toString, so a whole response can be logged in one line.
        return "SyResp{ret=" + ret + ", msg='" + msg + "', content=" + content + '}';
    }
}
