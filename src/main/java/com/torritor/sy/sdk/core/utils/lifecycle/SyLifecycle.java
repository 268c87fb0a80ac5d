/*
 * Runtime-retained marker for a no-argument factory method, naming the SDK lifecycle node at which
 * that method is called.
 */
package com.torritor.sy.sdk.core.utils.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记在工具工厂的无参方法上，SDK 到达对应生命周期节点时调用它
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyLifecycle {
    SyLifeType value();
}
