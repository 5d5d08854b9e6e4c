/*
 * Checks the device player's sign-in over two starts of the SDK in one JVM. The first start gets a
 * player never met before, online, authenticated but not registered, with an access token and a
 * welcome toast. The second start uses a new listener on a new SDK instance, because
 * ArenaTestSupport.start clears the singletons. It expects the same auid back, marked as already
 * met.
 */
package com.calrolin.bdarenaconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.lannorio.paroleintrecciate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The device player's auth through BDArenaConnector, against the Arena stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArenaStartTest {

	/**
	 * Listener that keeps the arguments of the last local-player auth callback. Player stays null
	 * until that callback runs, and the waits below poll for exactly that.
	 */
	static class Auth extends BDArenaConnectorAdapter {
		BDArenaPlayerData player;
		boolean alreadyMet, offline;

		@Override
		public void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData player, boolean alreadyMet, boolean offline) {
			this.alreadyMet = alreadyMet;
			this.offline = offline;
			this.player = player;
		}
	}

	@Test
	public void deviceIsMetOnFirstStartAndRecognisedOnTheNext() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final Auth first = new Auth();
		BDArenaConnector connector = ArenaTestSupport.start(app, first);
		connector.requestAuth();
		// The callback is asynchronous, so ArenaTestSupport.await idles the main looper until it
		// fires or 15 s pass.
		ArenaTestSupport.await(() -> first.player != null);
		assertFalse(first.alreadyMet);
		assertFalse(first.offline);
		assertTrue(connector.isLocalPlayerAuthenticated());
		assertFalse(connector.isLocalPlayerRegistered());
		assertNotNull(connector.getAccessToken());
		// The greeting is a toast with a custom view; its welcome text must end with the nickname
		// that was just received.
		TextView welcome = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.welcomeTextView);
		assertEquals("Benvenuto, " + first.player.getNickname(), welcome.getText().toString());

		final Auth second = new Auth();
		// A second initialisation on the same application object, as after a restart of the app.
		ArenaTestSupport.start(app, second).requestAuth();
		ArenaTestSupport.await(() -> second.player != null);
		assertTrue(second.alreadyMet);
		// Same auid on both starts: the second auth resolves to the account created by the first.
		assertEquals(first.player.getAuid(), second.player.getAuid());
	}
}
