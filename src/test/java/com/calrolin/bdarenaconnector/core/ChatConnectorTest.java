/*
 * Drives BDArenaChatConnector end to end on the chat server with two signed-in devices, each with
 * its own connector and Recorder. Each connector is built with its Recorder's listener, takes its
 * host and port from the core SDK's chat connector, and is only used after the
 * connection-established callback. Each request is followed by awaiting the callback expected for
 * it, from one or both recorders. Tests that change static server state
 * (ChatServer.administrators, ProxyServer.refusedAppVersions) restore it in finally, so later
 * tests see the defaults.
 */
package com.calrolin.bdarenaconnector.core;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaRoomData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import arena.ChatServer;
import arena.ProxyServer;

/** Two devices signed in at the Arena stand-in, each with its own chat connector. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectorTest {

	/**
	 * One recorder per device; a holds device A's callbacks and b holds device B's.
	 */
	private final Recorder a = new Recorder(), b = new Recorder();
	private BDArenaChatConnector ca, cb;
	private int auidA, auidB;

	@Before
	public void connectTwoPlayers() throws Exception {
		TwoPlayers.start();
		// Each device connects right after its own sign-in, because connect reads the host and
		// port from the core instance as it stands at that moment.
		auidA = TwoPlayers.signIn("chat-device-a").getAuid();
		ca = connect(a);
		auidB = TwoPlayers.signIn("chat-device-b").getAuid();
		cb = connect(b);
	}

	@After
	public void disconnect() {
		ca.disconnect();
		cb.disconnect();
	}

	private BDArenaChatConnector connect(Recorder r) throws Exception {
		// The core's connector supplies only the address; the test uses its own connector so
		// callbacks go to the recorder.
		BDArenaChatConnector core = BDArenaConnectorCore.getInstance().getChatConnector();
		BDArenaChatConnector c = new BDArenaChatConnector(RuntimeEnvironment.getApplication(),
				r.listener(BDArenaChatConnectorListener.class));
		c.setHost(core.getHost());
		c.setPort(core.getPort());
		c.connect();
		// Requests sent before the connection is established are not answered, as
		// errorsReachTheListener shows with a -1 return.
		r.await("arenaChatConnectionEstabilished");
		return c;
	}

	/**
	 * Rooms become names and players become auids, so results compare directly with List.of.
	 */
	private static List<Object> names(Object list) {
		List<Object> n = new ArrayList<>();
		for (Object o : (List<?>) list)
			n.add(o instanceof BDArenaRoomData ? ((BDArenaRoomData) o).getName() : (Object) ((BDArenaPlayerData) o).getAuid());
		return n;
	}

	@Test
	public void roomsAreJoinedCountedMessagedAndLeft() throws Exception {
		ca.getRoomsList();
		assertEquals("Lobby", names(a.await("arenaChatRoomsListReceived")[0]).get(0));
		ca.joinRoom("Lobby", true);
		assertEquals(1, a.await("arenaChatRoomJoined/5")[1]);
		cb.joinRoom("Lobby", true);
		Object[] joined = b.await("arenaChatRoomJoined/3");
		// Members are listed in join order: A, then B.
		assertEquals(List.of(auidA, auidB), names(joined[2]));
		assertEquals(auidB, ((BDArenaPlayerData) a.await("arenaChatPlayerJoinedRoom")[0]).getAuid());
		// A repeated join reports already-joined instead of a second join.
		cb.joinRoom("Lobby", false);
		b.await("arenaChatRoomAlreadyJoined");

		cb.sendMessageInRoom("ciao a tutti", "Lobby");
		b.await("arenaChatMessageSuccessfullySentInRoom");
		Object[] got = a.await("arenaChatNewMessageReceivedInRoomFromPlayer");
		assertEquals("ciao a tutti", got[0]);
		assertEquals(auidB, ((BDArenaPlayerData) got[2]).getAuid());

		ca.getPlayersListForRoom("Lobby");
		assertEquals(List.of(auidA, auidB), names(a.await("arenaChatPlayersListReceivedForRoom")[1]));
		ca.getNumberOfPlayersInRoom("Lobby");
		assertEquals(2, a.await("arenaChatNumberOfPlayersInRoom")[0]);
		cb.joinRoom("Italiano", false);
		b.await("arenaChatRoomJoined/3");
		ca.getNumberOfPlayersGlobal();
		// B is now in two rooms, yet the global count stays 2: players are counted, not
		// memberships.
		assertEquals(2, a.await("arenaChatNumberOfPlayersGlobal")[0]);
		ca.getRoomsForPlayerWithAuid(auidB);
		// B's rooms are listed in the order B joined them.
		assertEquals(List.of("Lobby", "Italiano"), names(a.await("arenaChatRoomsListReceivedForPlayer")[0]));
		ca.getStatusForPlayerWithAuid(auidB);
		assertEquals(1, a.await("arenaChatStatusReceivedForPlayerWithAuid")[1]);

		cb.leaveRoom("Lobby");
		b.await("arenaChatRoomLeft");
		assertEquals(auidB, ((BDArenaPlayerData) a.await("arenaChatPlayerLeftRoom")[0]).getAuid());
		// Leaving a room B is no longer in fails with code 601.
		cb.leaveRoom("Lobby");
		assertEquals(601, ((BDArenaError) b.await("arenaChatRequestDidFail")[0]).getCode());
	}

	@Test
	public void privateMessagesAndIgnoredPlayers() throws Exception {
		ca.sendPrivateMessageToPlayer("solo per te", auidB);
		a.await("arenaChatMessageSuccessfullySentToPlayer");
		Object[] got = b.await("arenaChatNewPrivateMessageReceivedFromPlayer");
		assertEquals("solo per te", got[0]);
		assertEquals(auidA, ((BDArenaPlayerData) got[1]).getAuid());

		cb.startIgnoringMessagesFromPlayer(auidA);
		b.await("arenaChatStartIgnoringMessageDidSucceedForPlayerWithAuid");
		// The ignored player A is notified, with B as the one who ignores.
		assertEquals(auidB, ((BDArenaPlayerData) a.await("arenaChatNotificationStartIgnoringMessagesReceivedFromPlayer")[0]).getAuid());
		cb.startIgnoringMessagesFromPlayer(auidA);
		// Repeating the ignore reports already-set.
		b.await("arenaChatStartIgnoringMessageAlreadySetForPlayerWithAuid");
		cb.getIgnoredPlayersList();
		assertEquals(List.of(auidA), names(b.await("arenaChatIgnoredPlayersListReceived")[0]));
		ca.sendPrivateMessageToPlayer("mi senti?", auidB);
		// A's message to a player ignoring A fails, naming B's auid.
		assertEquals(auidB, a.await("arenaChatMessageFailedToSendBecauseLocalPlayerIsIgnoredByPlayerWithAuid")[0]);

		cb.endIgnoringMessagesFromPlayer(auidA);
		b.await("arenaChatEndIgnoringMessageDidSucceedForPlayerWithAuid");
		a.await("arenaChatNotificationEndIgnoringMessagesReceivedFromPlayer");
		cb.getIgnoredPlayersList();
		// After the ignore ends, B's ignored list is empty and A's messages go through again.
		assertEquals(List.of(), names(b.await("arenaChatIgnoredPlayersListReceived")[0]));
		ca.sendPrivateMessageToPlayer("e adesso?", auidB);
		a.await("arenaChatMessageSuccessfullySentToPlayer");
	}

	@Test
	public void administratorsRestrictPlayersInARoom() throws Exception {
		// Only A is made an administrator, so B's restriction request at the end must fail.
		ChatServer.administrators.add(auidA);
		try {
			ca.joinRoom("Moderata", false);
			assertEquals(1, a.await("arenaChatRoomJoined/5")[3]);
			cb.joinRoom("Moderata", false);
			b.await("arenaChatRoomJoined");

			ca.addRestrictionForPlayer(ChatServer.UNVOICE, auidB, "Moderata");
			Object[] updated = a.await("arenaChatRestrictionMaskSuccessfullyUpdated");
			// The update callback echoes 0, the mask, the target auid and the room.
			assertEquals(List.of(0, ChatServer.UNVOICE, auidB, "Moderata"), List.of(updated));
			assertEquals(ChatServer.UNVOICE, b.await("arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForLocalPlayer")[1]);
			cb.sendMessageInRoom("posso parlare?", "Moderata");
			b.await("arenaChatMessageFailedToSendBecauseLocalPlayerIsRestrictedInRoom");
			ca.addRestrictionForPlayer(ChatServer.UNVOICE, auidB, "Moderata");
			a.await("arenaChatRestrictionMaskAlreadySet");

			ca.setRestrictionForPlayer(ChatServer.BAN | ChatServer.UNVOICE, auidB, "Moderata");
			// BAN | UNVOICE is 3; removing UNVOICE then leaves just BAN.
			assertEquals(3, a.await("arenaChatRestrictionMaskSuccessfullyUpdated")[1]);
			ca.removeRestrictionForPlayer(ChatServer.UNVOICE, auidB, "Moderata");
			assertEquals(ChatServer.BAN, a.await("arenaChatRestrictionMaskSuccessfullyUpdated")[1]);
			ca.getRestrictionMaskForPlayer(auidB, "Moderata");
			assertEquals(ChatServer.BAN, a.await("arenaChatRestrictionMaskReceivedForPlayer")[0]);
			ca.getRestrictionsForRoomsGlobal();
			Map<?, ?> all = (Map<?, ?>) a.await("arenaChatRestrictionsReceivedForRoomsGlobal")[0];
			// The global restrictions map room names to lists of restricted players.
			assertEquals(List.of(auidB), names(all.get("Moderata")));
			cb.joinRoom("Moderata", false);
			// A banned player rejoining fails with 607.
			assertEquals(607, ((BDArenaError) b.await("arenaChatJoinRoomDidFailWithError")[1]).getCode());

			cb.setRestrictionForPlayer(ChatServer.BAN, auidA, "Moderata");
			// A non-administrator setting a restriction fails with 603.
			assertEquals(603, ((BDArenaError) b.await("arenaChatRestrictionMaskDidFailWithError")[3]).getCode());
		} finally {
			ChatServer.administrators.remove(auidA);
		}
	}

	@Test
	public void errorsReachTheListener() throws Exception {
		BDArenaChatConnector idle = new BDArenaChatConnector(RuntimeEnvironment.getApplication(),
				new Recorder().listener(BDArenaChatConnectorListener.class));
		// A connector that never connected returns -1 at once and sends nothing.
		assertEquals(-1, idle.getRoomsList());

		ca.getPlayersListForRoom("Nessuna");
		// An unknown room fails with 404.
		assertEquals(404, ((BDArenaError) a.await("arenaChatRequestDidFail")[0]).getCode());

		// While version "1.0" is refused by the proxy, a new connection fails with 508.
		ProxyServer.refusedAppVersions.add("1.0");
		try {
			Recorder refused = new Recorder();
			BDArenaChatConnector c = new BDArenaChatConnector(RuntimeEnvironment.getApplication(),
					refused.listener(BDArenaChatConnectorListener.class));
			c.setHost(ca.getHost());
			c.setPort(ca.getPort());
			c.connect();
			assertEquals(508, ((BDArenaError) refused.await("arenaChatConnectionFailedWithError")[0]).getCode());
		} finally {
			ProxyServer.refusedAppVersions.clear();
		}

		// an overloaded daemon on a port above 32767 that sends the client back to that same port
		try (ServerSocket daemon = TwoPlayers.daemonSaying(40030, "server overloaded, retry connecting on port:40030\n")) {
			Recorder overloaded = new Recorder();
			BDArenaChatConnector c = new BDArenaChatConnector(RuntimeEnvironment.getApplication(),
					overloaded.listener(BDArenaChatConnectorListener.class));
			c.setHost(ca.getHost());
			c.setPort(40030);
			c.connect();
			// A daemon that redirects the client back to its own port makes the connection fail
			// with 507.
			assertEquals(507, ((BDArenaError) overloaded.await("arenaChatConnectionFailedWithError")[0]).getCode());
		}
	}
}
