/*
 * Shows a terms page in a WebView. skip puts the URL in the intent, and onCreate loads it, with a
 * close button that finishes the activity.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yw.lib.view.propocol.R;

/**
 * 协议网页，显示隐私协议或用户协议
 */
public class ProtocolWebActivity extends Activity {

    private static final String URL_TAG = "protocol_url";

    public static void skip(Context context, String url) {
        // No new-task flag is added, so the context passed should be an Activity.
        context.startActivity(new Intent(context, ProtocolWebActivity.class).putExtra(URL_TAG, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iyw_lib_view_protocol_web);
        findViewById(R.id.mi_btn_close).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.yw_mi_web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL_TAG));
    }
}
