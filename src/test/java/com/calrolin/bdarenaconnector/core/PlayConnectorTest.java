/*
 * Exercises BDArenaPlayConnector end to end with two connectors, each signed in as a different
 * device through TwoPlayers and each reporting to its own Recorder. Setup signs in device A and
 * connects pa, then signs in device B and connects pb, so each connector takes the core's host and
 * port only after its own sign-in; teardown disconnects both. Tests call methods on one connector
 * and await named callbacks on one or both recorders, reading the argument arrays by index.
 * Because await removes the first matching event, callbacks that are not awaited stay queued for a
 * later await of the same name.
 */
package com.calrolin.bdarenaconnector.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrolin.bdarenaconnector.data.BDArenaMatchData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import arena.ProxyServer;

/** Two devices signed in at the Arena stand-in, each with its own play connector. */
@RunWith(RobolectricTestRunner.class)
public class PlayConnectorTest {

	/**
	 * One recorder per connector: callbacks for pa are awaited on a and callbacks for pb on b, so
	 * the two players' events never mix.
	 */
	private final Recorder a = new Recorder(), b = new Recorder();
	private BDArenaPlayConnector pa, pb;
	/**
	 * Kept as a whole player object because createChallenge takes a list of BDArenaPlayerData, not
	 * auids.
	 */
	private BDArenaPlayerData playerA;
	private int auidA, auidB;

	@Before
	public void connectTwoPlayers() throws Exception {
		// Must run before signIn, which overwrites the UDID that start waits for.
		TwoPlayers.start();
		playerA = TwoPlayers.signIn("play-device-a");
		auidA = playerA.getAuid();
		// pa is connected between the two sign-ins, while the SDK still speaks for device A;
		// connecting it after B's sign-in would make both connectors B.
		pa = connect(a);
		auidB = TwoPlayers.signIn("play-device-b").getAuid();
		pb = connect(b);
	}

	@After
	public void disconnect() {
		pa.disconnect();
		pb.disconnect();
	}

	/**
	 * Builds a separate connector whose listener is the recorder's proxy, points it at the same
	 * host and port as the SDK core's own play connector, and blocks until the connection is
	 * established.
	 */
	private BDArenaPlayConnector connect(Recorder r) throws Exception {
		BDArenaPlayConnector core = BDArenaConnectorCore.getInstance().getPlayConnector();
		BDArenaPlayConnector c = new BDArenaPlayConnector(RuntimeEnvironment.getApplication(),
				r.listener(BDArenaPlayConnectorListener.class));
		c.setHost(core.getHost());
		c.setPort(core.getPort());
		c.connect();
		// Waits up to the recorder's 10 s; a failed connection surfaces as an AssertionError that
		// lists the callbacks recorded so far.
		r.await("arenaPlayConnectionEstablished");
		return c;
	}

	/** Starts a match on the two-player table "1": both hear of it. */
	private int startMatch() throws Exception {
		pa.registerToTableWithId("1");
		// Argument 2 of A's registration callback is the match id as a String; it is parsed and
		// checked against the match's int id below.
		String matchId = (String) a.await("arenaPlayRegistrationToTableSuccessfullyCompleted")[2];
		// B's registration fills the two-seat table, which starts the match; B's own registration
		// callback is not awaited and stays in b's queue.
		pb.registerToTableWithId("1");
		BDArenaMatchData match = (BDArenaMatchData) a.await("arenaPlayMatchDidStart")[1];
		assertEquals(match.getMatchID(), ((BDArenaMatchData) b.await("arenaPlayMatchDidStart")[1]).getMatchID());
		assertEquals(Integer.parseInt(matchId), match.getMatchID());
		assertEquals("Duel", match.getTableReferenceName());
		// The player list follows registration order, A first and then B.
		assertEquals(Arrays.asList(auidA, auidB), auids(match.getPlayers()));
		return match.getMatchID();
	}

	/**
	 * Maps raw callback lists to auids in order, so assertions compare ordered lists; List<?> is
	 * used because callback arguments arrive as Object.
	 */
	private static List<Integer> auids(List<?> players) {
		Integer[] ids = new Integer[players.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((BDArenaPlayerData) players.get(i)).getAuid();
		return Arrays.asList(ids);
	}

	@Test
	public void tablesTheirPlayersAndParamAndAFullTableStartsAMatch() throws Exception {
		pa.getTablesList();
		List<?> tables = (List<?>) a.await("arenaPlayTablesListReceived")[1];
		BDArenaTableData duel = (BDArenaTableData) tables.get(0);
		assertEquals("1", duel.getTableID());
		assertEquals(2, duel.getMaxPlayers());
		pa.getParamStringForTableWithId("1");
		assertEquals("{\"minutes\":3}", a.await("arenaPlayParamReceivedForTable")[1]);

		pa.registerToTableWithId("1");
		a.await("arenaPlayRegistrationToTableSuccessfullyCompleted");
		// Registering again at the same table yields arenaPlayAlreadyRegisteredToTable instead of
		// a second success.
		pa.registerToTableWithId("1");
		a.await("arenaPlayAlreadyRegisteredToTable");
		// Asked by B while only A is registered, so the list holds A's auid alone.
		pb.getPlayersListForTableWithId("1");
		assertEquals(Arrays.asList(auidA), auids((List<?>) b.await("arenaPlayPlayersListReceived")[1]));
		pa.unregisterFromTableWithId("1");
		a.await("arenaPlayUnregistrationSuccessfullyCompletedFromTable");
		// A second unregistration reports arenaPlayNotRegisteredToTable.
		pa.unregisterFromTableWithId("1");
		a.await("arenaPlayNotRegisteredToTable");

		// The table is empty again after the unregistration, so startMatch begins with no one
		// seated.
		int matchId = startMatch();
		pb.getPlayersListForMatchWithId(matchId);
		assertEquals(Arrays.asList(auidA, auidB), auids((List<?>) b.await("arenaPlayPlayersListReceivedForMatch")[1]));
	}

	@Test
	public void messagesInAMatchReachTheOthersAndLeavingTellsThem() throws Exception {
		int matchId = startMatch();
		pa.sendMessageToPlayerInMatch("ciao", auidB, matchId);
		// The "/4" suffix selects the four-argument send callback, telling the message to one
		// player apart from the three-argument broadcast awaited below; argument 2 is the
		// recipient's auid.
		assertEquals(auidB, a.await("arenaPlayMessageSuccessfullySentInMatch/4")[2]);
		Object[] got = b.await("arenaPlayNewMessageReceivedInMatch");
		assertEquals("ciao", got[1]);
		// Argument 2 of the received message is the sender's player data.
		assertEquals(auidA, ((BDArenaPlayerData) got[2]).getAuid());
		pb.sendMessageToAllPlayersInMatch("a tutti", matchId);
		b.await("arenaPlayMessageSuccessfullySentInMatch/3");
		assertEquals("a tutti", a.await("arenaPlayNewMessageReceivedInMatch")[1]);

		pb.getStatusForPlayerWithAuid(auidA);
		assertEquals(1, b.await("arenaPlayStatusReceivedForPlayer")[1]);
		pa.leaveMatchWithId(matchId);
		assertEquals(matchId, a.await("arenaPlayMatchSuccessfullyLeft")[1]);
		assertEquals(auidA, b.await("arenaPlayPlayerLeftMatch")[1]);
		// Leaving a match already left fails; the error object is argument 2 of the failure
		// callback.
		pa.leaveMatchWithId(matchId);
		assertEquals(712, ((BDArenaError) a.await("arenaPlayLeaveMatchWithIdDidFailWithError")[2]).getCode());
	}

	@Test
	public void challengeInvitationsAreAnsweredCancelledLeftAndStarted() throws Exception {
		// The device signed in last (B) is the core's local player, whom createChallenge leaves out.
		List<BDArenaPlayerData> invited = Arrays.asList(playerA);
		// The params string is "{}" here and null in the later challenges, so both forms are
		// exercised.
		pb.createChallenge("sfida", "{}", invited);
		// Argument 1 is the new challenge id as a String, reused for the refusal.
		String refused = (String) b.await("arenaPlayChallengeCreationSuccessfullyCompleted")[1];
		Object[] invitation = a.await("arenaPlayChallengeInvitationReceivedFromPlayer");
		assertEquals(auidB, ((BDArenaPlayerData) invitation[1]).getAuid());
		assertEquals("sfida", invitation[3]);
		pa.refuseInvitationToChallengeWithId(refused);
		a.await("arenaPlayInvitationToChallengeSuccessfullyRefused");
		assertEquals(auidA, b.await("arenaPlayInvitationToChallengeRefusedByPlayer")[2]);

		// A fresh challenge for each scenario, since a refused or cancelled one is not reused.
		pb.createChallenge("sfida", null, invited);
		String cancelled = (String) b.await("arenaPlayChallengeCreationSuccessfullyCompleted")[1];
		pb.cancelChallengeWithId(cancelled);
		b.await("arenaPlayChallengeCancellationSuccessfullyCompleted");
		assertEquals(1000, a.await("arenaPlayChallengeCancelled")[2]);

		pb.createChallenge("sfida", null, invited);
		String id = (String) b.await("arenaPlayChallengeCreationSuccessfullyCompleted")[1];
		// Starting before anyone has accepted fails, and B gets arenaPlayStartChallengeDidFail.
		pb.startChallengeWithId(id);
		assertEquals(710, ((BDArenaError) b.await("arenaPlayStartChallengeDidFail")[2]).getCode());
		pa.acceptInvitationToChallengeWithId(id);
		a.await("arenaPlayInvitationToChallengeSuccessfullyAccepted");
		assertEquals(auidA, b.await("arenaPlayInvitationToChallengeAcceptedByPlayer")[2]);
		pa.leaveChallengeWithId(id);
		a.await("arenaPlayChallengeSuccessfullyLeft");
		assertEquals(auidA, b.await("arenaPlayPlayerLeftChallenge")[1]);

		// A new challenge is needed because A has left the previous one.
		pb.createChallenge("sfida", null, invited);
		id = (String) b.await("arenaPlayChallengeCreationSuccessfullyCompleted")[1];
		pa.acceptInvitationToChallengeWithId(id);
		// B must see the acceptance before starting, otherwise the start could reach the server
		// first and fail as it did above.
		b.await("arenaPlayInvitationToChallengeAcceptedByPlayer");
		pb.startChallengeWithId(id);
		// Creator and invitee both get the ready callback carrying the id, the name and, at
		// argument 6, the creator.
		for (Recorder r : new Recorder[] { a, b }) {
			Object[] ready = r.await("arenaPlayReadyToStartChallenge");
			assertEquals(id, ready[1]);
			assertEquals("sfida", ready[2]);
			assertEquals(auidB, ((BDArenaPlayerData) ready[6]).getAuid());
		}
	}

	@Test
	public void errorsReachTheListener() throws Exception {
		// Never connected, this connector returns -1 from getTablesList at once; its listener's
		// recorder is never awaited.
		BDArenaPlayConnector idle = new BDArenaPlayConnector(RuntimeEnvironment.getApplication(),
				new Recorder().listener(BDArenaPlayConnectorListener.class));
		assertEquals(-1, idle.getTablesList());

		pa.getPlayersListForTableWithId("no-such-table");
		assertEquals(404, ((BDArenaError) a.await("arenaPlayRequestDidFail")[1]).getCode());

		// refusedAppVersions is static on ProxyServer, so it is cleared in finally to keep later
		// connections from being refused; the refusal reaches the listener as
		// arenaPlayConnectionFailed with the error as argument 0.
		ProxyServer.refusedAppVersions.add("1.0");
		try {
			Recorder refused = new Recorder();
			BDArenaPlayConnector c = new BDArenaPlayConnector(RuntimeEnvironment.getApplication(),
					refused.listener(BDArenaPlayConnectorListener.class));
			c.setHost(pa.getHost());
			c.setPort(pa.getPort());
			c.connect();
			assertEquals(508, ((BDArenaError) refused.await("arenaPlayConnectionFailed")[0]).getCode());
			assertTrue(!c.isConnected());
		} finally {
			ProxyServer.refusedAppVersions.clear();
		}

		// a daemon whose greeting is not the expected one (here ended by "\r\n") has not let the player in
		try (ServerSocket daemon = TwoPlayers.daemonSaying(40030, "welcome to arena proxy\r\n")) {
			// The daemon on port 40030 sends its greeting and hangs up, and the connector must
			// report the failure and stay disconnected.
			Recorder other = new Recorder();
			BDArenaPlayConnector c = new BDArenaPlayConnector(RuntimeEnvironment.getApplication(),
					other.listener(BDArenaPlayConnectorListener.class));
			c.setHost(pa.getHost());
			c.setPort(40030);
			c.connect();
			assertEquals(506, ((BDArenaError) other.await("arenaPlayConnectionFailed")[0]).getCode());
			assertTrue(!c.isConnected());
		}
	}
}
