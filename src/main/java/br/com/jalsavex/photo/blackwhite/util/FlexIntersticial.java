/*
 * Limits interstitial ads to one per 60 seconds across all instances through a static timestamp
 * that canShowIntersticial, updateLastInsterstitialTime and show share. Callers attach a Google
 * and/or AppBrain interstitial with the setters, then call show, which returns false if ad removal
 * was purchased. Otherwise show prefers a loaded Google ad and falls back to AppBrain. Both
 * listeners finish the activity on dismissal or load failure when closeOnDismiss is set.
 */
package br.com.jalsavex.photo.blackwhite.util;

import android.app.Activity;

import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Mostra um intersticial de qualquer tipo sem diferenciar entre btn ou activity
 */
public class FlexIntersticial {
	/**
	 * Starts at 0, so the first check in a process passes, because the current time is far past
	 * 60000 ms.
	 */
	private static long lastIntersticial;

	public static boolean canShowIntersticial() {
		long now = System.currentTimeMillis();
		// Same 60-second window as show: with the last ad at t=0, a check at t=45000 ms returns
		// false and one at t=61000 ms returns true.
		if (now - lastIntersticial > 60000L) {
			System.out.println("FlexIntersticial.canShowIntersticial TRUE");
			return true;
		} else {
			System.out.println("FlexIntersticial.canShowIntersticial FALSE tempo desde o ultimo : " + (now - lastIntersticial));
			return false;
		}
	}

	public static void updateLastInsterstitialTime() {
		lastIntersticial = System.currentTimeMillis();
	}

	private InterstitialBuilder appBrainIntersticial;
	private InterstitialAd googleInterticial;

	public FlexIntersticial() {

	}

	public void setAppBrainInterticial(InterstitialBuilder appbrain) {
		this.appBrainIntersticial = appbrain;
	}

	public void setGoogleInterticial(InterstitialAd interstitial) {
		this.googleInterticial = interstitial;
	}

	public void destroy() {
		System.out.println("AdXUtil.FlexIntersticial.destroy()");
		googleInterticial = null;
		appBrainIntersticial = null;
	}

	/**
	 * Mostra um intersticial
	 * 
	 * @param ac
	 *            Activity
	 * @param closeOnDismiss
	 *            Fecha a Activity atual ao dispensar o intersticial
	 * @return True se foi exibida!
	 */
	public boolean show(final Activity ac, final boolean closeOnDismiss) {
		try {

			if (Persistence.isAdPurchase(ac)) {
				System.out.println("FlexIntersticial.show COMPROU REMOCAO DE PROPAGANDA");
				return false;
			}

			long now = System.currentTimeMillis();

			System.out.println("FlexIntersticial.showMoPubIntersticial() " + (now - lastIntersticial) + " segundos desde o ultimo intersticial");

			if (now - lastIntersticial > 60000L) {

				if (googleInterticial != null && googleInterticial.isLoaded()) {

					System.out.println("FlexIntersticial.show() FOI MOSTRADO GOOGLE INTERSTITIAL");
					// The time is stamped before the ad appears, so a second call within 60 s is
					// blocked even if this ad then fails.
					lastIntersticial = now;

					googleInterticial.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							closeActivity(ac, closeOnDismiss);
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							closeActivity(ac, closeOnDismiss);
						}
					});

					googleInterticial.show();
					return true;
				} else if (appBrainIntersticial != null) {
					System.out.println("FlexIntersticial.show() mostrando appbrain");

					lastIntersticial = now;
					appBrainIntersticial.setListener(new InterstitialListener() {

						@Override
						public void onPresented() {

						}

						@Override
						public void onDismissed(boolean clicked) {
							closeActivity(ac, closeOnDismiss);

						}

						@Override
						public void onClick() {

						}

						@Override
						public void onAdLoaded() {

						}

						@Override
						public void onAdFailedToLoad(InterstitialError error) {
							closeActivity(ac, closeOnDismiss);
						}
					});
					return appBrainIntersticial.show(ac);

				}
			} else {

				System.out.println("FlexIntersticial.show() tinha apenas " + (now - lastIntersticial) + " segundos desde o ultimo intersticial");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	private static void closeActivity(Activity ctx, boolean closeOnDismiss) {
		// The activity is finished only when the caller asked for it and it is non-null.
		if (ctx != null && closeOnDismiss) {
			System.out.println("FlexIntersticial.closeActivity FECHANDO ACTIVITY PELO ADLISTENER");
				ctx.finish();
		}
	}
}
