/*
 * Stand-in for Google Mobile Ads' interstitial (an outside ad service, not rebuilt here); the app
 * only declares fields of this type.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
