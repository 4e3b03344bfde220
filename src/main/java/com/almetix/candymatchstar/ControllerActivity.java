/*
 * Hosts the Cocos2d-x game and links native code to in-app purchases, ads and analytics. On the
 * task-root copy only, onCreate shows a full-screen launch image, stores itself in the static
 * _instance and builds the purchase and ad controllers. Static methods called from native code
 * check _instance and forward to private helpers, most of which post the work to the UI thread. Ad
 * events come back through the listener as JSON strings and leave via DeviceManager.nativeCall
 * under videoAdAction, while purchase results leave under purchaseAction. The activity also
 * observes the process lifecycle, so each app-wide start is reported to native code.
 */
package com.almetix.candymatchstar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.chartboost.sdk.Chartboost;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.almetix.client.jni.DeviceManager;
import com.almetix.platform.ads.AdvertisementController;
import com.almetix.purchase.PurchaseController;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.UMGameAnalytics;
import com.umeng.common.UMCocosConfigure;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.push.CCUMPushController;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LifecycleObserver so that, once registered with ProcessLifecycleOwner in onCreate,
 * onApplicationStart follows the start of the whole app rather than only this activity.
 */
public class ControllerActivity extends Cocos2dxActivity implements LifecycleObserver {

    private static final String TAG = "ControllerActivity";

    /**
     * Every static entry point below acts on this one reference. It is null before a task-root
     * onCreate and after that copy is destroyed, and the entry points then return early with a
     * default.
     */
    private static ControllerActivity _instance;
    private PurchaseController _iapController;
    private AdvertisementController _advertisementController;

    /**
     * Both launch fields are built in createLaunchImage, so only the copy stored in _instance has
     * them.
     */
    private ImageView mLaunchImageView = null;
    private Handler mLaunchHandler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // A non-root launch returns before _instance and the controllers are set, so the static
        // entry points stay no-ops for this copy; onResume, onPause and onDestroy skip
        // _advertisementController, which is null here.
        if(!isTaskRoot()) return;

        // Runs after super.onCreate because mFrameLayout is only set up by the base class, and the
        // image must be added above the game view already in it.
        createLaunchImage();

        _instance = this;
        _iapController = new PurchaseController(this);

        // Each listener callback packs its arguments into a JSON object. For example, a failed
        // load gives {"status":"load","result":false,"platform":...,"errorMsg":...}. A
        // JSONException is only printed, so native code then gets whatever fields were put before
        // the failure.
        _advertisementController = new AdvertisementController(this, mFrameLayout, new AdvertisementController.AdvertisementListener() {
            @Override
            public void onInitResult(boolean result, String platform) {
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("status", "init");
                    resultObj.put("result", result);
                    resultObj.put("platform", platform);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ControllerActivity.onCallbackAdvertisementResult(resultObj.toString());
            }

            @Override
            public void onLoadResult(boolean result, String platform, String message) {
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("status", "load");
                    resultObj.put("result", result);
                    resultObj.put("platform", platform);
                    resultObj.put("errorMsg", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ControllerActivity.onCallbackAdvertisementResult(resultObj.toString());
            }

            @Override
            public void onShowResult(boolean result, String platform) {
                JSONObject resultObj = new JSONObject();
                try {
                    resultObj.put("status", "show");
                    resultObj.put("result", result);
                    resultObj.put("platform", platform);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ControllerActivity.onCallbackAdvertisementResult(resultObj.toString());
            }
        });

        //友盟统计 TD
        UMConfigure.setLogEnabled(true);
        UMGameAnalytics.init(this); //友盟统计 TD 用
        UMCocosConfigure.init(this,"YOUR_UMENG_APP_KEY","Google Play", UMConfigure.DEVICE_TYPE_PHONE,"");

        //友盟推送
        CCUMPushController.initPushSDK(this);

        //facebook log
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        // Each app-wide ON_START then reaches onApplicationStart through the generated adapter;
        // onDestroy removes this registration again.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void createLaunchImage(){
        mLaunchImageView = new ImageView(this);
        mLaunchImageView.setScaleType(ImageView.ScaleType.CENTER);
        Drawable aniDrawable = this.getResources().getDrawable(R.drawable.lauching);
        mLaunchImageView.setImageDrawable(aniDrawable);
        // FIT_XY replaces the CENTER type set above, so the launch drawable is stretched to the
        // frame's full width and height.
        mLaunchImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mFrameLayout.addView(mLaunchImageView);

        // removes the launch image once a message arrives
        mLaunchHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mFrameLayout.removeView(mLaunchImageView);
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent session tracking depends on this call being paired with
        // MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        if (_advertisementController != null) _advertisementController.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (_advertisementController != null) _advertisementController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        // Clears _instance only if it still points here. Destroying a non-root copy therefore
        // leaves the live instance in place, and after the root copy goes, the static entry points
        // return their defaults.
        if (_instance == this) _instance = null;
        if (_advertisementController != null) _advertisementController.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Chartboost sees the back press first; when it returns true it has consumed the press and
        // the activity is not finished.
        if (Chartboost.onBackPressed()) return;
        else super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Private */
    private void _init(final String initValue){
        // The void helpers post to the UI thread, so a caller on the native thread returns before
        // the controller runs; calls posted in order run in that order.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _iapController.initIAPs(initValue);
            }
        });
    }

    private void _purchase(final String data){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _iapController.purchase(data);
            }
        });
    }

    private void _initAdvertisementPlatform(final String parms) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _advertisementController.initAds(parms);
            }
        });
    }

    private void _loadAdvertisementPlatform(final String parms) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _advertisementController.loadAds(parms);
            }
        });
    }

    private void _showAdvertisementPlatform(final String parms) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _advertisementController.showAds(parms);
            }
        });
    }

    /**
     * Unlike the void helpers, the query helpers run the controller call on the caller's thread,
     * because the result has to be returned directly.
     */
    private String _isAdvertisementReady(final String parms) {
        return _advertisementController.isAdReady(parms);
    }

    private String _isInterstitialAdsReady() {
        return _advertisementController.isInterstitialAdsReady();
    }

    private String _showInterstitialAds() {
        return _advertisementController.showInterstitialAds();
    }

    private String _showAppOpenAds() {
        return _advertisementController.showAppOpenAds();
    }

    private void _showAdBanner() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _advertisementController.showAdBanner();
            }
        });
    }

    private void _hideAdBanner() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _advertisementController.hideAdBanner();
            }
        });
    }

    private String _getAdBannerHeightInPixels() {
        // Appending "" turns the int into a decimal string, for example 150 becomes "150", since
        // every query answer sent back to native code here is a String.
        return _advertisementController.getAdBannerHeightInPixels() + "";
    }

    /** JNI Static */

    // Called by native code once its first scene is ready.
    public static void removeLaunchImage() {
        // Sends an empty message so that the removal in mLaunchHandler runs on the UI thread,
        // whichever thread calls this.
        if (_instance == null) return;
        _instance.mLaunchHandler.sendEmptyMessage(0);
    }

    public static void initPurchase(final String initValue){
        // Like each static entry point here, this does nothing while no task-root instance exists.
        if(_instance == null)return;
        _instance._init(initValue);
    }

    public static void startPurchase(final String data){
        if(_instance == null)return;
        _instance._purchase(data);
    }

    public static void initAdvertisement(final String param) {
        if(_instance == null)return;
        _instance._initAdvertisementPlatform(param);
    }

    public static void loadAdvertisement(final String param) {
        if(_instance == null)return;
        _instance._loadAdvertisementPlatform(param);
    }

    public static void showAdvertisement(final String param) {
        if(_instance == null)return;
        _instance._showAdvertisementPlatform(param);
    }

    public static String isAdvertisementReady(final String param) {
        // With no instance this query returns an empty string, while the string queries below
        // return "0".
        if (_instance == null) return "";
        return _instance._isAdvertisementReady(param);
    }

    public static String isIntersitialAdsReady() {
        if (_instance == null) return "0";
        return _instance._isInterstitialAdsReady();
    }

    public static String showIntersitialAds() {
        if (_instance == null) return "0";
        return _instance._showInterstitialAds();
    }

    public static String showAppOpenAds() {
        if (_instance == null) return "0";
        return _instance._showAppOpenAds();
    }

    public static void showAdBanner() {
        if (_instance == null) return;
        _instance._showAdBanner();
    }

    public static void hideAdBanner() {
        if (_instance == null) return;
        _instance._hideAdBanner();
    }

    public static String getAdBannerHeightInPixels() {
        if (_instance == null) return "0";
        return _instance._getAdBannerHeightInPixels();
    }

    //Native Call
    public static void onPurchaseComplete(final String data){
        // Forwards the purchase payload unchanged under the purchaseAction key. It does not read
        // _instance, so it works even when none is set.
        DeviceManager.nativeCall("purchaseAction", data);
    }

    private static void onCallbackAdvertisementResult(final String resultObj) {
        // All three listener callbacks leave through here, so native code tells them apart only by
        // the status field of the JSON.
        DeviceManager.nativeCall("videoAdAction", resultObj);
    }

    // Application start notification
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onApplicationStart() {
        // Lifecycle events are dispatched on the main thread, so the native method below is called
        // from the main thread, not the game thread.
        Log.d(TAG, "onStart");
        nativeCallOnApplicatinStart();
    }

    /**
     * Implemented in the native library; if no native symbol is bound, the call in
     * onApplicationStart throws UnsatisfiedLinkError.
     */
    private static native void nativeCallOnApplicatinStart();

}
