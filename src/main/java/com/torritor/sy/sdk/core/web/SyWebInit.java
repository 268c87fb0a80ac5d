/*
 * Snapshot of app key, channel, device ids, SDK version, package name and orientation, gathered
 * once by make.
 */
package com.torritor.sy.sdk.core.web;

import android.content.Context;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.wx.BuildConfig;

/**
 * 登录页初始化（registJSInitial）的参数
 */
public class SyWebInit {
    private String appKey;
    private String channelId;
    private String uuid;
    private String oaid;
    private String androidId;
    private String sdkVersion;
    private String packageName;
    private boolean landscape;

    /**
     * Needs the SDK utilities to be set up first, since every field except sdkVersion and
     * packageName comes from them.
     */
    public static SyWebInit make(Context context) {
        UtilFactory util = SyGlobalUtils.syUtil();
        SyWebInit init = new SyWebInit();
        init.appKey = util.appKey();
        init.channelId = util.channelId();
        // 静默登录测试可指定 uuid 或发送空 uuid
        init.uuid = SyGlobalUtils.event().getSilentConfig().uuid(util.localUUID());
        init.oaid = util.oaid();
        init.androidId = util.androidId();
        init.sdkVersion = BuildConfig.SDK_VERSION;
        init.packageName = context.getPackageName();
        // Orientation is read once at creation; a later rotation does not update it.
        init.landscape = util.system().isLandscape(context);
        return init;
    }
}
