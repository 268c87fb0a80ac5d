package com.torritor.sy.sdk.demo.lib;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.SdkFactory;

/**
 * 示例库配置：SDKSingle 为 SDK 创建的唯一 SdkFactory 实现
 */
public final class BuildConfig {
    public static final SdkFactory SDKSingle = SyGlobalUtils.event();
}
