package com.torritor.sy.sdk.core.utils.lifecycle;

/**
 * SDK 生命周期节点
 */
public enum SyLifeType {
    /** SDK init(activity) 时调用 */
    initActivity
}
