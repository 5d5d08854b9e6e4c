package com.peltevel.android.model;

import android.content.Context;

import com.peltevel.android.OIS;

/**
 * State shared by the whole player: the Context given to OIS and the source of the device id.
 */
public class OISmodel {

	/**
	 * Null until setContext is called; OISenv then gives "" for every fact that needs it.
	 */
	private static Context context;
	/**
	 * Starts as ANDROIDID, and this class has no setter for it.
	 */
	private static OIS.OISdeviceIdSource deviceIdSource = OIS.OISdeviceIdSource.ANDROIDID;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static OIS.OISdeviceIdSource getDeviceIdSource() {
		return deviceIdSource;
	}
}
