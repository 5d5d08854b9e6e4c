/*
 * Stand-in for Google Play Games' player (a sign-in service, not rebuilt here).
 */
package com.google.android.gms.games;

public interface Player {

	String getDisplayName();
}
