// Stand-in for the Cocos2d-x engine's activity (not served): it only gives the game's activity the
// frame layout it draws in and the context that DeviceManager reads.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext = null;
    protected FrameLayout mFrameLayout = null;
    private boolean mEnableVirtualButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Unlike Cocos2d-x, this creates no GL view or renderer.
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    public static Context getContext() {
        return sContext;
    }
}
