/*
 * Bridge handlers that hand the user over to the game box app. The four page-jump handlers differ
 * only in the page name they pass to openBox. openBox launches the box app with that page and the
 * page's raw data as extras, or shows an install dialog whose button opens the box's app-store
 * entry. Two more handlers start an intent URI given by the page and open WeChat.
 */
package com.torritor.sy.sdk.core.web.box;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.box.dialog.BoxInstallDialog;
import com.torritor.sy.sdk.core.fun.box.listener.GameBoxFactory;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.plugin.login.wechat.WeChatLoginManager;

/**
 * 每个 Web 界面上游戏盒子相关的处理器：打开盒子 App 的页面（没有安装时提示安装）、页面给出的 Intent、微信
 */
public class BoxWebObserver implements WebBridgeObserver {
    /** 盒子 App 要打开的页面 */
    public static final String EXTRA_PAGE = "sy_box_page";
    /** 页面传来的数据 */
    public static final String EXTRA_DATA = "sy_box_data";

    private final WebFragment fragment;

    public BoxWebObserver(WebFragment fragment, SDKWebView webView) {
        this.fragment = fragment;
    }

    @SyHandler("gameDetail2sdk")
    public void gameDetail(String data) {
        openBox(fragment.requireActivity(), "gameDetail", data);
    }

    @SyHandler("moreGift2sdk")
    public void moreGift(String data) {
        openBox(fragment.requireActivity(), "moreGift", data);
    }

    @SyHandler("boxMainPage2sdk")
    public void boxMainPage(String data) {
        openBox(fragment.requireActivity(), "mainPage", data);
    }

    @SyHandler("boxSkipAnyPage2Sdk")
    public void boxSkipAnyPage(String data) {
        openBox(fragment.requireActivity(), "anyPage", data);
    }

    /**
     * 页面给出的 Intent（intent: URI）
     */
    @SyHandler("sendSyDiyIntent")
    public void sendSyDiyIntent(String data) throws Exception {
        // The handler declares Exception, so a malformed URI from parseUri propagates out of it.
        fragment.startActivity(Intent.parseUri(data, Intent.URI_INTENT_SCHEME));
    }

    /**
     * 打开微信
     */
    @SyHandler("skipWXBox2Sdk")
    public void skipWXBox() {
        // openWXApp returns false when WeChat cannot be opened, and that case is reported with a
        // short toast.
        if (!WeChatLoginManager.getInstance(fragment.requireContext()).getWxApi().openWXApp()) {
            Toast.makeText(fragment.requireContext(), "未安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开游戏盒子 App 的页面；没有安装盒子时显示安装提示（去安装打开应用市场）
     */
    public static void openBox(FragmentActivity activity, String page, String data) {
        GameBoxFactory box = SyGlobalUtils.event().getBoxType().getGameBoxFactory();
        // getLaunchIntentForPackage returns null when the box package is not installed or has no
        // launcher activity, which selects the install-prompt branch.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(box.getPackageName());
        if (intent == null) {
            BoxInstallDialog.createAndShow(activity.getSupportFragmentManager(), box.getBoxName(),
                    v -> SyGlobalUtils.syUtil().system().invokeUrlToIntent("market://details?id=" + box.getPackageName()));
            return;
        }
        // The page name and the page data ride as string extras under EXTRA_PAGE and EXTRA_DATA.
        activity.startActivity(intent.putExtra(EXTRA_PAGE, page).putExtra(EXTRA_DATA, data));
    }
}
