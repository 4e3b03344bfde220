/*
 * Drives DeviceManager's static methods against the activity launched by ActivityTestBase. It
 * fakes network states, reads the intents that are started, and sets screen qualifiers to check
 * the strings and numbers they return.
 */
package com.almetix.client.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.almetix.candymatchstar.ActivityTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceManagerTest extends ActivityTestBase {

    @Test
    public void networkStatusFollowsActiveNetwork() {
        ConnectivityManager connectivityManager = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // For the same states, the expected codes differ from AndroidUtil.getNetworkStatus: "1"
        // when connected, "2" when disconnected, and "0" when there is no active network.
        assertEquals("1", DeviceManager.getNetworkStatus());
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("2", DeviceManager.getNetworkStatus());
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertEquals("0", DeviceManager.getNetworkStatus());
    }

    @Test
    public void storeLinkWithoutPlayStoreOpensWebPage() {
        // The expected intent swaps the market scheme for a Play web page, with the id kept as it
        // is.
        DeviceManager.openDownloadUrl("market://details?id=com.example.game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game", intent.getDataString());

        // An ordinary link is expected to be opened unchanged.
        DeviceManager.openUrl("https://example.com/help");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());
    }

    @Test
    public void exitFinishesActivity() {
        DeviceManager.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenQueries() {
        assertEquals("0", DeviceManager.isIphoneX());
        assertEquals(1280, DeviceManager.getRealScreenHeight(activity));
    }
}
