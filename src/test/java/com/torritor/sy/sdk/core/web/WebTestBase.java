package com.torritor.sy.sdk.core.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.demo.DemoTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Plays the H5 page of a web screen: calls SDKWebView's JS interface and reads what the SDK sends. */
@Config(shadows = WebTestBase.RecordingWebView.class)
public abstract class WebTestBase extends DemoTestBase {

    /** Keeps every script the SDK evaluates in a page (the stock shadow keeps the last one). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public static final List<String> SCRIPTS = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void clearScripts() {
        RecordingWebView.SCRIPTS.clear();
    }

    /** Starts the screen that the intent names (as Android would) and returns it. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected static SDKWebView web(Activity activity) {
        return activity.findViewById(R.id.syWebView);
    }

    /** "Page loaded": the WebViewClient's onPageFinished. */
    protected static void loaded(SDKWebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
    }

    /** The page calls a handler; returns what the SDK answered. */
    protected static String call(SDKWebView web, String handler, String data) {
        int from = RecordingWebView.SCRIPTS.size();
        ((SDKWebView.JsInterface) shadowOf(web).getJavascriptInterface(SDKWebView.JS_NAME)).callHandler(handler, data, "page_cb");
        idle();
        return RecordingWebView.SCRIPTS.subList(from, RecordingWebView.SCRIPTS.size()).stream()
                .filter(s -> s.contains("\"responseId\":\"page_cb\"")).findFirst().orElse(null);
    }

    /** The messages (handler names with data) the SDK sent to pages, in order. */
    protected static String sent() {
        return RecordingWebView.SCRIPTS.stream().collect(Collectors.joining("\n"));
    }
}
