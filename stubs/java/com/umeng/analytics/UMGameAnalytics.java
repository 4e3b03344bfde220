// Stand-in for Umeng's game analytics (in no served package): it logs its call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class UMGameAnalytics {

    public static void init(Context context) {
        Log.d("UMGameAnalytics", "init");
    }
}
