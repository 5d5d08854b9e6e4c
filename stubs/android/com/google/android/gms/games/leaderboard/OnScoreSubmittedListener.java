/*
 * Stand-in for Google Play Games' score submission callback (a sign-in service, not rebuilt here).
 */
package com.google.android.gms.games.leaderboard;

public interface OnScoreSubmittedListener {

	void onScoreSubmitted(int statusCode, SubmitScoreResult result);
}
