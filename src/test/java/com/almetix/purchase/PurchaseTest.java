/*
 * Checks purchase results as they reach the native log. One RSA pair is generated per class run:
 * the base64 public key goes into initPurchase, and the private key signs test purchases fed
 * straight into the BillingDataSource singleton's onPurchasesUpdated. A correct signature must
 * report OK, and a changed one ERROR.
 */
package com.almetix.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.almetix.candymatchstar.ActivityTestBase;
import com.almetix.candymatchstar.ControllerActivity;
import com.almetix.game.NativeGame;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.BeforeClass;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;

public class PurchaseTest extends ActivityTestBase {

    // One key for the whole run: the process keeps the BillingDataSource, and its key, of the first init.
    private static KeyPair keyPair;

    @BeforeClass
    public static void makeKey() throws Exception {
        keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    private static void initPurchase() {
        // The X.509 encoding of the public key matches what isSignatureValid parses.
        String key = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        // The parameters are the base64 key followed by the comma-separated product ids.
        ControllerActivity.initPurchase("[{\"parameters\":[\"" + key + "\",\"gem_1,gem_2\"]}]");
    }

    @Test
    public void purchaseWithoutStoreIsUnpaid() {
        initPurchase();
        ControllerActivity.startPurchase("{\"productId\":\"gem_1\"}");
        // The client is not ready, so launchBillingFlow posts the connection code, which is
        // expected to be BILLING_UNAVAILABLE.
        assertTrue(nativeGot("purchaseAction", "{\"productId\":\"gem_1\",\"state\":" + BillingResponseCode.BILLING_UNAVAILABLE + "}"));
    }

    @Test
    public void onlyPurchaseSignedWithKeyIsPaid() throws Exception {
        initPurchase();
        ControllerActivity.startPurchase("{\"productId\":\"gem_2\"}");
        String json = "{\"productId\":\"gem_2\",\"purchaseToken\":\"token\",\"purchaseState\":0}";
        // Signs exactly the JSON bytes that isSignatureValid checks, with the same algorithm.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(json.getBytes());
        byte[] signature = signer.sign();
        // The instance already exists from initPurchase, so these null arguments are ignored.
        BillingDataSource billingDataSource = BillingDataSource.getInstance(activity, null, null, null, null);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();

        billingDataSource.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase(json, Base64.getEncoder().encodeToString(signature))));
        // State 0 is BillingResponseCode.OK.
        assertTrue(nativeGot("purchaseAction", "{\"productId\":\"gem_2\",\"state\":0}"));

        NativeGame.calls.clear();
        // Flipping one bit of the first byte makes the check fail, so ERROR is posted instead of
        // OK.
        signature[0] ^= 1;
        billingDataSource.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase(json, Base64.getEncoder().encodeToString(signature))));
        assertFalse(nativeGot("purchaseAction", "{\"productId\":\"gem_2\",\"state\":0}"));
        assertTrue(nativeGot("purchaseAction", "{\"productId\":\"gem_2\",\"state\":" + BillingResponseCode.ERROR + "}"));
    }

    @Test
    public void malformedInitCreatesNothing() {
        LifecycleRegistry lifecycle = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = lifecycle.getObserverCount();
        // The JSON is cut short, and the test expects no new observer to be added to the process
        // lifecycle.
        ControllerActivity.initPurchase("[{\"parameters\":");
        assertEquals(observers, lifecycle.getObserverCount());
    }
}
