/*
 * Keeps one Play Billing connection per process. Its constructor connects and, once setup returns
 * OK, fills skuDetailsMap with the in-app and subscription SKU details and re-reads owned
 * purchases. launchBillingFlow needs those details to be present before it can start a purchase.
 * Play's answer arrives in onPurchasesUpdated, and processPurchases checks each purchased item's
 * signature, posts OK or ERROR to billingPurchaseResult, then consumes or acknowledges it. Every
 * outcome reaches observers only as a BillingResponseCode, never as a SKU.
 */
package com.almetix.purchase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one Play Billing connection of the process: it keeps the SKU details, launches purchases and
 * posts each purchase's outcome as a BillingResponseCode.
 */
public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener {

    private static final String TAG = "BillingDataSource";

    /**
     * The first getInstance call fixes the key and SKU lists for the process; arguments to later
     * calls are ignored.
     */
    private static BillingDataSource sInstance;

    private final BillingClient billingClient;
    private final String key;
    private final List<String> inappSkus;
    private final List<String> subscriptionSkus;
    private final List<String> autoConsumeSkus;
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private final MutableLiveData<Integer> billingPurchaseResult = new MutableLiveData<>();
    /**
     * Starts as disconnected, so a purchase attempted before setup finishes posts
     * SERVICE_DISCONNECTED.
     */
    private int connectionResponseCode = BillingResponseCode.SERVICE_DISCONNECTED;

    /**
     * Synchronized so that threads racing on the first call still build only one client.
     */
    public static synchronized BillingDataSource getInstance(Context context, String key,
            List<String> inappSkus, List<String> subscriptionSkus, List<String> autoConsumeSkus) {
        if (sInstance == null) {
            sInstance = new BillingDataSource(context, key, inappSkus, subscriptionSkus, autoConsumeSkus);
        }
        return sInstance;
    }

    private BillingDataSource(Context context, String key, List<String> inappSkus,
            List<String> subscriptionSkus, List<String> autoConsumeSkus) {
        this.key = key;
        this.inappSkus = inappSkus;
        this.subscriptionSkus = subscriptionSkus;
        this.autoConsumeSkus = autoConsumeSkus;
        // The Play Billing library's builder throws when pending purchases are not enabled. The
        // listener is this class, so purchase results come to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The code is kept so that launchBillingFlow can report why the client is not
                // ready. Only OK starts the queries.
                connectionResponseCode = billingResult.getResponseCode();
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getDebugMessage());
                if (connectionResponseCode == BillingResponseCode.OK) {
                    querySkuDetails(SkuType.INAPP, BillingDataSource.this.inappSkus);
                    querySkuDetails(SkuType.SUBS, BillingDataSource.this.subscriptionSkus);
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect isReady is false, so launchBillingFlow posts this code
                // instead of starting a flow.
                connectionResponseCode = BillingResponseCode.SERVICE_DISCONNECTED;
            }
        });
    }

    /**
     * MutableLiveData.postValue keeps only the latest value until the main thread dispatches it.
     * Several codes posted in a row, as for a list of purchases, can therefore reach observers as
     * just the last.
     */
    public LiveData<Integer> getBillingPurchaseResult() {
        return billingPurchaseResult;
    }

    /**
     * There are three outcomes: not ready posts the connection code, an SKU missing from the map
     * (unknown to Play, or details not yet returned) posts ITEM_UNAVAILABLE, and a launch error
     * posts its code. A launch that succeeds posts nothing here, because its result comes later
     * through onPurchasesUpdated.
     */
    public void launchBillingFlow(Activity activity, String sku) {
        SkuDetails skuDetails = skuDetailsMap.get(sku);
        if (!billingClient.isReady()) {
            billingPurchaseResult.postValue(connectionResponseCode);
        } else if (skuDetails == null) {
            billingPurchaseResult.postValue(BillingResponseCode.ITEM_UNAVAILABLE);
        } else {
            BillingResult result = billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            if (result.getResponseCode() != BillingResponseCode.OK) {
                billingPurchaseResult.postValue(result.getResponseCode());
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Codes such as user cancellation are posted as they are. An OK with a null list posts
        // nothing.
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            billingPurchaseResult.postValue(billingResult.getResponseCode());
        } else if (purchases != null) {
            processPurchases(purchases);
        }
    }

    // Purchases finished outside the app are picked up when it comes back.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        // While not ready, the setup callback runs the same query once the connection returns OK.
        if (billingClient.isReady()) {
            queryPurchases();
        }
    }

    private void querySkuDetails(String skuType, List<String> skus) {
        // An empty list sends no request.
        if (skus.isEmpty()) return;
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skus).build();
        // A null list leaves the map as it was. Both SKU types share one map keyed by SKU, so a
        // later result replaces an earlier entry with the same SKU.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (skuDetailsList == null) return;
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        });
    }

    private void queryPurchases() {
        // Owned purchases pass through processPurchases again on each query, so they are posted as
        // OK again.
        billingClient.queryPurchasesAsync(SkuType.INAPP, (billingResult, list) -> processPurchases(list));
        billingClient.queryPurchasesAsync(SkuType.SUBS, (billingResult, list) -> processPurchases(list));
    }

    private void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending and other non-purchased states post nothing here; they are seen again by a
            // later update or query.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            if (!isSignatureValid(purchase)) {
                Log.e(TAG, "Purchase signature does not verify: " + purchase.getSkus());
                billingPurchaseResult.postValue(BillingResponseCode.ERROR);
                continue;
            }
            // OK is posted before consuming or acknowledging is done, and whatever their result.
            billingPurchaseResult.postValue(BillingResponseCode.OK);
            // containsAll requires every SKU of the purchase to be auto-consumable. With
            // autoConsumeSkus [gem_1], a purchase of [gem_1] is consumed, which lets it be bought
            // again, but [gem_1, gem_2] is acknowledged instead. Play refunds purchases left
            // unacknowledged for three days.
            if (autoConsumeSkus.containsAll(purchase.getSkus())) {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (billingResult, purchaseToken) -> Log.d(TAG, "consumed: " + billingResult.getResponseCode()));
            } else if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        billingResult -> Log.d(TAG, "acknowledged: " + billingResult.getResponseCode()));
            }
        }
    }

    // SHA1withRSA over the purchase's original JSON, against the app's base64-encoded public key.
    private boolean isSignatureValid(Purchase purchase) {
        // With a null or empty key every purchase fails the check, and ERROR is posted.
        if (TextUtils.isEmpty(key)) return false;
        try {
            // The key must be base64 of an X.509 SubjectPublicKeyInfo and is parsed again on each
            // check. Bad base64 raises IllegalArgumentException and a bad key raises
            // GeneralSecurityException; both give false below.
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            // getBytes uses the platform charset, which is UTF-8 on Android.
            signature.update(purchase.getOriginalJson().getBytes());
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature check failed", e);
            return false;
        }
    }
}
