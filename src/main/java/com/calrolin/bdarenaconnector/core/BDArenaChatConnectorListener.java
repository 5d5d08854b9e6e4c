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
	void arenaChatMessageFailedToSendBecauseLocalPlayerIsRestrictedInRoom(String roomId);
	void arenaChatNewPrivateMessageReceivedFromPlayer(String message, BDArenaPlayerData player);
	void arenaChatNewMessageReceivedInRoomFromPlayer(String roomName, String message, BDArenaPlayerData player);
	void arenaChatMessageSuccessfullySentToPlayer(int auid);
	void arenaChatMessageSuccessfullySentInRoom(String roomName);
	
	//Room messages
	void arenaChatRoomsListReceived(ArrayList<BDArenaRoomData> rooms);
	void arenaChatRoomsListReceivedForPlayer(ArrayList<BDArenaRoomData> rooms, int auid);
	void arenaChatRoomJoined(String roomName, int status, ArrayList<BDArenaPlayerData> players);
	void arenaChatRoomAlreadyJoined(String roomName);
	void arenaChatJoinRoomDidFailWithError(String roomName, BDArenaError error);
	void arenaChatRoomLeft(String roomName);
	void arenaChatPlayersListReceivedForRoom(String roomName, ArrayList<BDArenaPlayerData> players);
	/**
	 * An overload of arenaChatRoomJoined with conference id and capacity details. An
	 * implementation must provide both versions, because they differ only in their parameters.
	 */
	void arenaChatRoomJoined(String roomName, int conferenceRoomId, ArrayList<BDArenaPlayerData> players, int usedSlots, int capacity);
	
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
	 * from and to are the old and new restriction masks of the local player in the given room.
	 */
	void arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForLocalPlayer( int from, int to, String room, BDArenaPlayerData player);
	/**
	 * Same as above, but for another player: sender made the change and receiver is affected.
	 */
	void arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForPlayer( int from, int to, BDArenaPlayerData sender, String room, BDArenaPlayerData receiver);
	
	//Ignore messages
	void arenaChatIgnoredPlayersListReceived(ArrayList<BDArenaPlayerData> players);
	
	//Restrict messages
	void arenaChatRestrictionMaskAlreadySet(int task, int mask, String room);
	void arenaChatRestrictionMaskDidFailWithError(int task, int mask, String room, BDArenaError error);
	void arenaChatRestrictionMaskReceivedForPlayer( int player, int mask, String room);
	/**
	 * The int parameters are named to, mask and from. Their order here differs from the
	 * notification variants above.
	 */
	void arenaChatRestrictionMaskSuccessfullyUpdated( int to, int mask, int from, String room);
	
	//Global Status
	void arenaChatNumberOfPlayersInRoom(int value, String roomName);
	void arenaChatNumberOfPlayersGlobal(int value);
	
	//Other
	void arenaChatRestrictionsReceivedForRoomsGlobal(TreeMap<String, ArrayList<BDArenaPlayerData>> restrictions);
	
}
