/*
 * Builds and shows a closable dialog listing the debug environment, the host of every server and
 * every page URL that is set.
 */
package com.torritor.sy.sdk.core.fun;

import android.app.Activity;
import android.app.AlertDialog;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.listener.DebugConfig;

/**
 * 显示当前环境的各服务器与 H5 页面地址
 */
public final class UriTipDialog {

    public static AlertDialog show(Activity activity) {
        DebugConfig.Config config = SyGlobalUtils.instance().getDebugConfig().getConfig();
        ConfigFactory.WebUrl webUrl = SyGlobalUtils.config().webUrl();
        StringBuilder sb = new StringBuilder("环境：").append(config).append('\n');
        // Lists each server in enum order, one per line after the environment line.
        for (ReqServer server : ReqServer.values()) sb.append('\n').append(server).append(": ").append(webUrl.getHost(server));
        sb.append('\n');
        for (URLType type : URLType.values()) {
            // Page types with no URL (null) are left out.
            String url = webUrl.get(type);
            if (url != null) sb.append('\n').append(type).append(": ").append(url);
        }
        // The dialog is shown here and also returned so the caller can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("域名信息").setMessage(sb).setPositiveButton("关闭", null).create();
        dialog.show();
        return dialog;
    }
}
