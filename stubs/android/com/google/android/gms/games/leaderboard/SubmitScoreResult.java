/*
 * Stand-in for Google Play Games' score submission result (a sign-in service, not rebuilt here).
 */
package com.google.android.gms.games.leaderboard;

public class SubmitScoreResult {
}
