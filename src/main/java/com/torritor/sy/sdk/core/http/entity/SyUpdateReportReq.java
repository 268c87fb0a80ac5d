/*
 * Body for a role report, carrying the app key, user id, report type and role. Gson writes role
 * under its field name because it has no SerializedName.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.google.gson.annotations.SerializedName;
import com.torritor.sy.sdk.core.entity.RoleMessage;

/**
 * 角色信息上报（/data/role/level-up）
 */
public class SyUpdateReportReq {
    @SerializedName("appkey")
    private final String appKey;
    @SerializedName("user_id")
    private final Integer userId;
    @SerializedName("report_type")
    private final String reportType;
    /**
     * Serialized as a nested object under the key role.
     */
    private final RoleMessage role;

    public SyUpdateReportReq(String appKey, Integer userId, String reportType, RoleMessage role) {
        this.appKey = appKey;
        this.userId = userId;
        this.reportType = reportType;
        this.role = role;
    }
}
