package com.calrolin.bdarenaconnector.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Daily display caps and skip delays of ads, per slot id. A slot's cap ("cap_<slot>") and skip
 * delay in seconds ("skip_<slot>") come with the app key's app_data from the backend and are kept
 * in the app key's preferences: a slot with no cap can always be shown, one with no skip delay
 * gets -1 (no skip). Displays are counted per slot and day in the same preferences, so the count
 * survives restarts.
 */
public class BDArenaFrequencyCapManager {

	private static BDArenaFrequencyCapManager instance;

	private SharedPreferences preferences;

	private BDArenaFrequencyCapManager(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static void initializeWithAppKey(String appKey, Context context) {
		// One preferences file per app key, so counts and caps of different keys stay apart.
		instance = new BDArenaFrequencyCapManager(context.getSharedPreferences("BDArenaFrequencyCap_" + appKey, Context.MODE_PRIVATE));
	}

	/**
	 * Null until initializeWithAppKey has run.
	 */
	public static BDArenaFrequencyCapManager getInstance() {
		return instance;
	}

	/**
	 * Keeps the caps and skip delays that the app key's app_data carries, in place of the ones kept
	 * before.
	 */
	public void setValuesFromAppData(JSONObject appData) {
		SharedPreferences.Editor editor = preferences.edit();
		// Old cap and skip keys are removed first, so a slot no longer in app_data loses its cap.
		// Daily counts are kept.
		for (String key : preferences.getAll().keySet())
			if (key.startsWith("cap_") || key.startsWith("skip_"))
				editor.remove(key);
		for (Iterator<String> keys = appData.keys(); keys.hasNext();) {
			String key = keys.next();
			if (key.startsWith("cap_") || key.startsWith("skip_"))
				editor.putInt(key, appData.optInt(key, -1));
		}
		editor.commit();
	}

	public boolean canDisplayAdForItemWithId(String slotId) {
		int cap = preferences.getInt("cap_" + slotId, -1);
		// A negative cap means no limit and 0 means never. With cap 3 the ad shows while today's
		// count is 0, 1 or 2.
		return cap < 0 || preferences.getInt(shownToday(slotId), 0) < cap;
	}

	public void setDisplayConsumedForItemWithId(String slotId) {
		String key = shownToday(slotId);
		// commit writes synchronously, so the new count is stored before this returns.
		preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).commit();
	}

	public int getSkipAfterSecsValueForItemWithId(String slotId) {
		return preferences.getInt("skip_" + slotId, -1);
	}

	private static String shownToday(String slotId) {
		// Keyed by the local date, so the count starts at 0 after midnight. Locale.US keeps the
		// digits ASCII.
		return "shown_" + slotId + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
