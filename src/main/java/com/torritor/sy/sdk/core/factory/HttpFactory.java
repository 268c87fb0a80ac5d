/*
 * Hands out the log and ad-patch Retrofit APIs, each built and cached by UtilFactory.create for
 * the current host of its server.
 */
package com.torritor.sy.sdk.core.factory;

import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.api.AdPatchApi;
import com.torritor.sy.sdk.core.http.api.CpsLogApi;

/**
 * 日志与补单接口
 */
public class HttpFactory {
    private final UtilFactory util;

    public HttpFactory(UtilFactory util) {
        this.util = util;
    }

    public CpsLogApi cpsLog() {
        return util.create(ReqServer.LOG_SERVER, CpsLogApi.class);
    }

    public AdPatchApi adPatch() {
        return util.create(ReqServer.AD_PATCH_SERVER, AdPatchApi.class);
    }
}
