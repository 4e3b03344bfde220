/*
 * Starts the app through the launcher intent that the package manager resolves from the manifest,
 * rather than naming an activity class. It then prints the launched activity, the application
 * class and whether the launch image shows, and it fails only if startup throws.
 */
package com.almetix.candymatchstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the launcher activity that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Context context = RuntimeEnvironment.getApplication();
        // Gives null when the manifest declares no launcher activity, in which case the next line
        // throws.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // The launcher intent is passed on, so the activity sees the same intent that Android
        // would send.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        ViewGroup game = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Launched " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName()
                + "; launch image on screen: " + game.getChildAt(0).isShown());
    }
}
