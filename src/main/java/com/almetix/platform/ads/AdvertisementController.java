/*
 * Drives the Chartboost SDK's static calls for rewarded video, interstitial, app-open and banner
 * ads. Each JSON parameter string becomes a placement, and each result becomes a listener callback
 * or a "1"/"0" string. initAds must run first: it starts the SDK and caches the two fixed
 * interstitial placements. Rewarded videos are cached per placement by loadAds and shown by
 * showAds. Interstitial shows run on the UI thread and cache the next ad of that placement when
 * they succeed. The banner view is created on its first show, kept in mBanner, and removed by
 * onDestroy.
 */
package com.almetix.platform.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Rewarded video, interstitial, app-open and banner ads on Chartboost; results reach the listener.
 */
public class AdvertisementController {

    public interface AdvertisementListener {
        void onInitResult(boolean result, String platform);

        void onLoadResult(boolean result, String platform, String message);

        void onShowResult(boolean result, String platform);
    }

    private static final String TAG = "AdvertisementController";
    private static final String PLATFORM = "Chartboost";
    private static final String INTERSTITIAL_PLACEMENT = "Interstitial";
    private static final String APP_OPEN_PLACEMENT = "AppOpen";
    private static final int BANNER_HEIGHT_DP = 50;

    private final Activity mActivity;
    private final FrameLayout mFrameLayout;
    private final AdvertisementListener mListener;
    private View mBanner = null;

    public AdvertisementController(Activity activity, FrameLayout frameLayout, AdvertisementListener listener) {
        mActivity = activity;
        mFrameLayout = frameLayout;
        mListener = listener;
    }

    /**
     * Missing keys reach the SDK as "" through optString. Malformed JSON is logged and reported as
     * a failed start. Either way the listener gets exactly one onInitResult.
     */
    public void initAds(String parms) {
        boolean started = false;
        try {
            JSONObject jsonObject = new JSONObject(parms);
            started = Chartboost.startWithAppId(mActivity,
                    jsonObject.optString("appId"), jsonObject.optString("appSignature"));
        } catch (JSONException e) {
            Log.e(TAG, "initAds", e);
        }
        // Caching here is what lets showInterstitialAds and showAppOpenAds succeed without a
        // separate load call.
        if (started) {
            Chartboost.cacheInterstitial(INTERSTITIAL_PLACEMENT);
            Chartboost.cacheInterstitial(APP_OPEN_PLACEMENT);
        }
        mListener.onInitResult(started, PLATFORM);
    }

    /**
     * A missing "placement" key and malformed JSON both give "", reported as "no placement". For
     * {"placement":"Level Complete"}, that name is cached, and a refused cache is reported with
     * the not-started message.
     */
    public void loadAds(String parms) {
        String placement = placementOf(parms);
        if (placement.isEmpty()) {
            mListener.onLoadResult(false, PLATFORM, "no placement");
        } else if (!Chartboost.cacheRewardedVideo(placement)) {
            mListener.onLoadResult(false, PLATFORM, "Chartboost is not started");
        } else {
            mListener.onLoadResult(true, PLATFORM, "");
        }
    }

    public String isAdReady(String parms) {
        return Chartboost.hasRewardedVideo(placementOf(parms)) ? "1" : "0";
    }

    public void showAds(String parms) {
        // The result goes only to the listener. Unlike showInterstitial, nothing is cached again
        // here: loadAds is the only caller of cacheRewardedVideo.
        mListener.onShowResult(Chartboost.showRewardedVideo(placementOf(parms)), PLATFORM);
    }

    public String isInterstitialAdsReady() {
        return Chartboost.hasInterstitial(INTERSTITIAL_PLACEMENT) ? "1" : "0";
    }

    public String showInterstitialAds() {
        return showInterstitial(INTERSTITIAL_PLACEMENT);
    }

    public String showAppOpenAds() {
        return showInterstitial(APP_OPEN_PLACEMENT);
    }

    /**
     * The 50 dp height becomes pixels by screen density: 100 px at density 2.0, or 150 px at 3.0.
     * Later calls skip creation and only make the same view visible again.
     */
    public void showAdBanner() {
        if (mBanner == null) {
            mBanner = Chartboost.createBanner(mActivity);
            int height = Math.round(BANNER_HEIGHT_DP * mActivity.getResources().getDisplayMetrics().density);
            mFrameLayout.addView(mBanner, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        }
        mBanner.setVisibility(View.VISIBLE);
    }

    public void hideAdBanner() {
        if (mBanner != null) mBanner.setVisibility(View.GONE);
    }

    public int getAdBannerHeightInPixels() {
        // Reading the field once keeps the null check and the height on the same view.
        View banner = mBanner;
        // The height comes from the layout params set at creation, so it is 0 before the first
        // show, after hideAdBanner and after onDestroy.
        return banner != null && banner.getVisibility() == View.VISIBLE ? banner.getLayoutParams().height : 0;
    }

    public void onResume() {
        Chartboost.onResume(mActivity);
    }

    public void onPause() {
        Chartboost.onPause(mActivity);
    }

    public void onDestroy() {
        Chartboost.onDestroy(mActivity);
        if (mBanner != null) mFrameLayout.removeView(mBanner);
        // Clearing the reference makes the next showAdBanner build and add a new view.
        mBanner = null;
    }

    /**
     * Gives "" for both a missing key and malformed JSON, and callers treat "" as no placement.
     */
    private static String placementOf(String parms) {
        try {
            return new JSONObject(parms).optString("placement");
        } catch (JSONException e) {
            return "";
        }
    }

    // Called on the native caller's thread: the ad is shown on the UI thread, and the next one is
    // cached once it has been.
    private String showInterstitial(final String placement) {
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The && means the placement is cached again only after a successful show, and the
                // result is true only if both steps succeed.
                return Chartboost.showInterstitial(placement) && Chartboost.cacheInterstitial(placement);
            }
        });
        // Activity.runOnUiThread runs the task at once when already on the UI thread, so the get
        // below then returns without waiting.
        mActivity.runOnUiThread(task);
        try {
            // Otherwise get blocks the caller until the UI thread has run the task. An
            // interruption or an exception from call gives "0".
            return task.get() ? "1" : "0";
        } catch (Exception e) {
            Log.e(TAG, "showInterstitial", e);
            return "0";
        }
    }
}
