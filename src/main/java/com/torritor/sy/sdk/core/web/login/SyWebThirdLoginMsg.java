package com.torritor.sy.sdk.core.web.login;

import java.io.Serializable;

/**
 * 三方（应用市场）登录成功后交给登录页（thirdPartyLogins）的消息，由应用市场插件填写
 */
public class SyWebThirdLoginMsg implements Serializable {
}
