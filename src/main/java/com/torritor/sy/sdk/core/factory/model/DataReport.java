/*
 * Single-method contract for passing a role event together with its role data.
 */
package com.torritor.sy.sdk.core.factory.model;

import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;

/**
 * 角色数据上报
 */
public interface DataReport {
    void reportedData(Report event, RoleMessage message);
}
