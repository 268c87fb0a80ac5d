/*
 * Bridge observer for the update flow. getApkUpdateMessage answers with the installed package's
 * name and version. doDownloadFile streams the file into the cache directory on the SDK's async
 * executor, then asks for install permission and installs only if it is granted. Download failures
 * are only logged, so the page gets no answer.
 */
package com.torritor.sy.sdk.core.web.apk;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 登录页上 APK 更新的处理器：当前版本信息；下载安装包，取得安装权限后安装
 */
public class ApkUpdateWebObserver implements WebBridgeObserver {
    public static final String TAG = "sy-apk-update";
    private final WebFragment fragment;

    public ApkUpdateWebObserver(WebFragment fragment, SDKWebView webView) {
        this.fragment = fragment;
    }

    @SyHandler("getApkUpdateMessage")
    public Map<String, Object> getApkUpdateMessage() throws Exception {
        PackageInfo info = fragment.requireContext().getPackageManager().getPackageInfo(fragment.requireContext().getPackageName(), 0);
        // LinkedHashMap keeps the keys in insertion order for the page.
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("packageName", info.packageName);
        message.put("versionCode", info.versionCode);
        message.put("versionName", info.versionName);
        return message;
    }

    /**
     * 下载 url 的安装包到缓存目录，然后检查安装权限并安装
     */
    @SyHandler("doDownloadFile")
    public void doDownloadFile(String url) {
        FragmentActivity activity = fragment.requireActivity();
        UtilFactory util = SyGlobalUtils.syUtil();
        // The file takes the URL's last path segment, so a URL ending in /a/game.apk gives
        // game.apk; a URL without a path falls back to sy_update.apk.
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(activity.getCacheDir(), name == null ? "sy_update.apk" : name);
        util.async().submit(() -> {
            // Try-with-resources closes the response, body stream and output file, even when the
            // status check throws.
            try (Response response = util.okHttp().newCall(new Request.Builder().url(url).build()).execute();
                 InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                // A non-2xx status becomes an exception, so the catch logs it and the install step
                // is skipped.
                if (!response.isSuccessful()) throw new IllegalStateException("HTTP " + response.code());
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (Exception e) {
                Log.e(TAG, "下载失败: " + url, e);
                return;
            }
            // Runs on the async thread only after a completed download; permission and install are
            // left to the system utility.
            util.system().checkInstallPermission(activity, granted -> {
                if (granted) util.system().installApk(activity, file);
            });
        });
    }
}
