/*
 * Provides an abstract base class that implements BDArenaConnectorListener with an empty body for
 * every method shown. That interface combines the connector callbacks with the chat, play,
 * achievements, leaderboards, advertising and push listener interfaces. A client subclasses the
 * adapter and overrides only the callbacks it needs. Every stub returns at once without reading
 * its arguments, so an event the subclass does not override is dropped with no effect. The class
 * holds no fields or shared state, so a client can create as many instances as it likes, for
 * example as anonymous subclasses.
 */
package com.calrolin.bdarenaconnector.core;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;
import com.calrolin.bdarenaconnector.data.BDArenaMatchData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaRoomData;
import com.calrolin.bdarenaconnector.data.BDArenaScoreData;
import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public abstract class BDArenaConnectorAdapter implements BDArenaConnectorListener {

	/**
	 * The task id is discarded here, so a subclass that shows loading progress must override this
	 * to learn when a task starts.
	 */
	@Override
	public void arenaConnectorDidStartTask(int loadingTaskId) {}

	/**
	 * An override must declare both boolean parameters, in this order, after the player data. A
	 * method taking only the player data would be a separate overload and would never receive this
	 * callback.
	 */
	@Override
	public void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData, boolean alreadyMet,
			boolean isOffline) {}

	/**
	 * No stub in this class reads its parameters, so a null error or null player data cannot throw
	 * here. Null handling matters only once a subclass overrides a method and uses the argument.
	 */
	@Override
	public void arenaConnectorAuthFailedForLocalPlayerWithError(BDArenaError error) {}

	@Override
	public void arenaConnectorRegisterProfileSuccessForLocalPlayerWithData(BDArenaPlayerData localPlayerData) {}

	@Override
	public void arenaConnectorRegisterProfileFailedForLocalPlayerWithError(BDArenaError error) {}

	@Override
	public void arenaConnectorUpdateProfileSuccessForLocalPlayerWithData(BDArenaPlayerData localPlayerData) {}

	@Override
	public void arenaConnectorUpdateProfileFailedForLocalPlayerWithError(BDArenaError error) {}

	@Override
	public void arenaConnectorLogoutSuccess() {}

	@Override
	public void arenaConnectorLogoutFailedForLocalPlayerWithError(BDArenaError error) {}

	@Override
	public void arenaConnectorLoginSuccessForLocalPlayerWithData(BDArenaPlayerData localPlayerData) {}

	@Override
	public void arenaConnectorLoginFailedForLocalPlayerWithError(BDArenaError error) {}

	@Override
	public void arenaConnectorResetPasswordSuccessForPlayerWithEmail(String email) {}

	@Override
	public void arenaConnectorResetPasswordFailedForPlayerWithError(BDArenaError error) {}

	@Override
	public void arenaConnectorProfileDidChangeForPlayer(BDArenaPlayerData playerdata) {}

	/**
	 * Success and failure of a single-player lookup arrive through separate methods. Overriding
	 * only the success method leaves failures unseen, because this stub discards the error.
	 */
	@Override
	public void arenaConnectorGetPlayerDataFailedWithError(BDArenaError error) {}

	@Override
	public void arenaConnectorGetPlayerDataSuccessfullyCompletedWithData(BDArenaPlayerData playerdata) {}

	@Override
	public void arenaConnectorGetPlayersDataFailedWithError(BDArenaError error) {}

	/**
	 * The plural lookup delivers a List rather than an ArrayList, unlike the chat callbacks below.
	 * An override must use exactly the declared collection type.
	 */
	@Override
	public void arenaConnectorGetPlayersDataSuccessfullyCompletedWithArray(List<BDArenaPlayerData> players) {}

	@Override
	public void arenaChatConnectionFailedWithError(BDArenaError error) {}

	@Override
	public void arenaChatConnectionEstabilished() {}

	@Override
	public void arenaChatConnectionDidClose() {}

	@Override
	public void arenaChatRequestDidFail(BDArenaError error) {}

	@Override
	public void arenaChatRoomAlreadyJoined(String roomName) {}

	/**
	 * arenaChatRoomJoined has two overloads, and the second adds administrationRole and
	 * localPlayerRestrictionMask. Both are empty, so a subclass that overrides only one receives
	 * nothing from calls made to the other.
	 */
	@Override
	public void arenaChatRoomJoined(String roomName, int numberOfPlayers, ArrayList<BDArenaPlayerData> players) {}

	@Override
	public void arenaChatRoomJoined(String roomName, int numberOfPlayers, ArrayList<BDArenaPlayerData> players, int administrationRole,
			int localPlayerRestrictionMask) {}

	@Override
	public void arenaChatRoomLeft(String roomName) {}

	@Override
	public void arenaChatPlayersListReceivedForRoom(String roomName, ArrayList<BDArenaPlayerData> players) {}

	@Override
	public void arenaChatMessageSuccessfullySentInRoom(String roomName) {}

	@Override
	public void arenaChatMessageSuccessfullySentToPlayer(int destAuid) {}

	@Override
	public void arenaChatRoomsListReceived(ArrayList<BDArenaRoomData> rooms) {}

	@Override
	public void arenaChatRoomsListReceivedForPlayer(ArrayList<BDArenaRoomData> rooms, int playerAuid) {}

	@Override
	public void arenaChatNewMessageReceivedInRoomFromPlayer(String message, String roomName, BDArenaPlayerData playerData) {}

	@Override
	public void arenaChatNewPrivateMessageReceivedFromPlayer(String message, BDArenaPlayerData playerData) {}

	@Override
	public void arenaChatNumberOfPlayersInRoom(int total, String room) {}

	@Override
	public void arenaChatNumberOfPlayersGlobal(int total) {}

	@Override
	public void arenaChatPlayerJoinedRoom(BDArenaPlayerData playerData, String roomName) {}

	@Override
	public void arenaChatPlayerLeftRoom(BDArenaPlayerData playerData, String roomName) {}

	@Override
	public void arenaChatLocalPlayerDidLoginFromDifferentDevice() {}

	@Override
	public void arenaChatStatusReceivedForPlayerWithAuid(int playerAuid, int status) {}

	@Override
	public void arenaChatMessageFailedToSendBecauseLocalPlayerIsIgnoredByPlayerWithAuid(int destAuid) {}

	@Override
	public void arenaChatStartIgnoringMessageDidSucceedForPlayerWithAuid(int auid) {}

	@Override
	public void arenaChatStartIgnoringMessageAlreadySetForPlayerWithAuid(int auid) {}

	@Override
	public void arenaChatStartIgnoringMessageFromPlayerWithAuidDidFail(int auid, BDArenaError error) {}

	@Override
	public void arenaChatEndIgnoringMessageDidSucceedForPlayerWithAuid(int auid) {}

	@Override
	public void arenaChatEndIgnoringMessageAlreadySetForPlayerWithAuid(int auid) {}

	@Override
	public void arenaChatEndIgnoringMessageFromPlayerWithAuidDidFail(int auid, BDArenaError error) {}

	@Override
	public void arenaChatIgnoredPlayersListReceived(ArrayList<BDArenaPlayerData> players) {}

	@Override
	public void arenaChatNotificationStartIgnoringMessagesReceivedFromPlayer(BDArenaPlayerData player) {}

	@Override
	public void arenaChatNotificationEndIgnoringMessagesReceivedFromPlayer(BDArenaPlayerData player) {}

	/**
	 * The outcome of a restriction-mask change is reported through separate callbacks: updated
	 * with both old and new masks, already set, or failed with an error. An override that needs
	 * all outcomes must implement each of them.
	 */
	@Override
	public void arenaChatRestrictionMaskSuccessfullyUpdated(int oldRestrictionMask, int newRestrictionMask, int playerAuid,
			String roomName) {}

	@Override
	public void arenaChatRestrictionMaskAlreadySet(int restrictionMask, int playerAuid, String roomName) {}

	@Override
	public void arenaChatRestrictionMaskDidFailWithError(int restrictionMask, int playerAuid, String roomName,
			BDArenaError error) {}

	@Override
	public void arenaChatRestrictionMaskReceivedForPlayer(int restrictionMask, int playerAuid, String roomName) {}

	/**
	 * The parameter is a TreeMap from String to ArrayList of players. An override must declare
	 * exactly this generic type, because a Map or List variant would not override it.
	 */
	@Override
	public void arenaChatRestrictionsReceivedForRoomsGlobal(TreeMap<String, ArrayList<BDArenaPlayerData>> restrictions) {}

	/**
	 * Two notification variants exist: this one for the local player, and the next one, which adds
	 * the restrictedPlayer argument before roomName. Both pass the old and new masks plus the
	 * administrator, all ignored here.
	 */
	@Override
	public void arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForLocalPlayer(int oldRestrictionMask,
			int newRestrictionMask, String roomName, BDArenaPlayerData administrator) {}

	@Override
	public void arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForPlayer(int oldRestrictionMask, int newRestrictionMask,
			BDArenaPlayerData restrictedPlayer, String roomName, BDArenaPlayerData administrator) {}

	@Override
	public void arenaChatJoinRoomDidFailWithError(String roomName, BDArenaError error) {}

	@Override
	public void arenaChatMessageFailedToSendBecauseLocalPlayerIsRestrictedInRoom(String roomName) {}

	@Override
	public void arenaPlayConnectionEstablished() {}

	@Override
	public void arenaPlayConnectionDidClose() {}

	@Override
	public void arenaPlayConnectionFailed(BDArenaError error) {}

	/**
	 * Play callbacks take a BDArenaPlayConnector as their first argument. The stub ignores it, but
	 * an override serving more than one connector instance can compare against it.
	 */
	@Override
	public void arenaPlayDidRemoveTableTableWithId(BDArenaPlayConnector connector, String tableId) {}

	@Override
	public void arenaPlayNewMessageReceivedInMatch(BDArenaPlayConnector connector, String message, BDArenaPlayerData fromPlayer, int matchId) {}

	@Override
	public void arenaPlayPlayerLeftMatch(BDArenaPlayConnector connector, int playerAuid, int matchId) {}

	@Override
	public void arenaPlayPlayersListReceived(BDArenaPlayConnector connector, List<BDArenaPlayerData> players, String tableId) {}

	@Override
	public void arenaPlayMatchDidStart(BDArenaPlayConnector connector, BDArenaMatchData matchData) {}

	@Override
	public void arenaPlayTablesListReceived(BDArenaPlayConnector connector, List<BDArenaTableData> tables, int activeMatches, int activePlayers) {}

	@Override
	public void arenaPlayRequestDidFail(BDArenaPlayConnector connector, BDArenaError error) {}

	/**
	 * Here tableId and matchId are both Strings, while the match callbacks above and below take
	 * matchId as an int. An override must copy each declared type rather than reuse one from
	 * another method.
	 */
	@Override
	public void arenaPlayRegistrationToTableSuccessfullyCompleted(BDArenaPlayConnector connector, String tableId, String matchId) {}

	@Override
	public void arenaPlayAlreadyRegisteredToTable(BDArenaPlayConnector connector, String tableId) {}

	@Override
	public void arenaPlayUnregistrationSuccessfullyCompletedFromTable(BDArenaPlayConnector connector, String tableId) {}

	@Override
	public void arenaPlayUnregistrationFailedFromTable(BDArenaPlayConnector connector, String tableId) {}

	@Override
	public void arenaPlayNotRegisteredToTable(BDArenaPlayConnector connector, String tableId) {}

	@Override
	public void arenaPlayPlayersListReceivedForMatch(BDArenaPlayConnector connector, List<BDArenaPlayerData> players, int matchId) {}

	@Override
	public void arenaPlayChallengeCreationFailed(BDArenaPlayConnector connector, BDArenaError error) {}

	/**
	 * An override must keep the argument order challengeUniqueId, challengeName, param, players,
	 * matchId. Reordering the Strings would still compile as an overload but would never be
	 * called.
	 */
	@Override
	public void arenaPlayChallengeCreationSuccessfullyCompleted(BDArenaPlayConnector connector, String challengeUniqueId, String challengeName,
			String param, List<BDArenaPlayerData> players, int matchId) {}

	@Override
	public void arenaPlayChallengeCancellationFailed(BDArenaPlayConnector connector, String challengeUniqueId, BDArenaError error) {}

	@Override
	public void arenaPlayChallengeCancellationSuccessfullyCompleted(BDArenaPlayConnector connector, String challengeUniqueId) {}

	@Override
	public void arenaPlayChallengeCancelled(BDArenaPlayConnector connector, String challengeUniqueId, int reason) {}

	@Override
	public void arenaPlayChallengeInvitationReceivedFromPlayer(BDArenaPlayConnector connector, BDArenaPlayerData organizer,
			String challengeUniqueId, String challengeName, String param, List<BDArenaPlayerData> players, int matchId) {}

	@Override
	public void arenaPlayPlayerLeftChallenge(BDArenaPlayConnector connector, int playerAuid, String challengeUniqueId) {}

	@Override
	public void arenaPlayInvitationToChallengeRefusedByPlayer(BDArenaPlayConnector connector, String challengeUniqueId, int playerAuid) {}

	@Override
	public void arenaPlayInvitationToChallengeAcceptedByPlayer(BDArenaPlayConnector connector, String challengeUniqueId, int playerAuid) {}

	@Override
	public void arenaPlayInvitationToChallengeSuccessfullyRefused(BDArenaPlayConnector connector, String challengeUniqueId) {}

	@Override
	public void arenaPlayInvitationRefusalToChallengeDidFail(BDArenaPlayConnector connector, String challengeUniqueId, BDArenaError error) {}

	@Override
	public void arenaPlayInvitationToChallengeSuccessfullyAccepted(BDArenaPlayConnector connector, String challengeUniqueId) {}

	@Override
	public void arenaPlayInvitationAcceptanceToChallengeDidFail(BDArenaPlayConnector connector, String challengeUniqueId, BDArenaError error) {}

	@Override
	public void arenaPlayLeaveChallengeDidFail(BDArenaPlayConnector connector, String challengeUniqueId, BDArenaError error) {}

	@Override
	public void arenaPlayChallengeSuccessfullyLeft(BDArenaPlayConnector connector, String challengeUniqueId) {}

	/**
	 * The argument order here differs from arenaPlayChallengeInvitationReceivedFromPlayer: matchId
	 * comes before param, and organizer comes last instead of first. Copy this signature as
	 * written instead of adapting the invitation one.
	 */
	@Override
	public void arenaPlayReadyToStartChallenge(BDArenaPlayConnector connector, String challengeId, String challengeName, int matchId, String param,
			List<BDArenaPlayerData> players, BDArenaPlayerData organizer) {}

	@Override
	public void arenaPlayStartChallengeDidFail(BDArenaPlayConnector connector, String challengeUniqueId, BDArenaError error) {}

	/**
	 * Two arenaPlayMessageSuccessfullySentInMatch overloads share a name but differ in their
	 * parameters: (message, destAuid, matchId) and (message, matchId). Each must be overridden
	 * separately. Overriding one does not cover the other.
	 */
	@Override
	public void arenaPlayMessageSuccessfullySentInMatch(BDArenaPlayConnector connector, String message, int destAuid, int matchId) {}

	@Override
	public void arenaPlayMatchSuccessfullyLeft(BDArenaPlayConnector connector, int matchId) {}

	@Override
	public void arenaPlayParamReceivedForTable(BDArenaPlayConnector connector, String param, String tableId) {}

	@Override
	public void arenaPlayStatusReceivedForPlayer(BDArenaPlayConnector connector, int status, int playerAuid) {}

	@Override
	public void arenaPlayMessageSuccessfullySentInMatch(BDArenaPlayConnector connector, String message, int matchId) {}

	@Override
	public void arenaPlayLeaveMatchWithIdDidFailWithError(BDArenaPlayConnector connector, int matchId, BDArenaError error) {}

	@Override
	public void arenaPlayLocalPlayerDidLoginFromDifferentDevice() {}

	@Override
	public void arenaAchievementsLoadAchievementsDidFailWithError(BDArenaError error) {}

	/**
	 * Deprecated overload without the achievement id. javac issues a deprecation warning when a
	 * non-deprecated method overrides it, so the (error, achievementId) form is the one to
	 * override without warnings. Both are empty, so each receives only the calls made to it.
	 */
	@Override
	@Deprecated
	public void arenaAchievementsReportAchievementDidFailWithError(BDArenaError error) {}

	@Override
	public void arenaAchievementsReportAchievementDidFailWithError(BDArenaError error, int achievementId) {}

	@Override
	public void arenaAchievementsReportAchievementSuccessfullyCompletedWithData(BDArenaAchievementData achievement) {}

	@Override
	public void arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(List<BDArenaAchievementData> achievements) {}

	@Override
	public void arenaLeaderboardsGetLeaderboardsDidFailWithError(BDArenaError error) {}

	@Override
	public void arenaLeaderboardsPostScoreToLeaderboardWithIdDidFailWithError(int leaderboardId, BDArenaError error) {}

	/**
	 * Deprecated one-argument form that carries only the leaderboard id. The overload that follows
	 * adds postedScore, newScore and placement, and a subclass must override the form its events
	 * arrive through.
	 */
	@Override
	@Deprecated
	public void arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(int leaderboardId) {}

	@Override
	public void arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(int leaderboardId, int postedScore,
			int newScore, int placement) {}

	@Override
	public void arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(List<BDArenaLeaderboardData> leaderboards) {}

	@Override
	public void arenaLeaderboardsGetScoreForLeaderboardWithIdDidFailWithError(int leaderboardId, BDArenaError error) {}

	@Override
	public void arenaLeaderboardsGetScoreForLeaderboardWithIdSuccessfullyCompletedWithArray(int leaderboardId, List<BDArenaScoreData> scores) {
	}

	@Override
	public void arenaLeaderboardsGetScoreForPlayerWithAuidDidFailWithError(int playerAuid, int leaderboardId, BDArenaError error) {}

	@Override
	public void arenaLeaderboardsGetScoreForPlayerWithAuidSuccessfullyCompleted(int playerAuid, int score, int placement,
			BDArenaPlayerData player, int leaderboardId) {}

	@Override
	public void arenaLeaderboardsSetScoreToLeaderboardWithIdDidFailWithError(int leaderboardId, BDArenaError error) {}

	/**
	 * Deprecated like the post-score variant. The non-deprecated overload adds score and placement
	 * after the id.
	 */
	@Override
	@Deprecated
	public void arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(int leaderboardId) {}

	@Override
	public void arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(int leaderboardId, int score, int placement) {}

	@Override
	public void arenaLeaderboardsSetHighscoreToLeaderboardWithIdDidFailWithError(int leaderboardId, BDArenaError error) {}

	/**
	 * Passes the old and new highscore, the placement and an overridden flag. The stub ignores all
	 * of them, so any comparison between the two scores belongs in an override.
	 */
	@Override
	public void arenaLeaderboardsSetHighscoreSuccessfullyCompletedToLeaderboardWithId(int leaderboardId, int oldHighscore, int newHighscore,
			int placement, boolean overridden) {}

	/**
	 * Advertising callbacks hand over Android views: LinearLayout, RelativeLayout or WebView. The
	 * empty defaults leave these views untouched, so any change to them, such as showing or hiding
	 * a container, must happen in an override.
	 */
	@Override
	public void arenaAdvConnectorWillStartRequestForFullscreenBannerView(LinearLayout targetView) {}

	@Override
	public void arenaAdvConnectorWillStartRequestForBannerViewWithParams(LinearLayout targetView) {}

	@Override
	public void arenaAdvConnectorWillPresentLandingScreen(WebView webView) {}

	@Override
	public void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(LinearLayout targetView, BDArenaError error) {}

	@Override
	public void arenaAdvConnectorDidFailToReceiveAdForFullscreenBannerViewWithError(LinearLayout targetView, BDArenaError error) {}

	@Override
	public void arenaAdvConnectorDidReceiveAdForBannerView(LinearLayout targetView) {}

	@Override
	public void arenaAdvConnectorDidReceiveAdForFullscreenBannerView(LinearLayout targetView) {}

	@Override
	public void arenaAdvConnectorClipReadyToPlay(RelativeLayout container) {}

	/**
	 * Both values arrive as doubles. A progress fraction is playbackTime / duration; for example
	 * 7.5 / 30.0 gives 0.25. An override that divides must handle a duration of 0.0, which yields
	 * Infinity or NaN in Java rather than throwing.
	 */
	@Override
	public void arenaAdvConnectorClipDidUpdateAdPlaybackTimeAndDuration(RelativeLayout container, double playbackTime, double duration) {}

	@Override
	public void arenaAdvConnectorClipDidFailToReceiveAd(RelativeLayout container, BDArenaError error) {}

	@Override
	public void arenaAdvConnectorClipDidFinishPlayback(RelativeLayout container, int playbackReason) {}

	@Override
	public void arenaAdvConnectorClipReadyToSkip(RelativeLayout container) {}

	/**
	 * Push callbacks take a BDArenaPush as their first argument, which the stub ignores. A
	 * registration failure also passes the regId alongside the error.
	 */
	@Override
	public void arenaPushRegisterDeviceDidSucceed(BDArenaPush arenaPush, String regId) {}

	@Override
	public void arenaPushRegisterDeviceTokenDidFail(BDArenaPush arenaPush, String regId, BDArenaError error) {}

	@Override
	public void arenaPushSubscriptionToChannelDidSucceed(BDArenaPush arenaPush, String channelName, boolean alreadySubscribed) {}

	@Override
	public void arenaPushSubscriptionToChannelDidFail(BDArenaPush arenaPush, String channelName, BDArenaError error) {}

	@Override
	public void arenaPushUnsubscriptionToChannelDidSucceed(BDArenaPush arenaPush, String channelName, boolean foundInChannel) {}

	@Override
	public void arenaPushUnsubscriptionToChannelDidFail(BDArenaPush arenaPush, String channelName, BDArenaError error) {}

	@Override
	public void arenaPushGetSubcriptionsDidSucceed(BDArenaPush arenaPush, List<String> channels) {}

	@Override
	public void arenaPushGetSubcriptionsDidFail(BDArenaPush arenaPush, BDArenaError error) {}

	/**
	 * Single-player sends identify the target by destAuid, and channel sends further down use
	 * channelName. Each carries a pushIdentifier, which an override can use to pair a result with
	 * its request.
	 */
	@Override
	public void arenaPushSendPushDidSucceed(BDArenaPush arenaPush, String pushIdentifier, int destAuid) {}

	@Override
	public void arenaPushSendPushDidFail(BDArenaPush arenaPush, String pushIdentifier, int destAuid, BDArenaError error) {}

	@Override
	public void arenaPushSendPushToChannelDidSucceed(BDArenaPush arenaPush, String pushIdentifier, String channelName) {}

	@Override
	public void arenaPushSendPushToChannelDidFail(BDArenaPush arenaPush, String pushIdentifier, String channelName, BDArenaError error) {}
}
