/*
 * Stand-in for Google Play Games' client (a sign-in service, not rebuilt here): signing in always
 * succeeds for one local player, and submitted scores are kept in memory, the best per leaderboard.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class GamesClient {

	public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
	public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	private static final Map<String, Integer> bestScores = new HashMap<String, Integer>();

	private boolean connected = false;

	/**
	 * Here connect() connects at once, with no callbacks, unlike the Play Games client, which
	 * connects asynchronously and reports through its connection callbacks.
	 */
	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public Player getCurrentPlayer() {
		if (!connected)
			return null;
		return new Player() {
			@Override
			public String getDisplayName() {
				return "Player";
			}
		};
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent(ACTION_VIEW_LEADERBOARDS);
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public void submitScore(String leaderboardId, int score) {
		synchronized (bestScores) {
			Integer best = bestScores.get(leaderboardId);
			if (best == null || score > best)
				bestScores.put(leaderboardId, score);
		}
	}

	/** The best score submitted to a leaderboard, or null: what the service would show. */
	public static Integer getBestScore(String leaderboardId) {
		synchronized (bestScores) {
			return bestScores.get(leaderboardId);
		}
	}
}
