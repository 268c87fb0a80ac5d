/*
 * Test override for the device uuid sent by silent login; uuid() picks which value to send.
 */
package com.torritor.sy.sdk.core.fun.auth.silent;

/**
 * 静默登录的测试配置：指定设备 uuid，或发送空 uuid（模拟新设备）
 */
public class SilentConfig {
    private String debugUuid;
    private boolean emptyUUID;

    public void setDebugUuid(String debugUuid) {
        this.debugUuid = debugUuid;
    }

    public void setEmptyUUID(boolean emptyUUID) {
        this.emptyUUID = emptyUUID;
    }

    /**
     * 发给登录页的设备 uuid：空 uuid 优先，其次测试 uuid，否则为本地 uuid
     */
    public String uuid(String localUuid) {
        // The empty-uuid flag wins, so it yields an empty string even when a debug uuid is also
        // set.
        if (emptyUUID) return "";
        // A null or empty debug uuid falls back to the caller's localUuid.
        return debugUuid == null || debugUuid.isEmpty() ? localUuid : debugUuid;
    }
}
