/*
 * Application class for the game. It installs MultiDex below API 21 while the base context is
 * attached, then initializes Umeng's common SDK in onCreate, before any activity starts.
 */
package com.almetix.candymatchstar;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

    private static final String TAG = "com.almetix.candymatchstar.MyApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // From Lollipop on, the runtime loads multiple dex files by itself, so MultiDex is
        // installed only on older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before ControllerActivity.onCreate, which initializes Umeng again through
        // UMCocosConfigure with the same key and channel.
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY","Google Play", UMConfigure.DEVICE_TYPE_PHONE,"");
    }
}
