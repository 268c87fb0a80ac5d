/*
 * Declares the calls native code makes into the login page; each method targets a named page
 * handler and returns a call that is sent with invoke().
 */
package com.torritor.sy.sdk.core.web.login;

import com.torritor.lib.jsbridge.proxy.SyCallHandler;
import com.torritor.lib.jsbridge.proxy.SyWeb;
import com.torritor.sy.sdk.core.web.SyWebInit;

public interface WebViewLoginApi {

    @SyCallHandler("registJSInitial")
    SyWeb.Call init(SyWebInit initParam);

    @SyCallHandler("thirdPartyLogins")
    SyWeb.Call thirdPartyLogins(SyWebThirdLoginMsg loginMsg);

    @SyCallHandler("wechatEntryCode")
    SyWeb.Call wechatEntryCode(String code);

}
