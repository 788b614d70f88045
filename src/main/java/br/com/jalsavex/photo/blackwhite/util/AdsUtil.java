package br.com.jalsavex.photo.blackwhite.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Collections;

/**
 * Creates, loads and shows the AdMob ads of the screens.
 */
public class AdsUtil {

	/**
	 * Firebase Test Lab devices carry this system setting; ads are never loaded on them.
	 */
	public static boolean isFirebaseTestDevice(Context ctx) {
		return "true".equals(Settings.System.getString(ctx.getContentResolver(), "firebase.test.lab"));
	}

	/**
	 * Ads requested from the emulator are test ads.
	 */
	public static void startTestDevices() {
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
				.setTestDeviceIds(Collections.singletonList(AdRequest.DEVICE_ID_EMULATOR)).build());
	}

	public static InterstitialAd configureADMOBIntersticial(Context ctx, String unitId) {
		InterstitialAd intersticial = new InterstitialAd(ctx);
		intersticial.setAdUnitId(unitId);
		intersticial.loadAd(new AdRequest.Builder().build());
		return intersticial;
	}

	/**
	 * Asks for a native ad of the unit and shows its headline in the frame when it arrives.
	 */
	public static void loadUnifiedNativeAd(String unitId, final FrameLayout frame, final Activity ac) {
		AdLoader loader = new AdLoader.Builder(ac, unitId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
				UnifiedNativeAdView adView = new UnifiedNativeAdView(ac);
				TextView headline = new TextView(ac);
				headline.setText(ad.getHeadline());
				adView.addView(headline);
				adView.setHeadlineView(headline);
				adView.setNativeAd(ad);
				frame.removeAllViews();
				frame.addView(adView);
			}
		}).build();
		loader.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows the interstitial, when FlexIntersticial allows it, and closes the activity when it is
	 * dismissed; with nothing shown the activity closes at once.
	 */
	public static void showInterstitialAndClose(Activity ac, InterstitialAd intersticial) {
		FlexIntersticial flex = new FlexIntersticial();
		flex.setGoogleInterticial(intersticial);
		if (!flex.show(ac, true)) {
			ac.finish();
		}
	}
}
