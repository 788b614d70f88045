/*
 * Wraps a binding to Play's billing service. startSetup binds it and stores the service handle in
 * mService when the connection comes up, so queryInventory and consumeAsync, which call through
 * that handle, need setup to have finished first. queryInventory reads the owned items and their
 * signatures as two parallel lists and keeps each item whose RSA signature checks against the
 * base64 public key given to the constructor. consumeAsync runs the consume call on a new thread
 * and posts the result to the main looper, and the two synchronized flag methods let only one such
 * operation run at a time.
 */
package br.com.jalsavex.photo.blackwhite.inapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Play's in-app billing service (API version 3, one-time "inapp" items). Purchases are
 * kept only when Play's signature verifies against the app's public key.
 */
public class IabHelper {

    /**
     * 0 and 3 are Play's own response codes for OK and billing unavailable. The negative codes
     * belong to the helper, for a remote call that threw or an answer that did not parse.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    /**
     * The item type sent with every call, so setup, the inventory and consuming all cover one-time
     * items only.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an asynchronous operation starts while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private IInAppBillingService mService;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync, and touched only inside those two
     * synchronized methods, so checking the flag and setting it happen as one step.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept instead of ctx, so the service binding and the helper
        // hold no reference to an activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds Play's billing service and reports whether it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, mService stays null until the system connects again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // asInterface returns null only for a null binder, and that case is reported as
                // billing unavailable (code 3).
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks about API version 3 and type inapp for this package. A code other than
                    // 0 still reaches the listener, and the result's isSuccess is then false.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }
        };
        // setPackage makes the intent explicit, as bindService requires. When bindService returns
        // false nothing will ever connect, so the listener is told here instead.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * The owned in-app items whose signature verifies.
     */
    public Inventory queryInventory() throws IabException {
        try {
            // The null argument is the continuation token, which asks for the first page of owned
            // items.
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            // The two lists are parallel: entry i of the data list is signed by entry i of the
            // signature list, and the loop relies on this.
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            Inventory inventory = new Inventory();
            for (int i = 0; i < purchases.size(); i++) {
                // An item that fails the check is logged and left out, so getPurchase later
                // returns null for its sku. For example, a purchase with an empty signature is
                // dropped by verifyPurchase's first test.
                if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(purchases.get(i), signatures.get(i)));
                } else {
                    System.out.println("IabHelper.queryInventory purchase signature does not verify: " + purchases.get(i));
                }
            }
            return inventory;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /**
     * Consumes the purchase off the main thread and reports back on it.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // The flag is set before the thread exists, so a second consume started while one runs
        // throws at once on the caller's thread and no thread is made.
        flagStartAsync("consume");
        // The handler is bound to the main looper, so the listener runs on the main thread
        // whichever thread called consumeAsync.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
                }
                // The flag is cleared before the result is posted, so the listener may start
                // another async operation from its own callback.
                flagEndAsync();
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Both flag methods lock the helper, because flagEndAsync runs on the worker thread and
     * flagStartAsync on the caller's thread.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Play signs the purchase JSON with SHA1withRSA; the public key is base64 X.509.
     */
    private boolean verifyPurchase(String data, String signature) {
        // Null data, or a null or empty signature, fails before any key work.
        if (data == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // The key is decoded and built again on every call. Any failure in the base64, the key
            // spec, the algorithm or the signature bytes ends in the catch and counts as
            // unverified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The bytes checked are the UTF-8 encoding of the JSON string exactly as Play sent it,
            // so that text must reach this point unchanged.
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            System.out.println("IabHelper.verifyPurchase " + e);
            return false;
        }
    }
}
