// Stand-in for Umeng's Cocos2d-x bridge (in no served package): it logs its call.
package com.umeng.common;

import android.content.Context;
import android.util.Log;

public class UMCocosConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d("UMCocosConfigure", "init " + channel);
    }
}
