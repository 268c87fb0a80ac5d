/*
 * Plugin contract: the SDK hands over its utility factory, then asks for the channel code.
 */
package com.torritor.sy.sdk.core.listener;

import com.torritor.sy.sdk.core.factory.UtilFactory;

/**
 * 渠道插件：提供渠道号（META-INF/services 注册）
 */
public interface ChannelIntercept {
    void setUtilFactory(UtilFactory utilFactory);

    String channel();
}
