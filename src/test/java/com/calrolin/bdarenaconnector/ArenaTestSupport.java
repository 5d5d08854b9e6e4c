package com.calrolin.bdarenaconnector;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.calrolin.bdarenaconnector.core.BDArenaConnectorCore;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorListener;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;

import arena.ArenaStandIn;

/**
 * Starts the Arena stand-in (once per JVM) and the SDK as the app starts it. The SDK keeps
 * itself in static singletons, which outlive a Robolectric test: start() forgets them first, as
 * a new start of the app would.
 */
public class ArenaTestSupport {

	public static final String APP_KEY = "parole-intrecciate-test";

	/** A fresh SDK on the stand-in, with the listener registered; auth not yet requested. */
	public static BDArenaConnector start(Context context, BDArenaConnectorListener listener) throws Exception {
		// Called on every start; ArenaStandIn.start() only starts once per JVM.
		startStandIn();
		// Runs after mInstance has been cleared, so a new SDK is built instead of one left over
		// from an earlier test.
		BDArenaConnector connector = BDArenaConnector.initializeWithAppKey(context, APP_KEY, true);
		connector.registerEventsObserver(listener);
		return connector;
	}

	/** The stand-in running and the SDK not yet initialized, as at the app's start. */
	public static void startStandIn() throws Exception {
		ArenaStandIn.start();
		// Set on every start, because Robolectric resets shadow state between tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both the connector and its core are cleared, so neither outlives the previous test.
		forget(BDArenaConnector.class);
		forget(BDArenaConnectorCore.class);
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Wall-clock deadline; the condition is checked again before each wait.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for the Arena SDK");
			// Callbacks posted to the main looper run only when it is idled here. The sleep gives
			// background threads time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Clears the private static field mInstance. Each class passed in must declare a field with
	 * exactly that name, or getDeclaredField throws NoSuchFieldException.
	 */
	private static void forget(Class<?> singleton) throws Exception {
		Field instance = singleton.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
