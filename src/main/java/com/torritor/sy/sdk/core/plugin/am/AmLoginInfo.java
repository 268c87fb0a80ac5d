/*
 * Serializable so it can travel in a Bundle. Only the error message is readable here.
 */
package com.torritor.sy.sdk.core.plugin.am;

import java.io.Serializable;

/**
 * 应用市场登录的请求与结果
 */
public class AmLoginInfo implements Serializable {
    private String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }
}
