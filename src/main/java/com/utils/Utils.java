package com.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lannorio.paroleintrecciate.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Shared helpers of the screens: stored settings, sounds, ratings and points, assets and links.
 */
public class Utils {

	/** Seconds of play that cost half a star. */
	private static final int SECONDS_PER_HALF_STAR = 30;

	/** Sound is on until the player turns it off. */
	public static boolean getSoundValue(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
	}

	public static void putSoundValue(Context context, String key, boolean value) {
		// commit writes at once, so the value is stored before this call returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	/** Written to the default preferences, where WordSearchActivity listens for key_time_start. */
	public static void putLong(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
	}

	public static void playButtonSound(Context context, boolean isSound) {
		playSound(context, isSound, R.raw.tap);
	}

	public static void playLevelSound(Context context, boolean isSound) {
		playSound(context, isSound, R.raw.level_up);
	}

	private static void playSound(Context context, boolean isSound, int resId) {
		if (!isSound)
			return;
		// create gives null when the sound cannot be prepared; the sound is then skipped.
		MediaPlayer player = MediaPlayer.create(context, resId);
		if (player == null)
			return;
		// Each sound gets its own player, released when it ends; without the release every tap
		// would keep one.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network can be active without being connected yet; only both count as online.
		return info != null && info.isConnected();
	}

	/**
	 * 0 to 5 stars in half steps: 0 seconds is a puzzle not solved yet; up to 30 seconds gives 5
	 * stars, then each further 30 seconds half a star less, down to half a star.
	 */
	public static float getRating(Context context, int seconds) {
		if (seconds <= 0)
			return 0;
		// The seconds - 1 puts each multiple of 30 in the lower band: 30 s gives 5, 31 s and 60 s
		// give 4.5, 61 s gives 4, and from 271 s on the floor below holds it at 0.5.
		float rating = 5 - 0.5f * ((seconds - 1) / SECONDS_PER_HALF_STAR);
		return Math.max(0.5f, rating);
	}

	/** Points for a finished game: 1000 for an instant solve, 2 less each second, 100 at least. */
	public static int getPoints(int seconds) {
		// Negative seconds count as 0: 0 s gives 1000, 100 s gives 800, and from 450 s on it stays
		// 100.
		return Math.max(100, 1000 - 2 * Math.max(0, seconds));
	}

	/** The games leaderboard of a category. */
	public static String getLeaderBoardID(String category) {
		// Each run of characters other than a-z and 0-9 becomes one "_": "Animali & Piante" gives
		// "leaderboard_animali_piante". Locale.US keeps "I" as "i" whatever the device language.
		return "leaderboard_" + category.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
	}

	public static void loadSiteURL(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** The bytes of an asset file, or null when it cannot be read. */
	public static byte[] getFileData(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// A single read can return fewer bytes than the file holds, so it loops until -1.
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
