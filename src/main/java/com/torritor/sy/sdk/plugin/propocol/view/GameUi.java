package com.torritor.sy.sdk.plugin.propocol.view;

/**
 * meta-data GAME_NAME_UI 的取值，每个值对应一套协议弹窗布局
 */
public enum GameUi {
    ysmdsl, dhcl, dhmx
}
