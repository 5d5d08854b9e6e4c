/*
 * Stand-in for Google Cloud Messaging's client (an outside service): register() hands out a
 * registration id, the same one for the same app and sender ids, as GCM does.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final Map<String, String> registrations = new HashMap<String, String>();

	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IOException("MISSING_SENDER");
		String key = packageName + "|" + String.join(",", senderIds);
		synchronized (registrations) {
			String id = registrations.get(key);
			if (id == null) {
				id = "APA91b" + UUID.randomUUID().toString().replace("-", "");
				registrations.put(key, id);
			}
			return id;
		}
	}
}
