/*
 * Enumerates game-box apps, each wrapping its display name and package name in one GameBoxFactory
 * built in the constructor.
 */
package com.torritor.sy.sdk.core.fun.box;

import com.torritor.sy.sdk.core.fun.box.listener.GameBoxFactory;

/**
 * 游戏盒子类型
 */
public enum BoxType {
    DEFAULT("游戏盒子", "com.torritor.sy.box");

    private final GameBoxFactory factory;

    BoxType(String name, String packageName) {
        // The anonymous factory captures the constructor arguments, so getGameBoxFactory returns
        // the same instance on every call.
        factory = new GameBoxFactory() {
            @Override
            public String getBoxName() {
                return name;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    public GameBoxFactory getGameBoxFactory() {
        return factory;
    }
}
