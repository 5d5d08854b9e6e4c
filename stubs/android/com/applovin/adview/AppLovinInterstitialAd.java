/*
 * Stand-in for AppLovin's interstitial (an outside ad service, not rebuilt here): no ad is ever
 * ready, so show is never reached by the app.
 */
package com.applovin.adview;

import android.app.Activity;

public class AppLovinInterstitialAd {

	public static boolean isAdReadyToDisplay(Activity activity) {
		return false;
	}

	public static void show(Activity activity) {
	}
}
