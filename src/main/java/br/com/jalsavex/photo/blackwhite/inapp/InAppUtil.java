/*
 * Manages the ad_removal in-app purchase through the Play Store billing service. start binds to
 * the service; once connected, it stores the binder and runs an IabHelper setup that queries the
 * inventory, saves whether the purchase exists and reports the answer to the listener. buyItem
 * needs that binder to get a purchase intent, so it does nothing until start has connected.
 * cancelItem consumes an existing purchase through its own IabHelper, and destroy unbinds the
 * connection that start created.
 */
package br.com.jalsavex.photo.blackwhite.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import br.com.jalsavex.photo.blackwhite.util.Persistence;

import com.android.vending.billing.IInAppBillingService;

public class InAppUtil {

	public interface SearchListener{
		void boughtItem(boolean bought);
	}
	
	/**
	 * Request code passed to startIntentSenderForResult, so the purchase result comes back to the
	 * activity's onActivityResult with this code.
	 */
	public static int BUY_ACTION = 1354;
	
	/**
	 * Product id used for the inventory lookup, the consume and the purchase request.
	 */
	private static final String AD_REMOVAL_BUY_ID = "ad_removal";
	
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	
	String base64EncodedPublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";

	Boolean isAdsDisabled = false;

	/**
	 * Unbinds only if start has created a connection, and clears the binder so that buyItem
	 * becomes a no-op.
	 */
	public void destroy(Activity ac){
		System.out.println("InAppUtil.destroy");
		if (mServiceConn != null) {
			System.out.println("InAppUtil.destroy destruindo mServiceConn");
	        ac.unbindService(mServiceConn);
	    }
		mService = null;
	}
	
	public void start(final Activity ac,final SearchListener listener){
		
		System.out.println("InAppUtil.start");
	
		// Criando serviço para conexão com a api oficial de in app do Android.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            	System.out.println("InAppUtil.onServiceDisconnected");
                // Dropping the binder makes buyItem do nothing until the service connects again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,IBinder service) {
            	System.out.println("InAppUtil.onServiceConnected");
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
					searchItem(ac,listener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
        };
        // Setting the package makes the intent explicit, which bindService requires from Android
        // 5.0 on.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        ac.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Each call creates a new IabHelper and waits for its asynchronous setup before querying.
	 */
	private void searchItem(final Activity ac,final SearchListener listener) throws RemoteException {
		final IabHelper iab = new IabHelper(ac, base64EncodedPublicKey);
		iab.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				System.out.println("InAppUtil.onIabSetupFinished");
				if(result != null){
					try {
						// When setup fails, nothing is saved and the listener is not called.
						if(result.isSuccess()){
							Inventory invent = iab.queryInventory();
							
							Purchase purchase1 = invent.getPurchase(AD_REMOVAL_BUY_ID);
							
							System.out.println("InAppUtil.onIabSetupFinished " + purchase1);
							
							// The saved flag always matches what the listener is told: true when
							// the purchase is in the inventory, false otherwise.
							if (purchase1 != null) {
								Persistence.storeAdPurchase(ac, true);
								listener.boughtItem(true);
							} else {
								Persistence.storeAdPurchase(ac, false);
								listener.boughtItem(false);
							}
						}
					} catch (IabException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Consuming the purchase removes it from the inventory, so a later query reports it as not
	 * bought. The consume result is only logged.
	 */
	public void cancelItem(final Activity ac){
		System.out.println("InAppUtil.cancelItem");
		
		final IabHelper iab = new IabHelper(ac, base64EncodedPublicKey);
		iab.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				System.out.println("InAppUtil.onIabSetupFinished");
				if(result != null){
					
					try {
						if(result.isSuccess()){
							Inventory invent = iab.queryInventory();
							
							Purchase purchase1 = invent.getPurchase(AD_REMOVAL_BUY_ID);
							
							System.out.println("InAppUtil.onIabSetupFinished " + purchase1);
							
							if (purchase1 != null) {
								try {
									// consumeAsync returns at once, and the listener runs when the
									// consume finishes. An operation already in progress on this
									// helper makes it throw.
									iab.consumeAsync(purchase1,new IabHelper.OnConsumeFinishedListener() {
										
										@Override
										public void onConsumeFinished(Purchase purchase,
												IabResult result) {
											System.out.println("InAppUtil.onConsumeFinished CANCELADO : " + purchase.getSku());
										}
									});
								} catch (IabHelper.IabAsyncInProgressException e) {
									e.printStackTrace();
								}
							} 
						}
					} catch (IabException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Asks billing API version 3 for an "inapp" purchase intent for ad_removal. Remote and
	 * intent-sending errors propagate to the caller, and nothing happens when the service is not
	 * bound.
	 */
	public void buyItem(Activity activity) throws RemoteException, IntentSender.SendIntentException, IabHelper.IabAsyncInProgressException{
		System.out.println("InAppUtil.buyItem");
		
		if(mService != null){
		    Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), AD_REMOVAL_BUY_ID, "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");
	
		    // The purchase PendingIntent is read from the returned bundle under the "BUY_INTENT"
		    // key.
		    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		    
		    // Launches the purchase flow with an empty fill-in intent and no flag changes (the
		    // three zeros).
		    activity.startIntentSenderForResult(pendingIntent.getIntentSender(),BUY_ACTION, new Intent(), 0, 0, 0);
		}
	}
}
