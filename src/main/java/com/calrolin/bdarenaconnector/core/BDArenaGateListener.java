package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks for account and profile operations; each operation has a success method and a failure
 * method.
 */
public interface BDArenaGateListener {
	
	/**
	 * get the list of player's profile informations.
	 * @param players array of BDArenaPlayerData objects
	 */
	void getPlayersInfoSuccessfullyCompletedWithArray(List<BDArenaPlayerData> players);
	
	/**
	 * called if get players did fail
	 * @param error object with error code and message
	 */
	void getPlayersInfoFailedWithError(BDArenaError error);
	
	/**
	 * called when user logged in succefully
	 * @param player object with player profile
	 */
	void loginSuccessForLocalPlayerWithData(BDArenaPlayerData player);
	
	/**
	 * Called when login of the local player fails; the error carries the code and description.
	 */
	void loginFailedForLocalPlayerWithError(BDArenaError error);
	
	/**
	 * called when user registered succefully
	 * @param player object of BDArenaPlayerData
	 */
	void registerProfileSuccessForLocalPlayerWithData(BDArenaPlayerData player);
	
	/**
	 * Called when profile registration fails for the local player.
	 */
	void registerProfileFailedForLocalPlayerWithError(BDArenaError error);
	
	/**
	 * called when user updated its profile succefully
	 * @param player object of BdArenaPlayerData
	 */
	void updateProfileSuccessForLocalPlayerWithData(BDArenaPlayerData player);
	
	/**
	 * Called when a profile update for the local player fails.
	 */
	void updateProfileFailedForLocalPlayerWithError(BDArenaError error);
	
	/**
	 * called when authentication of the local player fails
	 * @param e the parsing error
	 */
	void authFailedForLocalPlayerWithError(JSONException e);
	
	void authFailedForLocalPlayerWithError(BDArenaError error);
	
	/**
	 * called when authentication process ends
	 * @param alreadyMet true if the gate already knew this device's player
	 * @param isOffline true if the player saved by an earlier auth is handed on because the gate could not be reached
	 */
	void performDidAuthForLocalPlayer(boolean alreadyMet, boolean isOffline);
	
	/**
	 * called when user reset its password succefully
	 * @param playerEmail the player's email
	 */
	void resetPasswordSuccessForPlayerWithEmail(String playerEmail);
	
	/**
	 * Called when the password reset request fails.
	 */
	void resetPasswordFailedForPlayerWithError(BDArenaError error);
	
	/**
	 * called when logout of the local player fails
	 */
	void logoutFailedForLocalPlayerWithError(BDArenaError error);
	
	/**
	 * Called when the local player has logged out successfully.
	 */
	void arenaGateLogoutSuccess();
	
	/**
	 * called when one player profile is received successfully
	 * @param player object with player profile
	 */
	void getPlayerInfoSuccessfullyCompletedWithData(BDArenaPlayerData player);
	
	/**
	 * Called when fetching a single player's profile fails.
	 */
	void getPlayerInfoFailedWithError(BDArenaError error);
	
	/**
	 * called when app data is received
	 * @param data dictionary of app's property
	 */
	void appDataReceived(JSONObject data);

	/**
	 * Receives the identifier of a task that has just started.
	 */
	void didStartTask(int taskId);
	
}
