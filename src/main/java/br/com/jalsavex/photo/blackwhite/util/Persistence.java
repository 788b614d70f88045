package br.com.jalsavex.photo.blackwhite.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored flags: whether it was ever opened, and whether the ad removal was bought.
 */
public class Persistence {

	private static final String PREFERENCES = "blackwhite";
	private static final String FIRST_OPEN = "firstOpen";
	private static final String AD_PURCHASE = "adPurchase";

	private static SharedPreferences preferences(Context ctx) {
		return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * True only the first time it is asked, on the app's very first open.
	 */
	public static boolean isFirstOpen(Context ctx) {
		SharedPreferences preferences = preferences(ctx);
		boolean first = preferences.getBoolean(FIRST_OPEN, true);
		if (first) {
			preferences.edit().putBoolean(FIRST_OPEN, false).apply();
		}
		return first;
	}

	public static boolean isAdPurchase(Context ctx) {
		return preferences(ctx).getBoolean(AD_PURCHASE, false);
	}

	public static void storeAdPurchase(Context ctx, boolean purchased) {
		preferences(ctx).edit().putBoolean(AD_PURCHASE, purchased).apply();
	}
}
