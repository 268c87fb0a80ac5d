/*
 * Holds the role fields sent to the page. Each setter stores one value and returns this so calls
 * can be chained, and any field never set stays null.
 */
package com.torritor.sy.sdk.core.web.third;

import java.math.BigDecimal;
import java.util.List;

/**
 * 发给页面的角色信息（transferRoleInfo）
 */
public class SyWebRoleEntity {
    private String roleId;
    private String roleName;
    /**
     * Level is a String here, unlike the numeric turnLevel and vipLevel.
     */
    private String level;
    /**
     * setShowFlashId stores the caller's list reference, so later changes to that list show up
     * here.
     */
    private List<String> showFlashId;
    /**
     * Numeric fields use boxed types, so an unset value stays null instead of defaulting to zero.
     */
    private Integer userId;
    private String guild;
    private String serverId;
    private String serverName;
    private Long battlePower;
    /**
     * BigDecimal keeps the recharge total exact, with no floating-point rounding.
     */
    private BigDecimal totalRecharge;
    private Integer turnLevel;
    /**
     * Kept as a String, so no date parsing or format check happens here.
     */
    private String serverCreatedAt;
    private Integer vipLevel;

    public SyWebRoleEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public SyWebRoleEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public SyWebRoleEntity setLevel(String level) {
        this.level = level;
        return this;
    }

    public SyWebRoleEntity setShowFlashId(List<String> showFlashId) {
        this.showFlashId = showFlashId;
        return this;
    }

    public SyWebRoleEntity setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public SyWebRoleEntity setGuild(String guild) {
        this.guild = guild;
        return this;
    }

    public SyWebRoleEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public SyWebRoleEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public SyWebRoleEntity setBattlePower(Long battlePower) {
        this.battlePower = battlePower;
        return this;
    }

    public SyWebRoleEntity setTotalRecharge(BigDecimal totalRecharge) {
        this.totalRecharge = totalRecharge;
        return this;
    }

    public SyWebRoleEntity setTurnLevel(Integer turnLevel) {
        this.turnLevel = turnLevel;
        return this;
    }

    public SyWebRoleEntity setServerCreatedAt(String serverCreatedAt) {
        this.serverCreatedAt = serverCreatedAt;
        return this;
    }

    public SyWebRoleEntity setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }
}
