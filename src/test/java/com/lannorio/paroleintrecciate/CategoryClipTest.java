/*
 * Drives CategoryActivity's ad clip end to end against the local backend settings (GateServer) and
 * ad server (AdvDaemon), both keyed by APP_KEY. Each test first seeds the daily cap, skip delay
 * and clip through start(). start() then launches the activity and waits for the first clip
 * callback that Clips records as a string. play() checks that the clip is ready and shown, then
 * fakes an 8-second video at its 2-second mark. After that the tests skip, complete, resize or
 * fail the clip and check the recorded callback strings and the container's visibility. tearDown
 * closes the database and clears the app's backend settings so that no cap or delay carries into
 * the next test.
 */
package com.lannorio.paroleintrecciate;

import static com.calrolin.bdarenaconnector.ArenaTestSupport.await;
import static com.calterio.MTKVastPlayerTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrolin.bdarenaconnector.ArenaTestSupport;
import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.db.DatabaseAccessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import arena.AdvDaemon;
import arena.GateServer;

/** The app's ad clip: requested by CategoryActivity after login, played by WillShowClip, from the adv stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CategoryClipTest {

	/** Clip callbacks as "ready", "finish 1", "fail 801", ... */
	static class Clips extends BDArenaConnectorAdapter {
		/**
		 * A thread-safe list, so await's polling can read it while callbacks append; the order of
		 * entries is callback order, and tests read index 0 as the first answer.
		 */
		final List<String> events = new CopyOnWriteArrayList<>();
		public void arenaAdvConnectorClipReadyToPlay(RelativeLayout c) { events.add("ready"); }
		public void arenaAdvConnectorClipReadyToSkip(RelativeLayout c) { events.add("skip"); }
		/**
		 * The tests expect reason 2 after advSkipAdClipInView and reason 1 after the video's
		 * completion listener fires.
		 */
		public void arenaAdvConnectorClipDidFinishPlayback(RelativeLayout c, int reason) { events.add("finish " + reason); }
		/**
		 * The tests expect 801 when the server holds no clip, 802 when ads are disabled, and 804
		 * on a second request once a daily cap of 1 is used.
		 */
		public void arenaAdvConnectorClipDidFailToReceiveAd(RelativeLayout c, BDArenaError e) { events.add("fail " + e.getCode()); }
	}

	/** The app key CategoryActivity starts Arena with. */
	static final String APP_KEY = "YOUR_ARENA_APP_KEY";

	private final Clips clips = new Clips();
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<CategoryActivity> launcher;
	private CategoryActivity activity;
	private RelativeLayout container;

	@After
	public void tearDown() {
		DatabaseAccessor.closeDB();
		// Drops cap_daily and skip_daily for the app so each test seeds its own.
		GateServer.app(APP_KEY).clear();
	}

	/** Starts the launcher with the ad server's state for the app and the backend's cap and skip delay for its "daily" slot; waits for the clip's first answer. */
	private void start(AdvDaemon.App ads, int cap, int skipAfter) throws Exception {
		GateServer.app(APP_KEY).put("cap_daily", cap);
		GateServer.app(APP_KEY).put("skip_daily", skipAfter);
		// The servers must be up before the activity is created, because its login and clip
		// request start from the activity's lifecycle.
		ArenaTestSupport.startStandIn();
		launcher = Robolectric.buildActivity(CategoryActivity.class).create();
		BDArenaConnector.getInstance().registerEventsObserver(clips); // before the auth's answer can run
		activity = launcher.start().resume().visible().get();
		container = (RelativeLayout) activity.findViewById(R.id.clip_container);
		// Returns on the first callback of any kind, ready or failed, so callers decide from index
		// 0 which path was taken.
		await(() -> !clips.events.isEmpty());
	}

	private VideoView play() {
		// play() only fits tests whose clip was served; a failed request makes index 0 a "fail"
		// entry.
		assertEquals("ready", clips.events.get(0));
		assertTrue(CategoryActivity.WillShowClip());
		assertEquals(View.VISIBLE, container.getVisibility());
		VideoView video = (VideoView) container.getChildAt(0);
		// Duration 8000 ms and position 2000 ms are the figures the countdown assertions are
		// worked from; tick() then lets the countdown refresh.
		shadowOf(video).setDuration(8000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		video.seekTo(2000);
		tick();
		return video;
	}

	/** The container's first child of the type: the countdown is the first TextView, the skip button the Button. */
	private <T extends View> T child(Class<T> type) {
		// Walks children in order and returns the first match, or null if none, in which case
		// countdown() throws NullPointerException.
		for (int i = 0; i < container.getChildCount(); i++)
			if (type.isInstance(container.getChildAt(i)))
				return type.cast(container.getChildAt(i));
		return null;
	}

	private String countdown() {
		return child(TextView.class).getText().toString();
	}

	@Test
	public void internalClipPlaysWithCountdownIsSkippedAfterTheDelayThenTheDailyCapHolds() throws Exception {
		start(AdvDaemon.app(APP_KEY).clip("internal"), 1, 2);
		VideoView video = play();
		// From play(): 8000 − 2000 = 6000 ms left gives 6 seconds, and 2000 / 8000 gives 25%
		// played.
		assertEquals("La app riprenderà in 6 secondi (25% riprodotto)...", countdown());
		// With a skip delay of 2 and playback at 2 seconds, the skip callback is expected to have
		// fired already.
		assertTrue(clips.events.contains("skip"));
		assertEquals(2, BDArenaConnector.getInstance().getAdClipSkipDelayValue("daily"));
		// Measuring before layout is needed so the children get positions computed for exactly 320
		// by 240.
		container.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
		container.layout(0, 0, 320, 240); // a 320-pixel-wide screen: the countdown and the skip button both in sight
		View text = child(TextView.class), skip = child(Button.class);
		assertEquals(View.VISIBLE, skip.getVisibility());
		// on rows of their own, as the countdown's text can take the whole width
		assertTrue(text.getTop() >= skip.getBottom() || skip.getTop() >= text.getBottom());

		long now = SystemClock.uptimeMillis();
		// A lone ACTION_UP at (1,1) is the tap on the video that is expected to raise the click
		// dialog.
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Grazie per il click!", shadowOf(alert).getTitle().toString());
		assertEquals("Vuoi aprire il sito?", shadowOf(alert).getMessage().toString());
		// The negative button closes the dialog without opening the site, so the clip continues to
		// the manual skip.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		BDArenaConnector.getInstance().advSkipAdClipInView(container);
		await(() -> clips.events.contains("finish 2"));
		assertEquals(View.INVISIBLE, container.getVisibility());

		activity.GetClip();
		// With a daily cap of 1 already used by this clip, the second request is expected to fail
		// rather than play.
		await(() -> clips.events.contains("fail 804"));
	}

	@Test
	public void smartclipClipIsResizedAndPlaysToTheEnd() throws Exception {
		start(AdvDaemon.app(APP_KEY).clip("smartclip"), -1, -1);
		VideoView video = play();
		assertTrue(countdown().startsWith("La app riprenderà in 6 secondi"));

		// Laying the holder out at 300 by 240 must carry through to the video's layout params; the
		// explicit resize then overrides them with 200 by 150.
		container.layout(0, 0, 300, 240); // the holder changes size: the clip follows it
		assertEquals(300, video.getLayoutParams().width);
		assertEquals(240, video.getLayoutParams().height);
		BDArenaConnector.getInstance().advResizeAdClipInView(container, 200, 150);
		assertEquals(200, video.getLayoutParams().width);
		assertEquals(150, video.getLayoutParams().height);

		// Firing completion directly ends the clip as if played through, giving reason 1.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		await(() -> clips.events.contains("finish 1"));
		assertEquals(View.INVISIBLE, container.getVisibility());
	}

	@Test
	public void aClipPlayedFromAnotherScreenIsHiddenAndUsedUpAtItsEnd() throws Exception {
		start(AdvDaemon.app(APP_KEY).clip("smartclip"), -1, -1);
		// Pausing before play() makes the clip play and end while CategoryActivity is not in
		// front.
		launcher.pause(); // as when the congratulation screen plays it
		VideoView video = play();
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		await(() -> clips.events.contains("finish 1"));
		assertEquals(View.INVISIBLE, container.getVisibility());
		// The static flag being false afterwards means the used clip is no longer offered for
		// showing.
		assertFalse(CategoryActivity.canShowArena);
	}

	@Test
	public void noAdIs801AndAdvNotEnabled802() throws Exception {
		AdvDaemon.App ads = AdvDaemon.app(APP_KEY);
		// With the "clip" entry gone, the server has nothing to serve, so the first answer is a
		// failure, not "ready".
		ads.ads.remove("clip");
		start(ads, -1, -1);
		assertEquals("fail 801", clips.events.get(0));

		ads.enabled = false;
		activity.GetClip();
		await(() -> clips.events.contains("fail 802"));
		ads.enabled = true;
	}
}
