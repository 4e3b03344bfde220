/*
 * Connects a JSON-string interface to a Google Play billing data source. initIAPs reads a key and
 * a comma-separated list of in-app product IDs from the "parameters" array of the first object in
 * a JSON array. initWithKey then gets the shared BillingDataSource and ties it, and its
 * purchase-result stream, to the process lifecycle. purchase needs billingDataSource, so it must
 * run after initialization. It records the product ID, and every later result sent to
 * ControllerActivity carries that ID as "productId" and the response code as "state".
 */
package com.almetix.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.almetix.candymatchstar.ControllerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseController {
    Context mContext;
    static final String TAG = "PurchaseController";
    private String mSku;
    /**
     * Only LogD checks this flag; LogE always logs.
     */
    static boolean bDebug = false;
    static final int RC_REQUEST = 10001;
    BillingDataSource billingDataSource;
    private List<String> mInappSKUList = new ArrayList<>();
    private List<String> mSubscriptionSKUList = new ArrayList<>();
    private List<String> mAutoConsumeSKUList = new ArrayList<>();

    public PurchaseController(Context context) {
        mContext = context;
    }
    private Context getContext() {
        return mContext;
    }
    private Activity getActivity() {
        // Precondition: purchase works only if the constructor was given an Activity.
        return (Activity) mContext;
    }
    protected static void LogE(String text, Exception ex) {
        Log.e(TAG, text, ex);
        ex.printStackTrace();
    }
    protected static void LogD(String text) {
        if (bDebug)
            Log.d(TAG, text);
    }

    // 인앱 목록을 가져온다.
    public void initIAPs(String parameter) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(parameter);
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            JSONArray parametersArray = jsonObject.getJSONArray("parameters");
            String key = parametersArray.optString(0);
            String strItems = parametersArray.optString(1);
            // optString returns "" for a missing entry, so no products are added then; items are
            // not trimmed, so "a, b" yields " b".
            if (strItems != null && !strItems.isEmpty()) {
                String[] items = strItems.split(",");
                for (String item : items) {
                    mInappSKUList.add(item);
                }
            }
            // Both fields now share one list, so every in-app product is also auto-consumed.
            mAutoConsumeSKUList = mInappSKUList;
            initWithKey(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initWithKey(String key) {
        Log.d(TAG, "Creating BillingDataSource.");
        billingDataSource = BillingDataSource.getInstance(getContext(), key,
                mInappSKUList, mSubscriptionSKUList, mAutoConsumeSKUList);

        billingDataSource.getBillingPurchaseResult().observe(ProcessLifecycleOwner.get(), responseCode -> {
                // The purchase token is always passed as empty.
                onCallbackPurchaseResult(responseCode,"");
        });

        ProcessLifecycleOwner.get().getLifecycle().addObserver(billingDataSource);

    }

    /**
     * Google Play Billing
     * 결제 결과를 ControllerActivity에 전달하는 부분
     *
     * @param responseCode   결제 결과 상태 코드
     * @param purchase_token 사용하지 않음
     */
    void onCallbackPurchaseResult(int responseCode, String purchase_token) {
        JSONObject obj = new JSONObject();
        try {
            // mSku is null before any purchase call; putting null removes the key, so "productId"
            // is then omitted.
            obj.put("productId", mSku);
            obj.put("state", responseCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ControllerActivity.onPurchaseComplete(obj.toString());

    }

    public void purchase(String parameter) {
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            // If "productId" is missing, this gives an empty ID.
            mSku = jsonObject.optString("productId");
            billingDataSource.launchBillingFlow(getActivity(), mSku);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
