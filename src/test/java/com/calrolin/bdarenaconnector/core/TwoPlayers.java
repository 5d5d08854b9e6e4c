package com.calrolin.bdarenaconnector.core;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import com.calrolin.bdarenaconnector.ArenaTestSupport;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;

/** Signs devices in at the Arena stand-in through the SDK, one after the other, as two phones would. */
class TwoPlayers {

	/** A fresh SDK on the stand-in, its UDID known. */
	static void start() throws Exception {
		// A recording listener nobody reads, so the SDK has a listener to call.
		ArenaTestSupport.start(RuntimeEnvironment.getApplication(), new Recorder().listener(BDArenaConnectorListener.class));
		// signIn replaces the UDID, so this waits until the SDK has set one.
		ArenaTestSupport.await(() -> BDArenaConnectorCore.getInstance().getUDID() != null);
	}

	/** Authenticates the SDK as the device with this UDID; connectors connected later speak for its player. */
	static BDArenaPlayerData signIn(String udid) throws Exception {
		BDArenaConnectorCore core = BDArenaConnectorCore.getInstance();
		// Written by reflection: renaming the private field "udid" breaks this at run time.
		Field field = BDArenaConnectorCore.class.getDeclaredField("udid");
		field.setAccessible(true);
		field.set(core, udid);
		// The wait below needs a token different from this one, so the previous device's token
		// does not count.
		String before = core.isLocalPlayerAuthenticated() ? core.getAccessToken() : "";
		// requestAuth does nothing while an earlier auth loop is still ending, so it is asked again.
		// The gate hands the token on before the app data (the daemons' host and port).
		ArenaTestSupport.await(() -> {
			if (core.isLocalPlayerAuthenticated() && !core.getAccessToken().equals(before)
					&& !core.getChatConnector().getHost().isEmpty())
				return true;
			// Asked again on every poll until the condition holds.
			core.requestAuth();
			return false;
		});
		return core.getLocalPlayerData();
	}

	/** A daemon on this port of this machine that greets each connection with these words and hangs up. */
	static ServerSocket daemonSaying(int port, String greeting) throws IOException {
		// Bound on loopback only, with a backlog of 50.
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// The loop ends when the caller closes the server socket and accept throws.
			while (true)
				try (Socket s = server.accept()) {
					// The greeting is written, then the socket closes on leaving the try.
					s.getOutputStream().write(greeting.getBytes(StandardCharsets.US_ASCII));
				} catch (IOException e) {
					return;
				}
		});
		// A daemon thread, so a thread still blocked in accept does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return server;
	}
}
