// Stand-in for the game's native library (not in this project): Robolectric shadows of the two
// native methods that print each call and keep it in calls, which tests read.
package com.almetix.game;

import com.almetix.candymatchstar.ControllerActivity;
import com.almetix.client.jni.DeviceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class NativeGame {

    public static final List<String> calls = new ArrayList<>();

    private static void call(String call) {
        System.out.println(call);
        calls.add(call);
    }

    @Implements(DeviceManager.class)
    public static class ShadowDeviceManager {
        @Implementation
        protected static void nativeCallAction(String action, String data) {
            call("nativeCallAction " + action + " " + data);
        }
    }

    @Implements(ControllerActivity.class)
    public static class ShadowControllerActivity extends ShadowActivity {
        @Implementation
        protected static void nativeCallOnApplicatinStart() {
            call("nativeCallOnApplicatinStart");
        }
    }
}
