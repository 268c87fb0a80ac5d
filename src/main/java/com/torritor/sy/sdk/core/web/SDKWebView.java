/*
 * WebView that carries a two-way bridge. Page calls arrive on the JavaBridge thread through
 * JsInterface, are moved to the main thread and dispatched by the SyRegister, and answers go back
 * through SyWeb. Every native message goes through send, which queues it while pageLoaded is
 * false. SyWebViewClient clears that flag when a page starts; when the page finishes, it flushes
 * the queue in order and fires the load-finished listener.
 */
package com.torritor.sy.sdk.core.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torritor.lib.jsbridge.proxy.SyWeb;
import com.torritor.lib.jsbridge.register.SyRegister;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.SyGlobalUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK 的 Web 容器：页面通过 JS 对象 {@link #JS_NAME} 调用已注册的处理器；
 * 原生发给页面的消息在页面加载完成前排队，加载完成后交给 SyWebBridge.receive。
 */
public class SDKWebView extends WebView {

    public static final String TAG = "sy-web-view";

    /**
     * 页面调用原生使用的 JS 对象名
     */
    public static final String JS_NAME = "SyBridge";

    private final SyRegister register = new SyRegister();
    /**
     * SyWeb emits its outgoing messages through send, so every native-to-page message is subject
     * to the load gate.
     */
    private final SyWeb syWeb = new SyWeb(this::send);
    /**
     * Messages queued before the page finished loading, flushed in arrival order by
     * onPageFinished.
     */
    private final List<String> pending = new ArrayList<>();
    private boolean pageLoaded;
    private Runnable pageLoadFinishListener;

    public SDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client must be installed here, or pageLoaded is never set and every message stays
        // queued.
        setWebViewClient(new SyWebViewClient());
        addJavascriptInterface(new JsInterface(), JS_NAME);
    }

    public void setDebug(boolean debug) {
        WebView.setWebContentsDebuggingEnabled(debug);
    }

    public void register(WebBridgeObserver observer) {
        register.register(observer);
    }

    public <T> T create(Class<T> api) {
        return syWeb.create(api);
    }

    public void setPageLoadFinishListener(Runnable listener) {
        this.pageLoadFinishListener = listener;
    }

    private void send(String message) {
        if (!pageLoaded) {
            pending.add(message);
            return;
        }
        // The message is spliced in as a raw JavaScript expression, so it must already be a valid
        // literal; the guard skips the call when the page defines no SyWebBridge.
        evaluateJavascript("window.SyWebBridge && SyWebBridge.receive(" + message + ")", null);
    }

    /**
     * 注册成功后把当前页面（含帐号信息）截图保存到相册
     */
    public void saveAccountInfo2Phone(String userName) {
        // Clamped to at least 1x1 because createBitmap throws for a zero width or height, as
        // before the view is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        try {
            Uri uri = SyGlobalUtils.syUtil().activity().saveToAlbum("sy_account_" + userName + ".png", "image/png", png.toByteArray());
            Log.d(TAG, "saveAccountInfo2Phone: " + uri);
        } catch (Exception e) {
            Log.e(TAG, "saveAccountInfo2Phone: 保存失败", e);
        }
    }

    private static void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread; otherwise posts to a new main-looper
        // Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 页面可调用的方法（JavaBridge 线程，转到主线程执行）
     */
    public class JsInterface {

        /**
         * 页面调用处理器；callbackId 不为空时把返回值答复给页面
         */
        @JavascriptInterface
        public void callHandler(String handlerName, String data, String callbackId) {
            runOnMain(() -> {
                String result = register.handle(handlerName, data);
                // An empty callbackId means the page wants no answer, so the result is dropped.
                if (!TextUtils.isEmpty(callbackId)) syWeb.reply(callbackId, result);
            });
        }

        /**
         * 页面答复原生的调用
         */
        @JavascriptInterface
        public void response(String callbackId, String data) {
            runOnMain(() -> syWeb.response(callbackId, data));
        }
    }

    /**
     * 页面加载完成后发送排队的消息，并通知加载完成
     */
    public static class SyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset on each navigation so that messages sent during the load wait for the new
            // page.
            if (view instanceof SDKWebView) ((SDKWebView) view).pageLoaded = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!(view instanceof SDKWebView)) return;
            SDKWebView webView = (SDKWebView) view;
            webView.pageLoaded = true;
            // The queue is copied and cleared before resending; pageLoaded is already true, so
            // send evaluates each message directly instead of queueing it again.
            List<String> messages = new ArrayList<>(webView.pending);
            webView.pending.clear();
            for (String message : messages) webView.send(message);
            if (webView.pageLoadFinishListener != null) webView.pageLoadFinishListener.run();
        }
    }
}
