/*
 * Gives each Robolectric test a fully set-up ControllerActivity with an empty NativeGame call log,
 * and tears it down afterwards. Subclasses read the game layout and check the native calls through
 * the two helpers.
 */
package com.almetix.candymatchstar;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.almetix.game.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Launches ControllerActivity as Android does and closes it so that the next test starts anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestBase {

    protected ActivityController<ControllerActivity> controller;
    protected ControllerActivity activity;

    @Before
    public void launch() {
        NativeGame.calls.clear();
        // Robolectric does not start manifest content providers, so ProcessLifecycleOwner is set
        // up here by hand.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        controller = Robolectric.buildActivity(ControllerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // Idling a second of main-looper time runs delayed posts, such as ProcessLifecycleOwner's
        // delayed stop.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected FrameLayout gameLayout() {
        // The game layout is the first child of the content view.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected static boolean nativeGot(String action, String data) {
        // Idling first lets calls posted to the main looper reach the log. The match is on the
        // exact string.
        shadowOf(getMainLooper()).idle();
        return NativeGame.calls.contains("nativeCallAction " + action + " " + data);
    }
}
