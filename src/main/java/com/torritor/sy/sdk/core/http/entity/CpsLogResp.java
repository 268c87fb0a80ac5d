/*
 * Holds the code and message read from a log endpoint's reply; each setter returns the same
 * instance so calls can be chained.
 */
package com.torritor.sy.sdk.core.http.entity;

public class CpsLogResp {
    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public CpsLogResp setCode(Integer code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public CpsLogResp setMessage(String message) {
        this.message = message;
        return this;
    }
}
