/*
 * Plain mutable holder for one rewarded-ad request: the ad code, the role and server making it,
 * and the reward. Every field starts as null except rewardAmount.
 */
package com.torritor.sy.sdk.core.entity;

/**
 * 激励广告请求参数
 */
public class RequestParams {
    private String adCodeId;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String rewardName;
    /**
     * A primitive int, so an unset amount reads as 0 rather than null.
     */
    private int rewardAmount;
    private String cpTradeSn;

    /**
     * These setters return void, unlike RoleMessage's, so calls cannot be chained.
     */
    public String getAdCodeId() { return adCodeId; }
    public void setAdCodeId(String adCodeId) { this.adCodeId = adCodeId; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRewardName() { return rewardName; }
    public void setRewardName(String rewardName) { this.rewardName = rewardName; }
    public int getRewardAmount() { return rewardAmount; }
    public void setRewardAmount(int rewardAmount) { this.rewardAmount = rewardAmount; }
    public String getCpTradeSn() { return cpTradeSn; }
    public void setCpTradeSn(String cpTradeSn) { this.cpTradeSn = cpTradeSn; }
}
