/*
 * Checks launch, launch-image removal, and a copy that is not the task root, all against the
 * activity set up by ActivityTestBase.
 */
package com.almetix.candymatchstar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.almetix.game.NativeGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ControllerActivityTest extends ActivityTestBase {

    @Test
    public void startShowsLaunchImageAndTellsNativeCode() {
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertTrue(gameLayout().getChildAt(0) instanceof ImageView);
        assertTrue(NativeGame.calls.contains("nativeCallOnApplicatinStart"));
    }

    @Test
    public void removeLaunchImageTakesItAway() {
        ControllerActivity.removeLaunchImage();
        // The removal is posted to the main looper, so it must be idled before counting children.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, gameLayout().getChildCount());
    }

    @Test
    public void nonRootCopyResumesPausesAndClosesWithoutControllers() {
        ActivityController<ControllerActivity> copy = Robolectric.buildActivity(ControllerActivity.class);
        // The copy is marked as not the task root before setup.
        shadowOf(copy.get()).setIsTaskRoot(false);
        // There is no assertion: the test passes if the full lifecycle runs without throwing.
        copy.setup().pause().stop().destroy();
    }
}
