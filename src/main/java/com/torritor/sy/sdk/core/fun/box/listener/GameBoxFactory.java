package com.torritor.sy.sdk.core.fun.box.listener;

/**
 * 游戏盒子 App
 */
public interface GameBoxFactory {
    /** 盒子名称 */
    String getBoxName();

    /** 盒子包名 */
    String getPackageName();
}
