/*
 * Sends verbose, debug, info and warning messages to the Android log, all under one tag.
 */
package com.peltevel.android.utils;

import android.util.Log;

public class OISlog {

	private static final String TAG = "OIS";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
