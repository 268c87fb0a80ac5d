/*
 * Demo application class whose behaviour all comes from WxApplication.
 */
package com.torritor.sy.sdk.demo.lib;

import com.torritor.sy.sdk.wx.WxApplication;

public class DemoApplication extends WxApplication {

}
