/*
 * Drives MTKVastPlayer under Robolectric against the local VAST server in arena.VastServer. Each
 * listener callback is recorded as a word in events, and the latest playback time goes into
 * lastTime. A test loads a VAST URL, waits for "ready" and shows the player. It then fakes the
 * video's prepare, seek and completion through ShadowVideoView. Finally it checks the views the
 * player put in the container, the callbacks, and the tracker paths the server received.
 */
package com.calterio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calterio.config.VastPlayerConfiguration;
import com.calterio.exceptions.MTKError;
import com.calrolin.bdarenaconnector.modules.adv.BDArenaAdvActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import arena.ArenaStandIn;
import arena.VastServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MTKVastPlayerTest {

	static final String BASE = "http://localhost:" + VastServer.PORT;

	/** Runs the main looper until the condition holds (the downloads run on real threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// After ten seconds the assertion fails instead of letting the test hang.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Callbacks posted from download threads to the main looper run only when it is idled;
			// without this the condition could never become true.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public static void tick() {
		// Runs every main-thread task due within the next 260 ms of the paused clock, including
		// the playback-time report the tests read afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
	}

	private final List<String> events = new ArrayList<>();
	/**
	 * Holds time, duration and quartile, in that order; null until the first update.
	 */
	private double[] lastTime;
	private Activity activity;
	private RelativeLayout container;
	private VastPlayerConfiguration config;

	private final MTKVastPlayerListener listener = new MTKVastPlayerListener() {
		public void onPlayerReady() { events.add("ready"); }
		public void onPlayerDidFinishPlayback() { events.add("finish"); }
		public void onPlayerDidSkip() { events.add("skip"); }
		// The quartile is stored as a double so one array can be checked with assertArrayEquals.
		public void onPlayerUpdatePlaybackTime(double t, double d, int q) { lastTime = new double[] {t, d, q}; }
		public void onPlayerError(MTKError error) { events.add("error"); }
		public void onPlayerPassback() { events.add("passback"); }
		public void onPresentingLandingScreen() { events.add("landing"); }
	};

	@Before
	public void setUp() throws Exception {
		ArenaStandIn.start();
		// trackerHits is static, so earlier hits could otherwise satisfy the containsAll check
		// below.
		VastServer.trackerHits.clear(); // other tests play clips on the same stand-in
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new RelativeLayout(activity);
		config = new VastPlayerConfiguration();
	}

	/** Loads through the wrapper, then shows the player once prepared; returns its video view. */
	private MTKVastPlayer loadAndShow(String path) throws Exception {
		MTKVastPlayer player = new MTKVastPlayer(activity, BASE + path, config, container, listener);
		player.loadPlayer();
		waitFor(() -> !events.isEmpty());
		// Removing "ready" leaves events empty, so each test compares only its own later
		// callbacks.
		assertEquals("ready", events.remove(0));
		player.showPlayer();
		// Child 0 of the container is the video view. The tests below read child 1 as the overlay
		// title and child 2 as the skip button.
		VideoView video = (VideoView) container.getChildAt(0);
		ShadowVideoView shadow = shadowOf(video);
		assertTrue(new File(shadow.getVideoPath()).length() > 0); // the media file, cached on disk
		// An 8000 ms duration fixes the numbers below: seeking to 4000 means 50% played and 4 s
		// remaining.
		shadow.setDuration(8000);
		// The shadow never prepares on its own; invoking its listener is what starts playback.
		shadow.getOnPreparedListener().onPrepared(null);
		return player;
	}

	@Test
	public void wrapperIsFollowedAndClipPlaysToTheEndReportingMilliseconds() throws Exception {
		// Placeholders are filled from the time: 4000 of 8000 ms gives "4 s, 50%".
		config.setOverlayTitle("[remaining] s, [percent]%");
		loadAndShow("/vast/wrapper");
		VideoView video = (VideoView) container.getChildAt(0);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		video.seekTo(4000);
		tick();
		// Times stay in milliseconds, and the midpoint is reported as quartile 2.
		assertArrayEquals(new double[] {4000, 8000, 2}, lastTime, 0);
		assertEquals("4 s, 50%", ((TextView) container.getChildAt(1)).getText().toString());

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(List.of("finish"), events);
		// Finishing removes every view the player added.
		assertEquals(0, container.getChildCount());
		// The complete tracker is sent off the main thread, so the test waits for it before
		// checking the wrapper and inline impressions and the midpoint.
		waitFor(() -> VastServer.trackerHits.contains("/track/complete"));
		assertTrue(VastServer.trackerHits.containsAll(List.of("/track/wrapper-impression", "/track/impression", "/track/midpoint")));
	}

	@Test
	public void nothingToPlayIsAPassbackAndAFailedDownloadAnError() throws Exception {
		// An empty VAST gives passback, a missing one gives error. The second load starts only
		// after the first callback, which fixes the order.
		new MTKVastPlayer(activity, BASE + "/vast/empty", config, container, listener).loadPlayer();
		waitFor(() -> !events.isEmpty());
		new MTKVastPlayer(activity, BASE + "/vast/missing", config, container, listener).loadPlayer();
		waitFor(() -> events.size() == 2);
		assertEquals(List.of("passback", "error"), events);
	}

	@Test
	public void skipButtonShowsAfterItsDelayAndStopPlayerEndsAsSkipped() throws Exception {
		// The delay is in seconds: at 1000 ms the skip view is still GONE, and at 2000 ms it
		// becomes VISIBLE.
		config.setSkipButtonDelay(2);
		MTKVastPlayer player = loadAndShow("/vast/inline");
		VideoView video = (VideoView) container.getChildAt(0);
		View skip = container.getChildAt(2);
		video.seekTo(1000);
		tick();
		assertEquals(View.GONE, skip.getVisibility());
		video.seekTo(2000);
		tick();
		assertEquals(View.VISIBLE, skip.getVisibility());

		// Stopping reports skip, not finish, and also empties the container.
		player.stopPlayer();
		assertEquals(List.of("skip"), events);
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void clickAlertOpensTheLandingScreen() throws Exception {
		loadAndShow("/vast/inline");
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP on the video view is what opens the confirmation dialog.
		container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to navigate to the website?", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button's work is posted to the main looper, so it is idled before events are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("landing"), events);
		assertEquals(0, container.getChildCount());
		// Choosing the landing screen opens BDArenaAdvActivity with the click-through URL in its
		// "url" extra.
		android.content.Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BDArenaAdvActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(BASE + "/landing", started.getStringExtra("url"));
	}
}
