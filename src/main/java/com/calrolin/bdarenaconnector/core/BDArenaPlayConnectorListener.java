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
	void arenaPlayDidRemoveTableTableWithId(BDArenaPlayConnector connector, String tableId);
	
	//tables
	void arenaPlayRegistrationToTableSuccessfullyCompleted(BDArenaPlayConnector connector,
			String tableId, String matchId);
	
	void arenaPlayRequestDidFail(BDArenaPlayConnector connector, BDArenaError error);
	
	void arenaPlayUnregistrationSuccessfullyCompletedFromTable(BDArenaPlayConnector connector, String tableId);
	
	void arenaPlayUnregistrationFailedFromTable(BDArenaPlayConnector connector, String tableId);
	
	void arenaPlayParamReceivedForTable(BDArenaPlayConnector connector, String param, String tableId);
	
	void arenaPlayNotRegisteredToTable(BDArenaPlayConnector connector, String tableId);
	
	void arenaPlayAlreadyRegisteredToTable(BDArenaPlayConnector connector, String tableId);
	
	/**
	 * Delivers the players of a table; tableId names the table they belong to.
	 */
	void arenaPlayPlayersListReceived(BDArenaPlayConnector connector, List<BDArenaPlayerData> players, String tableId);
	
	//matches
	void arenaPlayMessageSuccessfullySentInMatch(BDArenaPlayConnector connector,
			String message, int matchId);
	
	/**
	 * Overload for a message sent to one player, whose auid it also passes; implementers must
	 * provide both variants.
	 */
	void arenaPlayMessageSuccessfullySentInMatch(BDArenaPlayConnector connector,
			String message, int toPlayerAuid, int matchId);
	
	/**
	 * matchId identifies the match the received message belongs to.
	 */
	void arenaPlayNewMessageReceivedInMatch(BDArenaPlayConnector connector,  String message, BDArenaPlayerData playerData, int matchId);
	
	void arenaPlayMatchDidStart(BDArenaPlayConnector connector,  BDArenaMatchData match);
	
	void arenaPlayMatchSuccessfullyLeft(BDArenaPlayConnector connector,  int matchId);
	
	void arenaPlayLeaveMatchWithIdDidFailWithError(BDArenaPlayConnector connector,  int matchId, BDArenaError error);
	
	void arenaPlayPlayersListReceivedForMatch(BDArenaPlayConnector connector,  List<BDArenaPlayerData> players, int matchId);
	
	/**
	 * playerAuid identifies the player who left the given match.
	 */
	void arenaPlayPlayerLeftMatch(BDArenaPlayConnector connector,  int playerAuid, int matchId);
	
	//challenge
	void arenaPlayStatusReceivedForPlayer(BDArenaPlayConnector connector, int status, int playerAuid);
	
	/**
	 * activeMatches and activePlayers count the matches being played and the players online.
	 */
	void arenaPlayTablesListReceived(BDArenaPlayConnector connector, List<BDArenaTableData> tables, int activeMatches, int activePlayers);
	
	void arenaPlayChallengeCreationSuccessfullyCompleted(BDArenaPlayConnector connector,
			String challengeId, String challengeName, String param, List<BDArenaPlayerData> players, int matchId);
	
	void arenaPlayChallengeCreationFailed(BDArenaPlayConnector connector, BDArenaError error);
	
	/**
	 * Called on the invited player's side; organizer is the one who sent the invitation.
	 */
	void arenaPlayChallengeInvitationReceivedFromPlayer(BDArenaPlayConnector connector, BDArenaPlayerData organizer,
			String challengeId, String challengeName, String param, List<BDArenaPlayerData> players, int matchId);
	
	void arenaPlayChallengeSuccessfullyLeft(BDArenaPlayConnector connector, String challengeId);
	
	void arenaPlayLeaveChallengeDidFail(BDArenaPlayConnector connector, String challengeId, BDArenaError error);
	
	void arenaPlayPlayerLeftChallenge(BDArenaPlayConnector connector, int playerAuid, String challengeId);
	
	/**
	 * reason tells why the challenge was cancelled.
	 */
	void arenaPlayChallengeCancelled(BDArenaPlayConnector connector, String challengeId, int reason);
	
	void arenaPlayChallengeCancellationSuccessfullyCompleted(BDArenaPlayConnector connector, String challengeId);
	
	void arenaPlayChallengeCancellationFailed(BDArenaPlayConnector connector, String challengeId, BDArenaError error);
	
	/**
	 * organizer describes the challenge owner, and players lists every participant.
	 */
	void arenaPlayReadyToStartChallenge(BDArenaPlayConnector connector, String challengeId, String challengeName, int matchId,
			String param, List<BDArenaPlayerData> players, BDArenaPlayerData organizer);
	
	void arenaPlayStartChallengeDidFail(BDArenaPlayConnector connector, String challengeId, BDArenaError error);
	
	void arenaPlayInvitationToChallengeAcceptedByPlayer(BDArenaPlayConnector connector, String challengeId, int playerAuid);
	
	void arenaPlayInvitationToChallengeRefusedByPlayer(BDArenaPlayConnector connector, String challengeId, int playerAuid);
	
	void arenaPlayInvitationAcceptanceToChallengeDidFail(BDArenaPlayConnector connector, String challengeId, BDArenaError error);
	
	void arenaPlayInvitationToChallengeSuccessfullyAccepted(BDArenaPlayConnector connector, String challengeId);
	
	void arenaPlayInvitationRefusalToChallengeDidFail(BDArenaPlayConnector connector, String challengeId, BDArenaError error);	
	
	void arenaPlayInvitationToChallengeSuccessfullyRefused(BDArenaPlayConnector connector, String challengeId);
	
	/**
	 * Called when the local player's account has logged in on another device.
	 */
	void arenaPlayLocalPlayerDidLoginFromDifferentDevice();
}
