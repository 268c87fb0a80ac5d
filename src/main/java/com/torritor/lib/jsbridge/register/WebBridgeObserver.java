package com.torritor.lib.jsbridge.register;

/**
 * 可注册到 Web 容器的观察者：其 @SyHandler 方法供页面调用。
 */
public interface WebBridgeObserver {
}
