/*
 * Calls the login page's thirdClientLogin bridge through MainActivity and checks the outcome in
 * three states: WeChat not installed, an old version, and a current version answering four times.
 * installWeChat registers a package with the package manager. answer() packs a SendAuth.Resp
 * through MMessageActV2, as the WeChat OpenSDK delivers replies, and opens the entry activity that
 * was started. Toasts are reset each round, so a null expectation means no toast. The last check
 * counts the wechatEntryCode bridge messages that carry the success code.
 */
package com.torritor.sy.sdk.plugin.login.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebTestBase;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.demo.lib.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login page's thirdClientLogin("wechat"); WeChat (played here) answers each WXEntryActivity. */
public class WeChatLoginTest extends WebTestBase {

    private static void installWeChat(String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // The version name is the only value that differs between the two installs below.
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat sends its answer to the app's entry activity the way its SDK does; returns that screen. */
    private static Activity answer(Class<? extends Activity> entry, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // The code embeds errCode, so only the ERR_OK answer produces "wx-code-0".
        resp.code = "wx-code-" + errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.zyq.zjwg";
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.content = "weixin://sendresp";
        Context app = RuntimeEnvironment.getApplication();
        // send() starts the activity named by targetPkgName and targetClassName with the bundle.
        // The test then builds that started intent as the entry screen.
        MMessageActV2.send(app, args);
        return open(entry, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void weChatLoginOutcomesFromTheLoginPage() throws Exception {
        main();
        click(R.id.btn_login);
        SDKWebView web = web(open(LoginRegisterActivity.class, shadowOf(main).getNextStartedActivity()));
        loaded(web);
        call(web, "thirdClientLogin", "wechat");
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());

        installWeChat("5.4.0");
        // checkSignature is declared on the superclass of the API object. Setting it false lets
        // the version checks run against the package installed above, which carries no signatures.
        java.lang.reflect.Field check = WeChatLoginManager.getInstance(main).getWxApi().getClass().getSuperclass().getDeclaredField("checkSignature");
        check.setAccessible(true);
        check.set(WeChatLoginManager.getInstance(main).getWxApi(), false);
        call(web, "thirdClientLogin", "wechat");
        // The version checks run only after the install check passes, so 5.4.0 now gets the
        // version-too-low toast.
        assertEquals("微信版本过低，请升级微信", ShadowToast.getTextOfLatestToast());

        installWeChat("8.0.40");
        call(web, "thirdClientLogin", "wechat");
        // each entry activity relays one answer to a new login and finishes
        Object[][] answers = {{com.zyq.zjwg.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_OK, null},
                {com.zyq.csxc208808.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_USER_CANCEL, null},
                {com.tencent.tmgp.lmgs.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_AUTH_DENIED, null},
                {com.zyq.zjwg.wxapi.WXEntryActivity.class, BaseResp.ErrCode.ERR_SENT_FAILED, "登录失败，错误码: -3"}};
        // Each row holds the entry class, the error code, and the expected toast (null means
        // none). The first three rows use different packages' WXEntryActivity classes.
        for (Object[] a : answers) {
            ShadowToast.reset();
            call(web, "thirdClientLogin", "wechat");
            // Every thirdClientLogin call must first start an activity in the com.tencent.mm
            // package.
            assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
            assertTrue(answer((Class<? extends Activity>) a[0], (int) a[1]).isFinishing());
            assertEquals(a[2], ShadowToast.getTextOfLatestToast());
        }
        // A split limit of -1 keeps trailing empty pieces, so length minus one equals the number
        // of occurrences. Across every call, exactly one success code reached the page.
        assertEquals(1, sent().split("\"handlerName\":\"wechatEntryCode\",\"data\":\"wx-code-0\"", -1).length - 1);
    }
}
