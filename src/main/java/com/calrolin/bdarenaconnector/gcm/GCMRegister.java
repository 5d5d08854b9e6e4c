package com.calrolin.bdarenaconnector.gcm;

import android.content.Context;
import android.util.Log;

import com.calrolin.bdarenaconnector.core.BDArenaConnectorCore;
import com.calrolin.bdarenaconnector.core.BDArenaPush;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device with Google Cloud Messaging for the push sender id the gate handed on, and
 * hands the registration id to BDArenaPush, which sends it to Arena.
 */
public class GCMRegister {

	private static final String TAG = "GCMRegister";

	private Context context;

	public GCMRegister(Context context) {
		this.context = context;
	}

	/**
	 * Does nothing while no sender id is known; the registration itself runs on a thread of its
	 * own, since GCM's register call blocks.
	 */
	public void startGCMRegistration() {
		final BDArenaPush push = BDArenaConnectorCore.getInstance().getPushConnector();
		final String senderID = push.getGCMSenderID();
		if (senderID == null || senderID.length() == 0)
			return;
		new Thread() {
			@Override
			public void run() {
				try {
					push.registerDeviceToken(GoogleCloudMessaging.getInstance(context).register(senderID));
				} catch (IOException e) {
					Log.d(TAG, "GCM registration failed: " + e.getMessage());
				}
			}
		}.start();
	}
}
