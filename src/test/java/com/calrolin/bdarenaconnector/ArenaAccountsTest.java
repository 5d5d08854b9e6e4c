/*
 * Exercises the account jobs of BDArenaConnector under Robolectric: signing in as the device
 * player, registering, logging in and out, resetting and changing a password, fetching players by
 * auid, and auth with the gate stopped or with no device identifier. Calls turns each listener
 * callback into a short string. run clears that log, starts a job and returns its first n entries,
 * so each assertion compares the whole order of callbacks. Members are created directly in
 * Accounts, as if registered earlier, and System.nanoTime keeps their names unique so tests do not
 * collide.
 */
package com.calrolin.bdarenaconnector;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.utils.BDUniqueIdentifierUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import arena.Accounts;
import arena.ArenaStandIn;
import arena.RestServer;

/**
 * The account jobs of BDArenaConnector against the Arena stand-in, each result read from the
 * listener; every task is reported with its BDArenaConstants value, at its start and (for a
 * success) by getTaskInProgress while its callback runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaAccountsTest {

	/**
	 * Image bytes sent as the avatar on register and update; the registration test reads them back
	 * from the avatar URL and compares them byte for byte.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	/** Records each callback as "task N", "name@taskInProgress" (success) or "name code" (failure). */
	static class Calls extends BDArenaConnectorAdapter {
		final List<String> calls = new ArrayList<>();
		/**
		 * Set by signIn, or by the offline tests, before any job runs, because ok and the reset
		 * and players callbacks read getTaskInProgress from it.
		 */
		BDArenaConnector connector;
		BDArenaPlayerData player;
		List<BDArenaPlayerData> players;
		BDArenaError error;

		/** Runs a job and waits for the first n callbacks. */
		List<String> run(int n, Runnable job) throws InterruptedException {
			// Cleared before the job starts, so entries left by an earlier job do not count toward
			// n.
			calls.clear();
			job.run();
			try {
				ArenaTestSupport.await(() -> calls.size() >= n);
			} catch (AssertionError e) {
				// On timeout the assertion is rethrown with the callbacks seen so far, which shows
				// which step of the job never arrived.
				throw new AssertionError("callbacks so far: " + calls, e);
			}
			// Only the first n entries are copied, so callbacks still being appended do not change
			// what the test compares.
			return new ArrayList<>(calls.subList(0, n));
		}

		private void ok(String name, BDArenaPlayerData p) {
			player = p;
			// Recording getTaskInProgress inside the callback checks that the task is still set
			// while its success callback runs; for example "auth@1" after requestAuth, or
			// "offline@0" when the gate is down.
			calls.add(name + "@" + connector.getTaskInProgress());
		}

		private void failed(String name, BDArenaError e) {
			error = e;
			calls.add(name + " " + e.getCode());
		}

		@Override
		public void arenaConnectorDidStartTask(int task) {
			calls.add("task " + task);
		}

		@Override
		public void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData p, boolean alreadyMet, boolean offline) {
			// Online and offline auth both arrive here, and the offline flag picks the name that
			// is logged.
			ok(offline ? "offline" : "auth", p);
		}

		@Override
		public void arenaConnectorAuthFailedForLocalPlayerWithError(BDArenaError e) {
			failed("authFailed", e);
		}

		@Override
		public void arenaConnectorRegisterProfileSuccessForLocalPlayerWithData(BDArenaPlayerData p) {
			ok("register", p);
		}

		@Override
		public void arenaConnectorRegisterProfileFailedForLocalPlayerWithError(BDArenaError e) {
			failed("registerFailed", e);
		}

		@Override
		public void arenaConnectorUpdateProfileSuccessForLocalPlayerWithData(BDArenaPlayerData p) {
			ok("update", p);
		}

		@Override
		public void arenaConnectorUpdateProfileFailedForLocalPlayerWithError(BDArenaError e) {
			failed("updateFailed", e);
		}

		@Override
		public void arenaConnectorLoginSuccessForLocalPlayerWithData(BDArenaPlayerData p) {
			ok("login", p);
		}

		@Override
		public void arenaConnectorLoginFailedForLocalPlayerWithError(BDArenaError e) {
			failed("loginFailed", e);
		}

		@Override
		public void arenaConnectorLogoutSuccess() {
			calls.add("logout");
		}

		@Override
		public void arenaConnectorLogoutFailedForLocalPlayerWithError(BDArenaError e) {
			failed("logoutFailed", e);
		}

		@Override
		public void arenaConnectorResetPasswordSuccessForPlayerWithEmail(String email) {
			calls.add("reset " + email + "@" + connector.getTaskInProgress());
		}

		@Override
		public void arenaConnectorResetPasswordFailedForPlayerWithError(BDArenaError e) {
			failed("resetFailed", e);
		}

		@Override
		public void arenaConnectorGetPlayerDataSuccessfullyCompletedWithData(BDArenaPlayerData p) {
			ok("player", p);
		}

		@Override
		public void arenaConnectorGetPlayerDataFailedWithError(BDArenaError e) {
			failed("playerFailed", e);
		}

		@Override
		public void arenaConnectorGetPlayersDataSuccessfullyCompletedWithArray(List<BDArenaPlayerData> p) {
			players = p;
			calls.add("players@" + connector.getTaskInProgress());
		}
	}

	private final Calls calls = new Calls();

	/** A fresh SDK on the stand-in, its device player authenticated. */
	private BDArenaConnector signIn() throws Exception {
		calls.connector = ArenaTestSupport.start(RuntimeEnvironment.getApplication(), calls);
		// requestAuth must report task 1 and then auth while task 1 is still in progress, or the
		// sign in fails before the test proper starts.
		assertEquals(asList("task 1", "auth@1"), calls.run(2, calls.connector::requestAuth));
		return calls.connector;
	}

	/** A player registered earlier on another device: nickname N, email N@example.com, password "pw-N". */
	private static Accounts.Player member(String name) {
		// Holding the Accounts.class lock means two callers cannot create and fill players at the
		// same time.
		synchronized (Accounts.class) {
			Accounts.Player p = Accounts.newPlayer();
			// The email and password are derived from the nanoTime nickname, so all three are
			// unique per call.
			p.nickname = name + System.nanoTime();
			p.email = p.nickname + "@example.com";
			p.password = "pw-" + p.nickname;
			p.gender = "F";
			p.registered = true;
			return p;
		}
	}

	@Test
	public void registersTheDevicePlayerUnlessANameIsTakenOrMissing() throws Exception {
		final BDArenaConnector c = signIn();
		Accounts.Player other = member("taken");
		String nick = "Lucia" + System.nanoTime(), email = nick + "@example.com";

		// Three refusals in turn: a null email gives 400, another member's nickname 403, and that
		// member's email 404. None of them registers the device player.
		assertEquals(asList("task 3", "registerFailed 400"),
				calls.run(2, () -> c.registerLocalPlayerProfileWithEmail(null, nick, "secret", 1990, false, PNG)));
		assertEquals(asList("task 3", "registerFailed 403"),
				calls.run(2, () -> c.registerLocalPlayerProfileWithEmail(email, other.nickname, "secret", 1990, false, PNG)));
		assertEquals(asList("task 3", "registerFailed 404"),
				calls.run(2, () -> c.registerLocalPlayerProfileWithEmail(other.email, nick, "secret", 1990, false, PNG)));
		assertFalse(c.isLocalPlayerRegistered());

		// With a fresh nickname and email the registration succeeds, and the returned data must
		// match what was sent, with male false and registered true.
		assertEquals(asList("task 3", "register@3"),
				calls.run(2, () -> c.registerLocalPlayerProfileWithEmail(email, nick, "secret", 1990, false, PNG)));
		BDArenaPlayerData p = calls.player;
		assertEquals(asList(nick, email, 1990, false, true),
				asList(p.getNickname(), p.getEmail(), p.getDateOfBirth(), p.isMale(), p.isRegistered()));
		assertTrue(c.isLocalPlayerRegistered());
		assertEquals(p.getAuid(), c.getLocalPlayerData().getAuid());
		// The avatar URL the server returns must serve back exactly the bytes that were uploaded.
		try (InputStream in = new URL(p.getAvatarImageOriginal()).openStream()) {
			assertArrayEquals(PNG, in.readAllBytes());
		}
	}

	@Test
	public void logsInWithEmailAndPasswordAndLogsOutToTheDevicePlayer() throws Exception {
		final BDArenaConnector c = signIn();
		// Logging out while only the device player is signed in is refused with 411.
		assertEquals(asList("task 4", "logoutFailed 411"), calls.run(2, c::logout));
		Accounts.Player member = member("Marco");

		assertEquals(asList("task 5", "loginFailed 409"), calls.run(2, () -> c.loginWithEmail(member.email, "wrong")));
		// An unknown email gets the same 409 as a wrong password.
		assertEquals(asList("task 5", "loginFailed 409"),
				calls.run(2, () -> c.loginWithEmail("nobody" + member.email, member.password)));
		assertEquals(asList("task 5", "login@5"), calls.run(2, () -> c.loginWithEmail(member.email, member.password)));
		assertEquals(member.auid, calls.player.getAuid());
		assertEquals(member.nickname, calls.player.getNickname());
		assertTrue(c.isLocalPlayerRegistered());

		// A successful logout is followed by a new auth without any further call, so four
		// callbacks are awaited. Afterwards the player is authenticated but not registered, under
		// a different auid from the member.
		assertEquals(asList("task 4", "logout", "task 1", "auth@1"), calls.run(4, c::logout));
		assertTrue(c.isLocalPlayerAuthenticated());
		assertFalse(c.isLocalPlayerRegistered());
		assertNotEquals(member.auid, calls.player.getAuid());
	}

	@Test
	public void resetsThePasswordOfARegisteredEmailOnly() throws Exception {
		final BDArenaConnector c = signIn();
		final Accounts.Player member = member("Anna");
		final String oldPassword = member.password;

		assertEquals(asList("task 6", "reset " + member.email + "@6"), calls.run(2, () -> c.resetPassword(member.email)));
		// The stored password is read directly from the Accounts player to see that the server
		// changed it.
		assertNotEquals(oldPassword, member.password);
		assertEquals(asList("task 6", "resetFailed 401"), calls.run(2, () -> c.resetPassword("nobody" + member.email)));
		assertEquals("No player registered with this email", calls.error.getDescription());
	}

	@Test
	public void updatesTheProfileAndThePasswordGivenTheOldOne() throws Exception {
		final BDArenaConnector c = signIn();
		final Accounts.Player member = member("Sara");
		calls.run(2, () -> c.loginWithEmail(member.email, member.password));
		final String nick = "Sara" + System.nanoTime(), password = member.password;

		// With null for both the new and the old password, only the profile changes: nickname,
		// birth year, gender flag and avatar.
		assertEquals(asList("task 2", "update@2"),
				calls.run(2, () -> c.updateLocalPlayerProfileWithNickname(nick, null, null, 1985, true, PNG)));
		BDArenaPlayerData p = calls.player;
		assertEquals(asList(nick, 1985, true), asList(p.getNickname(), p.getDateOfBirth(), p.isMale()));
		assertTrue(p.getAvatarImageThumb().endsWith("_thumb.png"));
		assertEquals(nick, c.getLocalPlayerData().getNickname());

		// Changing the password without the old one gives 405, and with a wrong old one 406.
		assertEquals(asList("task 2", "updateFailed 405"),
				calls.run(2, () -> c.updateLocalPlayerProfileWithNickname(nick, "new-pw", null, 1985, true, null)));
		assertEquals(asList("task 2", "updateFailed 406"),
				calls.run(2, () -> c.updateLocalPlayerProfileWithNickname(nick, "new-pw", "wrong", 1985, true, null)));
		assertEquals(asList("task 2", "update@2"),
				calls.run(2, () -> c.updateLocalPlayerProfileWithNickname(nick, "new-pw", password, 1985, true, null)));
		// The old password no longer logs in and the new one does, so the change reached the
		// server.
		assertEquals(asList("task 5", "loginFailed 409"), calls.run(2, () -> c.loginWithEmail(member.email, password)));
		assertEquals(asList("task 5", "login@5"), calls.run(2, () -> c.loginWithEmail(member.email, "new-pw")));
	}

	@Test
	public void getsPlayersByAuid() throws Exception {
		final BDArenaConnector c = signIn();
		final Accounts.Player one = member("Uno"), two = member("Due");

		assertEquals(asList("task 7", "player@7"), calls.run(2, () -> c.getDataForPlayerWithAuid(one.auid)));
		assertEquals(one.nickname, calls.player.getNickname());
		assertEquals(asList("task 8", "players@8"), calls.run(2, () -> c.getDataForPlayersWithAuid(asList(one.auid, two.auid))));
		assertEquals(asList(one.nickname, two.nickname),
				asList(calls.players.get(0).getNickname(), calls.players.get(1).getNickname()));
		// A negative auid gives 401 through the failure callback for a single player.
		assertEquals(asList("task 7", "playerFailed 401"), calls.run(2, () -> c.getDataForPlayerWithAuid(-5)));
	}

	@Test
	public void anUnreachableGateFailsTheAuthAndGivesTheSavedPlayerOffline() throws Exception {
		final int auid = signIn().getLocalPlayerData().getAuid();
		// The gate stops after the first sign in, and finally restarts it on GateServer.PORT so
		// that later tests can reach it.
		ArenaStandIn.gate.stop();
		try {
			final BDArenaConnector c = calls.connector = ArenaTestSupport.start(RuntimeEnvironment.getApplication(), calls);
			// Three callbacks: task 1, the failure with -1009, then the saved player reported
			// offline, by which time getTaskInProgress is already 0.
			assertEquals(asList("task 1", "authFailed -1009", "offline@0"), calls.run(3, c::requestAuth));
			// The offline player is the one saved by the earlier sign in, as its auid shows.
			assertEquals(auid, calls.player.getAuid());
			assertTrue(c.isOffline());
			assertFalse(c.isLocalPlayerAuthenticated());
		} finally {
			ArenaStandIn.gate.start(arena.GateServer.PORT);
		}
	}

	@Test
	public void aDeviceIdentifierNotGivenFailsTheAuthAndAGivenOneComesOnTheMainThread() throws Exception {
		ArenaTestSupport.startStandIn();
		// generate_udid.php is routed to a script that answers null, and the previous script is
		// kept so finally can put it back.
		RestServer.Script udids = RestServer.route("generate_udid.php", (path, body) -> null);
		try {
			final BDArenaConnector c = calls.connector = ArenaTestSupport.start(RuntimeEnvironment.getApplication(), calls);
			// Without an identifier the auth fails with 500 before any task start is logged, so a
			// single callback is awaited.
			assertEquals(asList("authFailed 500"), calls.run(1, c::requestAuth));
		} finally {
			RestServer.route("generate_udid.php", udids);
		}

		final List<Boolean> onMainThread = new ArrayList<>();
		// With the route restored, the identifier helper is called directly, and onUDIDReceived
		// must run on the main looper.
		BDUniqueIdentifierUtils.getInstance().getBDUniqueIdentifier(new BDUniqueIdentifierUtils.UDIDGeneratorCallback() {
			@Override
			public void onUDIDReceived(String udid) {
				onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
			}

			@Override
			public void onError() {
			}
		});
		// The list is filled by the callback and polled here; exactly one entry, true, is
		// expected.
		ArenaTestSupport.await(() -> !onMainThread.isEmpty());
		assertEquals(asList(true), onMainThread);
	}
}
