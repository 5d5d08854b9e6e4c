package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.List;

/**
 * A single listener type covers the core account events plus chat, play, achievements,
 * leaderboards, adv and push. Implementing it directly means writing every method, which is why
 * BDArenaConnectorAdapter exists.
 */
public interface BDArenaConnectorListener extends BDArenaChatConnectorListener, BDArenaPlayConnectorListener,
		BDArenaAchievementsListener, BDArenaLeaderboardsListener, BDArenaAdvConnectorListener, BDArenaPushListener {
	
	/**
	 * Notifies that an asynchronous task has started.
	 * 
	 * @param loadingTaskId The task identifier.
	 */
	void arenaConnectorDidStartTask(int loadingTaskId);
	
	/**
	 * Notifies the client that an authentication request has ended successfully and the {@link BDArenaPlayerData} object
	 * representing the local player is now available.
	 * 
	 * @param localPlayerData	The {@link BDArenaPlayerData} object that represents the local player.
	 */
	void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData, boolean alreadyMet, boolean isOffline);
	
	/**
	 * Called if an authentication request has failed.
	 * 
	 * @param error	The {@link BDArenaError} object that represents the error occurred.
	 */
	void arenaConnectorAuthFailedForLocalPlayerWithError(BDArenaError error);
	
	/**
	 * This signals the success of a profile registration, giving the local player's data. It is
	 * separate from the update callbacks below.
	 */
	void arenaConnectorRegisterProfileSuccessForLocalPlayerWithData(BDArenaPlayerData localPlayerData);
	
	/**
	 * This signals a failed profile registration. The error object says why.
	 */
	void arenaConnectorRegisterProfileFailedForLocalPlayerWithError(BDArenaError error);
	
	/**
	 * Indicates that the profile for the local player has been correctly updated.
	 * 
	 * @param data	The {@link BDArenaPlayerData} object that contains the local player's information.
	 */
	void arenaConnectorUpdateProfileSuccessForLocalPlayerWithData(BDArenaPlayerData data);
	
	/**
	 * Indicates that the profile for the local player could not be correctly updated.
	 * 
	 * @param error The {@link BDArenaError} object representing the error occurred.
	 */
	void arenaConnectorUpdateProfileFailedForLocalPlayerWithError(BDArenaError error);
	
	/**
	 * Indicates that the local player has been correctly logged out.
	 */
	void arenaConnectorLogoutSuccess();
	
	/**
	 * Indicates that an attempt to log out has failed.
	 * 
	 * @param error The {@link BDArenaError} object representing the error occurred.
	 */
	void arenaConnectorLogoutFailedForLocalPlayerWithError(BDArenaError error);
	
	/**
	 * Indicates that the local player has been correctly logged in.
	 * 
	 * @param localPlayerData	The {@link BDArenaPlayerData} object that contains the local player's information.
	 */
	void arenaConnectorLoginSuccessForLocalPlayerWithData(BDArenaPlayerData localPlayerData);
	
	/**
	 * Indicates that an attempt to log in has failed.
	 * 
	 * @param error The {@link BDArenaError} object representing the error occurred.
	 */
	void arenaConnectorLoginFailedForLocalPlayerWithError(BDArenaError error);
	
	/**
	 * Confirms that a "Forgot password" service call has succeeded.
	 * 
	 * @param email The String representing the email of the player who required the password reset.
	 */
	void arenaConnectorResetPasswordSuccessForPlayerWithEmail(String email);
	
	/**
	 * Indicates that a "Forgot password" service call has failed.
	 * 
	 * @param error The {@link BDArenaError} object representing the error occurred.
	 */
	void arenaConnectorResetPasswordFailedForPlayerWithError(BDArenaError error);

	/**
	 * Called when a {@link BDArenaPlayerData} representing a player is modified.
	 * 
	 * @param playerdata The {@link BDArenaPlayerData} object that has been modified.
	 */
	void arenaConnectorProfileDidChangeForPlayer(BDArenaPlayerData playerdata);
	
	/**
	 * Indicates that a request to get a player's data has failed.
	 * 
	 * @param error The {@link BDArenaError} object representing the error occurred.
	 */
	void arenaConnectorGetPlayerDataFailedWithError(BDArenaError error);
	
	/**
	 * Returns the required player's information as a {@link BDArenaPlayerData} object.
	 * 
	 * @param player The {@link BDArenaPlayerData} object that has been retrieved.
	 */
	void arenaConnectorGetPlayerDataSuccessfullyCompletedWithData(BDArenaPlayerData player);
	
	/**
	 * Indicates that a request to retrieve several players' information has failed.
	 * 
	 * @param error The {@link BDArenaError} object representing the error occurred.
	 */
	void arenaConnectorGetPlayersDataFailedWithError(BDArenaError error);
	
	/**
	 * Returns a List of {@link BDArenaPlayerData}s of the required players to the caller.
	 * 
	 * @param players A list of {@link BDArenaPlayerData} objects that has been retrieved.
	 */
	void arenaConnectorGetPlayersDataSuccessfullyCompletedWithArray(List<BDArenaPlayerData> players);
}
