/*
 * Checks the leaderboards, achievements and push of BDArenaConnector under Robolectric. Events
 * stores each listener callback's arguments under a short name. Its await polls until that name
 * appears and then removes it, so the same callback can be awaited again later in a test. Most
 * tests sign in first through signedIn, while the failure test also calls services before
 * authenticating. ArenaPushFeedback and ShadowToast are read to see effects that do not reach the
 * listener.
 */
package com.calrolin.bdarenaconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.core.BDArenaLeaderboards;
import com.calrolin.bdarenaconnector.core.BDArenaPush;
import com.calrolin.bdarenaconnector.core.BDArenaPushFeedback;
import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaPushData;
import com.calrolin.bdarenaconnector.data.BDArenaScoreData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.lannorio.paroleintrecciate.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import arena.ArenaPushFeedback;

/** Leaderboards, achievements and push through BDArenaConnector, against the Arena stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArenaServicesTest {

	/** Each callback's arguments by a short name, as the observers get them. */
	static class Events extends BDArenaConnectorAdapter {
		/**
		 * One entry per name: a second callback with the same name replaces the first if it comes
		 * before it is awaited, so each test awaits a result before starting the next job of that
		 * kind.
		 */
		final Map<String, Object[]> got = new HashMap<>();

		Object[] await(String name) throws InterruptedException {
			ArenaTestSupport.await(() -> got.containsKey(name));
			// The entry is removed rather than read, so the next await of this name waits for a
			// new callback instead of returning the old one.
			return got.remove(name);
		}

		/** The code and description of the error a failure callback got. */
		String error(String name) throws InterruptedException {
			// Failure callbacks store the error as their first argument, and the result reads as
			// code, a space, then the description, for example "504 Authentication required".
			BDArenaError e = (BDArenaError) await(name)[0];
			return e.getCode() + " " + e.getDescription();
		}

		private void on(String name, Object... args) {
			got.put(name, args);
		}

		@Override
		public void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData p, boolean met, boolean offline) {
			on("auth", p);
		}

		@Override
		public void arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(int id, int score, int placement) {
			on("setScore", id, score, placement);
		}

		@Override
		public void arenaLeaderboardsSetScoreToLeaderboardWithIdDidFailWithError(int id, BDArenaError e) {
			on("setScoreFailed", e);
		}

		@Override
		public void arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(int id, int score, int total, int placement) {
			on("postScore", id, score, total, placement);
		}

		@Override
		public void arenaLeaderboardsSetHighscoreSuccessfullyCompletedToLeaderboardWithId(int id, int old, int score, int placement, boolean overwrote) {
			on("setHighscore", id, old, score, placement, overwrote);
		}

		@Override
		public void arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(List<BDArenaLeaderboardData> list) {
			on("leaderboards", list);
		}

		@Override
		public void arenaLeaderboardsGetLeaderboardsDidFailWithError(BDArenaError e) {
			on("leaderboardsFailed", e);
		}

		@Override
		public void arenaLeaderboardsGetScoreForLeaderboardWithIdSuccessfullyCompletedWithArray(int id, List<BDArenaScoreData> scores) {
			on("scores", scores);
		}

		@Override
		public void arenaLeaderboardsGetScoreForPlayerWithAuidSuccessfullyCompleted(int auid, int score, int placement, BDArenaPlayerData p, int id) {
			// Only the nickname is kept from the player data, so the test compares plain values.
			on("playerScore", auid, score, placement, p.getNickname());
		}

		@Override
		public void arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(List<BDArenaAchievementData> list) {
			on("achievements", list);
		}

		@Override
		public void arenaAchievementsLoadAchievementsDidFailWithError(BDArenaError e) {
			on("achievementsFailed", e);
		}

		@Override
		public void arenaAchievementsReportAchievementSuccessfullyCompletedWithData(BDArenaAchievementData a) {
			on("reported", a);
		}

		@Override
		public void arenaAchievementsReportAchievementDidFailWithError(BDArenaError e, int id) {
			on("reportFailed", e);
		}

		@Override
		public void arenaPushRegisterDeviceDidSucceed(BDArenaPush push, String token) {
			on("registered", token);
		}

		@Override
		public void arenaPushRegisterDeviceTokenDidFail(BDArenaPush push, String token, BDArenaError e) {
			on("registerFailed", e);
		}

		@Override
		public void arenaPushSendPushDidSucceed(BDArenaPush push, String identifier, int auid) {
			on("sent", identifier, auid);
		}

		@Override
		public void arenaPushSendPushDidFail(BDArenaPush push, String identifier, int auid, BDArenaError e) {
			on("sendFailed", e);
		}

		@Override
		public void arenaPushSendPushToChannelDidSucceed(BDArenaPush push, String identifier, String channel) {
			on("sentToChannel", identifier, channel);
		}

		@Override
		public void arenaPushSubscriptionToChannelDidSucceed(BDArenaPush push, String channel, boolean already) {
			on("subscribed", channel, already);
		}

		@Override
		public void arenaPushSubscriptionToChannelDidFail(BDArenaPush push, String channel, BDArenaError e) {
			on("subscribeFailed", e);
		}

		@Override
		public void arenaPushUnsubscriptionToChannelDidSucceed(BDArenaPush push, String channel, boolean found) {
			on("unsubscribed", channel, found);
		}

		@Override
		public void arenaPushGetSubcriptionsDidSucceed(BDArenaPush push, List<String> channels) {
			on("subscriptions", channels);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final Events events = new Events();

	/** The SDK started as the app starts it, with the device player authenticated. */
	private BDArenaConnector signedIn() throws Exception {
		BDArenaConnector arena = ArenaTestSupport.start(app, events);
		arena.requestAuth();
		// Waiting for auth makes the services below run as the authenticated device player.
		events.await("auth");
		return arena;
	}

	@Test
	public void scoresReachTheLeaderboardWithTheirPlacement() throws Exception {
		BDArenaLeaderboards leaderboards = signedIn().getLeaderboardsConnector();
		// far above any other test's scores: first place, shared at most
		leaderboards.setScore(10000000, 100);
		// The setScore callback gives leaderboard id, score and placement: 100, 10000000 and first
		// place.
		assertEquals(Arrays.asList(100, 10000000, 1), Arrays.asList(events.await("setScore")));
		leaderboards.postScore(5, 100);
		// postScore adds to the stored score: 10000000 plus 5 gives a total of 10000005, still
		// first.
		assertEquals(Arrays.asList(100, 5, 10000005, 1), Arrays.asList(events.await("postScore")));
		leaderboards.setHighscore(20, 100);
		// A highscore of 20, lower than 10000005, keeps the old score and reports false; 20000000
		// then replaces it and reports true.
		assertEquals(Arrays.asList(100, 10000005, 10000005, 1, false), Arrays.asList(events.await("setHighscore")));
		leaderboards.setHighscore(20000000, 100);
		assertEquals(Arrays.asList(100, 10000005, 20000000, 1, true), Arrays.asList(events.await("setHighscore")));
	}

	@Test
	public void leaderboardsListAndPagesOfScores() throws Exception {
		BDArenaConnector arena = signedIn();
		BDArenaLeaderboards leaderboards = arena.getLeaderboardsConnector();
		int me = arena.getLocalPlayerData().getAuid();
		leaderboards.getLeaderboards();
		BDArenaLeaderboardData board = ((List<BDArenaLeaderboardData>) events.await("leaderboards")[0]).get(0);
		assertEquals(100, board.getLeaderboardId());
		assertEquals("Classifica generale", board.getLeaderboardTitle());

		leaderboards.setScore(1000000, 100);
		// The placement from setScore is kept to check the player's own score and the page of
		// scores below.
		int placement = (Integer) events.await("setScore")[2];
		leaderboards.getScoreForPlayerWithAuid(me, 100);
		String nickname = arena.getLocalPlayerData().getNickname();
		assertEquals(Arrays.asList(me, 1000000, placement, nickname), Arrays.asList(events.await("playerScore")));
		// the page that starts at this player's place begins with this player
		leaderboards.getScoreForLeaderboardWithId(100, placement - 1, 2);
		List<BDArenaScoreData> page = (List<BDArenaScoreData>) events.await("scores")[0];
		// A page of 2 may run past the last score, so either one or two entries are accepted.
		assertTrue(page.size() >= 1 && page.size() <= 2);
		assertEquals(1000000, page.get(0).getScore());
		assertEquals(nickname, page.get(0).getPlayerData().getNickname());
	}

	@Test
	public void achievementsLoadAndReportTheEarnedOneShows() throws Exception {
		signedIn().getAchievementsConnector().loadAchievements();
		List<BDArenaAchievementData> list = (List<BDArenaAchievementData>) events.await("achievements")[0];
		assertEquals(2, list.size());
		assertEquals("Primo puzzle", list.get(0).getAchievementTitle());

		BDArenaConnector.getInstance().getAchievementsConnector().reportAchievement(2, 40);
		BDArenaAchievementData reported = (BDArenaAchievementData) events.await("reported")[0];
		// Reporting 40 percent comes back with that percentage and shows no new toast.
		assertEquals(40f, reported.getPercentComplete(), 0);
		assertEquals(1, ShadowToast.shownToastCount()); // the welcome toast only
		BDArenaConnector.getInstance().getAchievementsConnector().reportAchievement(1, 100);
		assertEquals(100f, ((BDArenaAchievementData) events.await("reported")[0]).getPercentComplete(), 0);
		// Reaching 100 percent shows a second toast, which may come later, so the toast count is
		// polled; its text must end with the achievement's title.
		ArenaTestSupport.await(() -> ShadowToast.shownToastCount() == 2);
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.welcomeTextView);
		assertTrue(text.getText().toString().endsWith(" : Primo puzzle"));
	}

	@Test
	public void pushRegistersSendsAndManagesChannels() throws Exception {
		BDArenaConnector arena = ArenaTestSupport.start(app, events);
		arena.requestAuth();
		events.await("registered"); // GCMRegister after the auth
		BDArenaPush push = arena.getPushConnector();
		int me = arena.getLocalPlayerData().getAuid();
		String channel = "news" + me;
		push.subscribeToChannel(channel);
		// The first subscription reports false and the repeat reports true for the same channel,
		// which the player's auid makes unique.
		assertEquals(Arrays.asList(channel, false), Arrays.asList(events.await("subscribed")));
		push.subscribeToChannel(channel);
		assertEquals(Arrays.asList(channel, true), Arrays.asList(events.await("subscribed")));
		push.getSubscriptions();
		assertEquals(Collections.singletonList(channel), events.await("subscriptions")[0]);

		BDArenaPushData data = new BDArenaPushData();
		data.setBody("Nuovo puzzle");
		push.sendPushToPlayer(data, me);
		// A push to a player reports the data's identifier and the target auid; a push to a
		// channel reports the identifier and the channel.
		assertEquals(Arrays.asList(data.getIdentifier(), me), Arrays.asList(events.await("sent")));
		push.sendPushToChannel(data, channel);
		assertEquals(Arrays.asList(data.getIdentifier(), channel), Arrays.asList(events.await("sentToChannel")));
		push.unsubscribeToChannel(channel);
		// Unsubscribing reports true because the channel was subscribed earlier in the test.
		assertEquals(Arrays.asList(channel, true), Arrays.asList(events.await("unsubscribed")));
	}

	@Test
	public void anOpenedPushIsFedBackOnce() throws Exception {
		signedIn();
		String identifier = new BDArenaPushData().getIdentifier();
		BDArenaPushFeedback.feedbackServicePushOpened(app, identifier);
		// The same identifier is reported as opened twice, and the server must record it only
		// once.
		BDArenaPushFeedback.feedbackServicePushOpened(app, identifier);
		ArenaTestSupport.await(() -> ArenaPushFeedback.opened().contains(identifier));
		// After the first record appears, a short wait gives a possible second one time to arrive
		// before counting, so a duplicate would be caught.
		Thread.sleep(300);
		assertEquals(1, Collections.frequency(ArenaPushFeedback.opened(), identifier));
	}

	@Test
	public void failuresReachTheFailureCallbacks() throws Exception {
		BDArenaConnector arena = ArenaTestSupport.start(app, events);
		// not authenticated yet: 504 on the caller's thread
		arena.getLeaderboardsConnector().getLeaderboards();
		// Before requestAuth each service fails at once with 504, which error() reads from the
		// failure callback.
		assertEquals("504 Authentication required", events.error("leaderboardsFailed"));
		arena.getAchievementsConnector().loadAchievements();
		assertEquals("504 Authentication required", events.error("achievementsFailed"));
		arena.getPushConnector().registerDeviceToken("token");
		assertEquals("504 Authentication required", events.error("registerFailed"));

		arena.requestAuth();
		events.await("auth");
		// the server's error_code and description
		arena.getLeaderboardsConnector().setScore(1, 999);
		// After auth the server's own code and description are passed on: an unknown leaderboard
		// 999 and an unknown achievement 99 each give 404.
		assertEquals("404 Leaderboard 999 not found", events.error("setScoreFailed"));
		arena.getAchievementsConnector().reportAchievement(99, 50);
		assertEquals("404 Achievement 99 not found", events.error("reportFailed"));
		BDArenaPushData data = new BDArenaPushData();
		data.setBody("Ciao");
		// The registration that follows auth is awaited and removed before an empty token is
		// registered by hand.
		events.await("registered");
		arena.getPushConnector().registerDeviceToken("");
		// An empty token is refused with 400, and a push to auid -1 with 404.
		assertEquals("400 Missing device token", events.error("registerFailed"));
		arena.getPushConnector().sendPushToPlayer(data, -1);
		assertEquals("404 Player -1 has no registered device", events.error("sendFailed"));
		// a push connector with no registration of its own
		new BDArenaPush(app, events).subscribeToChannel("news");
		// A BDArenaPush built directly, without the connector's registration, refuses
		// subscriptions with 900.
		assertEquals("900 Push notification module not enabled", events.error("subscribeFailed"));
	}
}
