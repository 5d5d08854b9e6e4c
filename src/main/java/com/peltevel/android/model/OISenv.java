package com.peltevel.android.model;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device facts for the URL macros and the User-Agent. Every value is a string, never null; a
 * fact the device does not give (or without a Context) is "".
 */
public class OISenv {

	/**
	 * Always "Android"; the version is given apart by osVersion.
	 */
	public static String os() {
		return "Android";
	}

	public static String osVersion() {
		return orEmpty(Build.VERSION.RELEASE);
	}

	/**
	 * Width first, in pixels for the current orientation: a 1080 by 1920 screen held upright gives
	 * "1080x1920".
	 */
	public static String screenRes() {
		Context c = OISmodel.getContext();
		if (c == null) return "";
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String carrier() {
		// There is no null check on the Context here: a missing one throws inside the try and
		// gives "", like any other failure.
		try {
			return orEmpty(((TelephonyManager) OISmodel.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
		} catch (Exception e) {
			return "";
		}
	}

	public static String connectionType() {
		try {
			NetworkInfo ni = ((ConnectivityManager) OISmodel.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// No active network gives "" rather than a type; the type name is lower-cased, so
			// "WIFI" becomes "wifi".
			return ni == null ? "" : ni.getTypeName().toLowerCase();
		} catch (Exception e) {
			return "";
		}
	}

	public static String orientation() {
		Context c = OISmodel.getContext();
		if (c == null) return "";
		// Any value but landscape, an undefined orientation too, reports "portrait".
		return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
	}

	public static String appName() {
		Context c = OISmodel.getContext();
		if (c == null) return "";
		return orEmpty(String.valueOf(c.getApplicationInfo().loadLabel(c.getPackageManager())));
	}

	/** The app asks for no location, so there is no position to give. */
	public static String geoLat() {
		return "";
	}

	public static String geoLong() {
		return "";
	}

	public static String androidId() {
		try {
			return orEmpty(Settings.Secure.getString(OISmodel.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	/** Newer systems refuse the IMEI and MAC address to apps (SecurityException): then "". */
	public static String imei() {
		try {
			return orEmpty(((TelephonyManager) OISmodel.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String macId() {
		try {
			return orEmpty(((WifiManager) OISmodel.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
		} catch (Exception e) {
			return "";
		}
	}

	/** No caller sets a custom device id. */
	public static String customDeviceId() {
		return "";
	}

	/**
	 * Keeps the promise of never returning null for platform values that can be null.
	 */
	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
