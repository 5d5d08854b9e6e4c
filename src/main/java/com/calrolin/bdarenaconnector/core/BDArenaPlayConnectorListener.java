package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.data.BDArenaMatchData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.List;

/**
 * a listener inteface that must be implemented from the classes that need to use the play service.
 */

public interface BDArenaPlayConnectorListener {
	//connection
	void arenaPlayConnectionEstablished();
	
	/**
	 * Called when the play connection cannot be opened; the error holds the reason.
	 */
	void arenaPlayConnectionFailed(BDArenaError error);
	
	void arenaPlayConnectionDidClose();
	
	/**
	 * Called when the table with the given id has been removed.
	 */
	void arenaPlayDidRemoveTableTableWithId(BDArenaPlayConnector connector, String table_id);
	
	//tables
	void arenaPlayRegistrationToTableSuccessfullyCompleted(BDArenaPlayConnector connector,
			String challengeId, String message);
	
	void arenaPlayRequestDidFail(BDArenaPlayConnector connector, BDArenaError error);
	
	void arenaPlayUnregistrationSuccessfullyCompletedFromTable(BDArenaPlayConnector connector, String table_id);
	
	void arenaPlayUnregistrationFailedFromTable(BDArenaPlayConnector connector, String table_id);
	
	void arenaPlayParamReceivedForTable(BDArenaPlayConnector connector, String table_id, String param);
	
	void arenaPlayNotRegisteredToTable(BDArenaPlayConnector connector, String table_id);
	
	void arenaPlayAlreadyRegisteredToTable(BDArenaPlayConnector connector, String table_id);
	
	/**
	 * Delivers the players of a table; table_id names the table they belong to.
	 */
	void arenaPlayPlayersListReceived(BDArenaPlayConnector connector, List<BDArenaPlayerData> players, String table_id);
	
	//matches
	void arenaPlayMessageSuccessfullySentInMatch(BDArenaPlayConnector connector,
			String descriptor, int playerToId);
	
	/**
	 * Overload that also passes the message type; implementers must provide both variants.
	 */
	void arenaPlayMessageSuccessfullySentInMatch(BDArenaPlayConnector connector,
			String descriptor, int playerToId, int type);
	
	/**
	 * matchId identifies the match the received message belongs to.
	 */
	void arenaPlayNewMessageReceivedInMatch(BDArenaPlayConnector connector,  String message, BDArenaPlayerData playerData, int matchId);
	
	void arenaPlayMatchDidStart(BDArenaPlayConnector connector,  BDArenaMatchData match);
	
	void arenaPlayMatchSuccessfullyLeft(BDArenaPlayConnector connector,  int matchId);
	
	void arenaPlayLeaveMatchWithIdDidFailWithError(BDArenaPlayConnector connector,  int matchId, BDArenaError error);
	
	void arenaPlayPlayersListReceivedForMatch(BDArenaPlayConnector connector,  List<BDArenaPlayerData> players, int matchId);
	
	/**
	 * authId identifies the player who left the given match.
	 */
	void arenaPlayPlayerLeftMatch(BDArenaPlayConnector connector,  int authId, int matchId);
	
	//challenge
	void arenaPlayStatusReceivedForPlayer(BDArenaPlayConnector connector, int authId, int status);
	
	/**
	 * number and skip describe the page of tables delivered in this call.
	 */
	void arenaPlayTablesListReceived(BDArenaPlayConnector connector, List<BDArenaTableData> tables, int number, int skip);
	
	void arenaPlayChallengeCreationSuccessfullyCompleted(BDArenaPlayConnector connector,
			String challengeId, String tableId, String message, List<BDArenaPlayerData> players, int mode);
	
	void arenaPlayChallengeCreationFailed(BDArenaPlayConnector connector, BDArenaError error);
	
	/**
	 * Called on the invited player's side; player is the one who sent the invitation.
	 */
	void arenaPlayChallengeInvitationReceivedFromPlayer(BDArenaPlayConnector connector, BDArenaPlayerData player,
			String challengeId, String tableId, String message, List<BDArenaPlayerData> players, int mode);
	
	void arenaPlayChallengeSuccessfullyLeft(BDArenaPlayConnector connector, String challengeId);
	
	void arenaPlayLeaveChallengeDidFail(BDArenaPlayConnector connector, String challengeId, BDArenaError error);
	
	void arenaPlayPlayerLeftChallenge(BDArenaPlayConnector connector, int authId, String challengeId);
	
	/**
	 * authId identifies the player who cancelled the challenge.
	 */
	void arenaPlayChallengeCancelled(BDArenaPlayConnector connector, String challengeId, int authId);
	
	void arenaPlayChallengeCancellationSuccessfullyCompleted(BDArenaPlayConnector connector, String challengeId);
	
	void arenaPlayChallengeCancellationFailed(BDArenaPlayConnector connector, String challengeId, BDArenaError error);
	
	/**
	 * ownerData describes the challenge owner, and players lists every participant.
	 */
	void arenaPlayReadyToStartChallenge(BDArenaPlayConnector connector, String challengeId, String tableId, int mode,
			String message, List<BDArenaPlayerData> players, BDArenaPlayerData ownerData);
	
	void arenaPlayStartChallengeDidFail(BDArenaPlayConnector connector, String challengeId, BDArenaError error);
	
	void arenaPlayInvitationToChallengeAcceptedByPlayer(BDArenaPlayConnector connector, String challengeId, int authId);
	
	void arenaPlayInvitationToChallengeRefusedByPlayer(BDArenaPlayConnector connector, String challengeId, int authId);
	
	void arenaPlayInvitationAcceptanceToChallengeDidFail(BDArenaPlayConnector connector, String challengeId, BDArenaError error);
	
	void arenaPlayInvitationToChallengeSuccessfullyAccepted(BDArenaPlayConnector connector, String challengeId);
	
	void arenaPlayInvitationRefusalToChallengeDidFail(BDArenaPlayConnector connector, String challengeId, BDArenaError error);	
	
	void arenaPlayInvitationToChallengeSuccessfullyRefused(BDArenaPlayConnector connector, String challengeId);
	
	/**
	 * Called when the local player's account has logged in on another device.
	 */
	void arenaPlayLocalPlayerDidLoginFromDifferentDevice();
}
