/*
 * Points in the game's role flow at which role data is reported.
 */
package com.torritor.sy.sdk.core.entity;

/**
 * 角色数据上报节点
 */
public enum Report {
    SELECT_SERVER_PAGE, CREATE_ROLE_PAGE, CREATE_ROLE, ENTER_GAME, UPGRADE_LEVEL
}
