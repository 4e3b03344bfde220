/*
 * Checks the ControllerActivity ad entry points against the Chartboost stub, reading callback
 * results as the JSON strings that reach the native log. Each test depends on initAdvertisement
 * having run first, or on checking what fails without it.
 */
package com.almetix.platform.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.almetix.candymatchstar.ActivityTestBase;
import com.almetix.candymatchstar.ControllerActivity;

import org.junit.Test;

public class AdvertisementTest extends ActivityTestBase {

    /**
     * The placement name is used as it is for caching, checking and showing.
     */
    private static final String PLACEMENT = "{\"placement\":\"Level Complete\"}";

    private static void initAdvertisement() {
        ControllerActivity.initAdvertisement("{\"appId\":\"app\",\"appSignature\":\"signature\"}");
    }

    @Test
    public void initReportsWhetherSdkStarted() {
        // An empty appId makes the start fail, and the result is reported as false.
        ControllerActivity.initAdvertisement("{\"appId\":\"\",\"appSignature\":\"signature\"}");
        assertTrue(nativeGot("videoAdAction", "{\"status\":\"init\",\"result\":false,\"platform\":\"Chartboost\"}"));
        initAdvertisement();
        assertTrue(nativeGot("videoAdAction", "{\"status\":\"init\",\"result\":true,\"platform\":\"Chartboost\"}"));
    }

    @Test
    public void rewardedVideoLoadsAndShowsOnce() {
        initAdvertisement();
        // Showing before loading fails, because no rewarded video of that placement is cached yet.
        ControllerActivity.showAdvertisement(PLACEMENT);
        assertTrue(nativeGot("videoAdAction", "{\"status\":\"show\",\"result\":false,\"platform\":\"Chartboost\"}"));

        ControllerActivity.loadAdvertisement(PLACEMENT);
        assertTrue(nativeGot("videoAdAction",
                "{\"status\":\"load\",\"result\":true,\"platform\":\"Chartboost\",\"errorMsg\":\"\"}"));
        assertEquals("1", ControllerActivity.isAdvertisementReady(PLACEMENT));
        ControllerActivity.showAdvertisement(PLACEMENT);
        assertTrue(nativeGot("videoAdAction", "{\"status\":\"show\",\"result\":true,\"platform\":\"Chartboost\"}"));
        // A show uses up the load, so one loadAdvertisement allows exactly one show.
        assertEquals("0", ControllerActivity.isAdvertisementReady(PLACEMENT));
    }

    @Test
    public void interstitialAndAppOpenShowOnlyAfterInit() {
        // Without init nothing is cached, so both shows give "0". Robolectric runs tests on the
        // main looper thread, so the shows run inline and do not block.
        assertEquals("0", ControllerActivity.showIntersitialAds());
        assertEquals("0", ControllerActivity.showAppOpenAds());
        initAdvertisement();
        // Init cached both fixed placements, so no load call is needed first.
        assertEquals("1", ControllerActivity.isIntersitialAdsReady());
        assertEquals("1", ControllerActivity.showIntersitialAds());
        assertEquals("1", ControllerActivity.showAppOpenAds());
    }

    @Test
    public void bannerHeightWhileShown() {
        ControllerActivity.showAdBanner();
        // The height is positive for any display density once the banner is shown.
        assertTrue(Integer.parseInt(ControllerActivity.getAdBannerHeightInPixels()) > 0);
        ControllerActivity.hideAdBanner();
        assertEquals("0", ControllerActivity.getAdBannerHeightInPixels());
    }

    @Test
    public void backKeyClosesOpenAdBeforeActivity() {
        initAdvertisement();
        ControllerActivity.showIntersitialAds();
        // The first back press is expected only to close the shown ad; the second one finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
