/*
 * WebViewClient for third-party pages; it declares nothing of its own, so every loading callback
 * comes from SDKWebView.SyWebViewClient.
 */
package com.torritor.sy.sdk.core.web.third;

import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;

/**
 * 三方页面的 WebViewClient：沿用 SDK 容器的加载处理（加载完成后发送消息、移除加载界面）
 */
public class SyThirdWebViewClient extends SDKWebView.SyWebViewClient {

    public SyThirdWebViewClient(SDKWebView webView, WebFragment.CallApi callApi) {
    }
}
