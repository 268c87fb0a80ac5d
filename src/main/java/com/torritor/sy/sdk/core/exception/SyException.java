/*
 * Checked exception for SDK failures; it carries only a message and no cause.
 */
package com.torritor.sy.sdk.core.exception;

/**
 * SDK 内部异常
 */
public class SyException extends Exception {
    public SyException(String message) {
        super(message);
    }
}
