// Stand-in for the Chartboost ad SDK (not served; no ad service runs here): it starts with a
// non-empty app id and signature, caches ads by placement once started and shows a cached ad as a
// plain full-screen "Ad" view over the activity.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    private static Activity sActivity = null;
    private static boolean sPaused = false;
    private static View sShownAd = null;
    private static final Set<String> sInterstitials = new HashSet<>();
    private static final Set<String> sRewardedVideos = new HashSet<>();

    public static boolean startWithAppId(Activity activity, String appId, String appSignature) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) return false;
        sActivity = activity;
        return true;
    }

    public static boolean cacheInterstitial(String location) {
        return cache(sInterstitials, location);
    }

    public static boolean hasInterstitial(String location) {
        return sInterstitials.contains(location);
    }

    public static boolean showInterstitial(String location) {
        return show(sInterstitials, location);
    }

    public static boolean cacheRewardedVideo(String location) {
        return cache(sRewardedVideos, location);
    }

    public static boolean hasRewardedVideo(String location) {
        return sRewardedVideos.contains(location);
    }

    public static boolean showRewardedVideo(String location) {
        return show(sRewardedVideos, location);
    }

    public static View createBanner(Context context) {
        return adView(context, Color.rgb(0x1E, 0x88, 0xE5));
    }

    public static boolean onBackPressed() {
        if (sShownAd == null) return false;
        close();
        return true;
    }

    public static void onResume(Activity activity) {
        sPaused = false;
    }

    public static void onPause(Activity activity) {
        sPaused = true;
    }

    // The ads were cached for this activity, so they go with it.
    public static void onDestroy(Activity activity) {
        close();
        sActivity = null;
        sInterstitials.clear();
        sRewardedVideos.clear();
    }

    /**
     * Caching here succeeds at once with no request, so has...() is true right after cache...().
     * The Chartboost SDK fetches ads asynchronously and reports a finished cache through its
     * delegate.
     */
    private static boolean cache(Set<String> ads, String location) {
        if (sActivity == null) return false;
        ads.add(location);
        return true;
    }

    private static boolean show(Set<String> ads, String location) {
        if (sPaused || !ads.remove(location)) return false;
        close();
        sShownAd = adView(sActivity, Color.rgb(0xFB, 0x8C, 0x00));
        sActivity.addContentView(sShownAd, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    private static void close() {
        if (sShownAd == null) return;
        ((ViewGroup) sShownAd.getParent()).removeView(sShownAd);
        sShownAd = null;
    }

    private static View adView(Context context, int color) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }
}
