// Stand-in for ByteDance's conversion SDK (not served by any registry): it only notes that it was
// joined to the AppLog instance.
package com.bytedance.ads.convert;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;

public class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppLog appLog) {
        Log.i("BDConvert-stub", "init " + context.getPackageName() + " with " + appLog);
    }
}
