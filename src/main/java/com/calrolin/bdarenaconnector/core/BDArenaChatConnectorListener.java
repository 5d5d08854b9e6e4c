package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaRoomData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Callbacks for the chat connection, rooms, messages, ignore lists and restriction masks. The
 * methods are grouped by the kind of event in the comments below.
 */
public interface BDArenaChatConnectorListener {

	//Connection Messages
	void arenaChatConnectionFailedWithError(BDArenaError error);
	void arenaChatConnectionEstabilished();
	void arenaChatConnectionDidClose();
	void arenaChatRequestDidFail(BDArenaError error);
	
	//Player Messages
	void arenaChatStatusReceivedForPlayerWithAuid(int auid, int status);
	void arenaChatPlayerLeftRoom(BDArenaPlayerData player, String roomName);
	void arenaChatPlayerJoinedRoom(BDArenaPlayerData player, String roomName);
	/**
	 * Reports that the same player logged in on another device.
	 */
	void arenaChatLocalPlayerDidLoginFromDifferentDevice();
	
	//Message messages
	void arenaChatMessageFailedToSendBecauseLocalPlayerIsIgnoredByPlayerWithAuid(int auid);
	void arenaChatMessageFailedToSendBecauseLocalPlayerIsRestrictedInRoom(String roomName);
	void arenaChatNewPrivateMessageReceivedFromPlayer(String message, BDArenaPlayerData player);
	void arenaChatNewMessageReceivedInRoomFromPlayer(String message, String roomName, BDArenaPlayerData player);
	void arenaChatMessageSuccessfullySentToPlayer(int auid);
	void arenaChatMessageSuccessfullySentInRoom(String roomName);
	
	//Room messages
	void arenaChatRoomsListReceived(ArrayList<BDArenaRoomData> rooms);
	void arenaChatRoomsListReceivedForPlayer(ArrayList<BDArenaRoomData> rooms, int auid);
	void arenaChatRoomJoined(String roomName, int numberOfPlayers, ArrayList<BDArenaPlayerData> players);
	void arenaChatRoomAlreadyJoined(String roomName);
	void arenaChatJoinRoomDidFailWithError(String roomName, BDArenaError error);
	void arenaChatRoomLeft(String roomName);
	void arenaChatPlayersListReceivedForRoom(String roomName, ArrayList<BDArenaPlayerData> players);
	/**
	 * An overload of arenaChatRoomJoined with the local player's administration role and restriction
	 * mask. An implementation must provide both versions, because they differ only in their parameters.
	 */
	void arenaChatRoomJoined(String roomName, int numberOfPlayers, ArrayList<BDArenaPlayerData> players, int administrationRole, int restrictionMask);
	
	//Activation messages
	void arenaChatStartIgnoringMessageAlreadySetForPlayerWithAuid(int auid);
	void arenaChatStartIgnoringMessageFromPlayerWithAuidDidFail(int auid, BDArenaError error);
	void arenaChatStartIgnoringMessageDidSucceedForPlayerWithAuid(int auid);
	void arenaChatEndIgnoringMessageAlreadySetForPlayerWithAuid(int auid);
	void arenaChatEndIgnoringMessageFromPlayerWithAuidDidFail(int auid, BDArenaError error);
	void arenaChatEndIgnoringMessageDidSucceedForPlayerWithAuid(int auid);
	
	//Notifications messages
	void arenaChatNotificationStartIgnoringMessagesReceivedFromPlayer(BDArenaPlayerData player);
	void arenaChatNotificationEndIgnoringMessagesReceivedFromPlayer(BDArenaPlayerData player);
	/**
	 * The old and new restriction masks of the local player in the given room, and the administrator
	 * who changed them.
	 */
	void arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForLocalPlayer(int oldRestrictionMask, int newRestrictionMask, String roomName, BDArenaPlayerData administrator);
	/**
	 * Same as above, but for another player: targetPlayer is affected and administrator made the change.
	 */
	void arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForPlayer(int oldRestrictionMask, int newRestrictionMask, BDArenaPlayerData targetPlayer, String roomName, BDArenaPlayerData administrator);
	
	//Ignore messages
	void arenaChatIgnoredPlayersListReceived(ArrayList<BDArenaPlayerData> players);
	
	//Restrict messages
	void arenaChatRestrictionMaskAlreadySet(int restrictionMask, int playerAuid, String roomName);
	void arenaChatRestrictionMaskDidFailWithError(int restrictionMask, int playerAuid, String roomName, BDArenaError error);
	void arenaChatRestrictionMaskReceivedForPlayer(int restrictionMask, int playerAuid, String roomName);
	/**
	 * The old and new restriction masks of the player with the given auid in the given room.
	 */
	void arenaChatRestrictionMaskSuccessfullyUpdated(int oldRestrictionMask, int newRestrictionMask, int playerAuid, String roomName);
	
	//Global Status
	void arenaChatNumberOfPlayersInRoom(int numberOfPlayers, String roomName);
	void arenaChatNumberOfPlayersGlobal(int numberOfPlayers);
	
	//Other
	void arenaChatRestrictionsReceivedForRoomsGlobal(TreeMap<String, ArrayList<BDArenaPlayerData>> restrictions);
	
}
