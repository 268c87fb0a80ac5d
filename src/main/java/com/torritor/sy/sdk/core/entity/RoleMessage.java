/*
 * Serializable description of one game role: the user, role and server identities, progress such
 * as level and battle power, spending, VIP level and profession. Every field is a reference type,
 * so null means the value was not given. Every setter returns this, so a role can be built in one
 * chain.
 */
package com.torritor.sy.sdk.core.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 游戏角色信息
 */
public class RoleMessage implements Serializable {
    /**
     * An Integer, the same type ConfigFactory.getUserId returns, so the current user's id can be
     * passed straight in.
     */
    private Integer userId;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private Integer level;
    private String guild;
    /**
     * Money amounts are BigDecimal, so decimal values stay exact instead of being rounded as a
     * double would be.
     */
    private BigDecimal money;
    private Long battlePower;
    private BigDecimal totalRecharge;
    private Integer vipLevel;
    /**
     * Date is Serializable too, so every field of this class can be serialized with it.
     */
    private Date serverCreatedTime;
    private Integer turnLevel;
    private String professionId;
    private String professionName;

    public Integer getUserId() { return userId; }
    /**
     * Example: new RoleMessage().setRoleId(id).setServerId(sid).setLevel(10) sets three fields and
     * leaves the rest null.
     */
    public RoleMessage setUserId(Integer userId) { this.userId = userId; return this; }
    public String getRoleId() { return roleId; }
    public RoleMessage setRoleId(String roleId) { this.roleId = roleId; return this; }
    public String getRoleName() { return roleName; }
    public RoleMessage setRoleName(String roleName) { this.roleName = roleName; return this; }
    public String getServerId() { return serverId; }
    public RoleMessage setServerId(String serverId) { this.serverId = serverId; return this; }
    public String getServerName() { return serverName; }
    public RoleMessage setServerName(String serverName) { this.serverName = serverName; return this; }
    public Integer getLevel() { return level; }
    public RoleMessage setLevel(Integer level) { this.level = level; return this; }
    public String getGuild() { return guild; }
    public RoleMessage setGuild(String guild) { this.guild = guild; return this; }
    public BigDecimal getMoney() { return money; }
    public RoleMessage setMoney(BigDecimal money) { this.money = money; return this; }
    public Long getBattlePower() { return battlePower; }
    public RoleMessage setBattlePower(Long battlePower) { this.battlePower = battlePower; return this; }
    public BigDecimal getTotalRecharge() { return totalRecharge; }
    public RoleMessage setTotalRecharge(BigDecimal totalRecharge) { this.totalRecharge = totalRecharge; return this; }
    public Integer getVipLevel() { return vipLevel; }
    public RoleMessage setVipLevel(Integer vipLevel) { this.vipLevel = vipLevel; return this; }
    public Date getServerCreatedTime() { return serverCreatedTime; }
    public RoleMessage setServerCreatedTime(Date serverCreatedTime) { this.serverCreatedTime = serverCreatedTime; return this; }
    public Integer getTurnLevel() { return turnLevel; }
    public RoleMessage setTurnLevel(Integer turnLevel) { this.turnLevel = turnLevel; return this; }
    public String getProfessionId() { return professionId; }
    public RoleMessage setProfessionId(String professionId) { this.professionId = professionId; return this; }
    public String getProfessionName() { return professionName; }
    public RoleMessage setProfessionName(String professionName) { this.professionName = professionName; return this; }
}
