// Stand-in for Umeng's Cocos2d-x push controller (in no served package): it logs its call.
package com.umeng.push;

import android.content.Context;
import android.util.Log;

public class CCUMPushController {

    public static void initPushSDK(Context context) {
        Log.d("CCUMPushController", "initPushSDK");
    }
}
