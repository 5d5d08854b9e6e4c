package com.alrario;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesClient;

/**
 * Glue between GoogleLeaderBoardActivity and the Google Play Games client: signs the player in and
 * reports the outcome to the activity's onSignInSucceeded / onSignInFailed.
 */
public class BaseGameHelper {

	private final GoogleLeaderBoardActivity activity;
	private GamesClient gamesClient;
	private boolean debugLog = false;
	private String debugTag = "BaseGameHelper";

	public BaseGameHelper(GoogleLeaderBoardActivity activity) {
		this.activity = activity;
	}

	public void initHelper() {
		gamesClient = new GamesClient();
	}

	public void enableDebugLog(boolean enabled, String tag) {
		debugLog = enabled;
		debugTag = tag;
	}

	public boolean isSignedIn() {
		return gamesClient != null && gamesClient.isConnected();
	}

	/** Hands an established sign-in on to the activity. */
	public void onSignInSucceeded() {
		debugLog("signed in");
		activity.onSignInSucceeded();
	}

	public void beginUserInitiatedSignIn() {
		gamesClient.connect();
		if (gamesClient.isConnected()) {
			onSignInSucceeded();
		} else {
			debugLog("sign-in failed");
			activity.onSignInFailed();
		}
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		debugLog("onActivityResult " + requestCode + " " + responseCode);
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public void signOut() {
		gamesClient.disconnect();
	}

	public void showAlert(String message) {
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
	}

	private void debugLog(String message) {
		if (debugLog)
			Log.d(debugTag, message);
	}
}
