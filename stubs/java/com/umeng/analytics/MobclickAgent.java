// Stand-in for Umeng's analytics sessions (its served jars do not load on a JVM): it logs each call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onResume(Context context) {
        Log.d("MobclickAgent", "onResume");
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "onPause");
    }

    public static void onKillProcess(Context context) {
        Log.d("MobclickAgent", "onKillProcess");
    }
}
