/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.calterio.logging;

import android.util.Log;

public class MTKLog {

	private static final String TAG = "MTK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
