/*
 * Exercises OISinstreamController's preroll flow against VAST documents served by VastServer.
 * setUp starts ArenaStandIn, hosts the controller in a RelativeLayout of a bare Activity and
 * records listener callbacks into events and the latest updateProgress values into progress. It
 * also turns off linear autostart, so a prepared ad waits for startLinearAd, and enables the
 * countdown. Each test adds preroll URLs, calls onBeforeContent, waits for the first callback and
 * then drives the added VideoView through its Robolectric shadow.
 */
package com.peltevel.android.controller;

import static com.calterio.MTKVastPlayerTest.tick;
import static com.calterio.MTKVastPlayerTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.peltevel.android.OIS;

import java.util.ArrayList;
import java.util.List;

import arena.ArenaStandIn;
import arena.VastServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class OISinstreamControllerTest {

	static final String BASE = "http://localhost:" + VastServer.PORT;

	private final List<String> events = new ArrayList<>();
	/**
	 * The latest duration and position passed to updateProgress; null until the first update.
	 */
	private int[] progress;
	private RelativeLayout holder;
	private OISinstreamController controller;

	@Before
	public void setUp() throws Exception {
		ArenaStandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		holder = new RelativeLayout(activity);
		controller = new OIS(activity).instreamController(holder);
		controller.setResponseListener(new OISinstreamController.ResponseListener() {
			public void didFailLoad() { events.add("didFailLoad"); }
			public void linearPreparedToPlay() { events.add("linearPreparedToPlay"); }
			public void proceedStart() { events.add("proceedStart"); }
			public boolean handleClickThru(String url) { return false; }
			public void proceedEnd() {}
			public void willShowAd() {}
			public void midrollIsActive(boolean active) {}
			public void pauseContent(boolean pause) {}
			// Keeps the requested size unchanged.
			public int[] updateDimensions(int w, int h) { return new int[] {w, h}; }
			public void updateProgress(int duration, int position, int buffer) { progress = new int[] {duration, position}; }
			public void showControls() {}
			public void hideControls() {}
		});
		// Without autostart, preparation only reports linearPreparedToPlay and adds no view, which
		// is why the holder is still empty before startLinearAd.
		controller.config().setLinearAutostart(false);
		controller.config().setCountdownEnabled(true);
	}

	@Test
	public void prerollIsPreparedPlaysOnStartAndSkipAllAdsProceeds() throws Exception {
		controller.config().addPreroll(BASE + "/vast/wrapper?x=1&rnd=[random]");
		controller.onBeforeContent();
		waitFor(() -> !events.isEmpty());
		assertEquals(List.of("linearPreparedToPlay"), events);
		assertEquals(0, holder.getChildCount());

		controller.startLinearAd();
		VideoView video = (VideoView) holder.getChildAt(0);
		ShadowVideoView shadow = shadowOf(video);
		// The wrapper must resolve to the media file /media/clip.mp4 on the same server.
		assertEquals(BASE + "/media/clip.mp4", shadow.getVideoURIString());
		shadow.setDuration(8000);
		shadow.getOnPreparedListener().onPrepared(null);
		video.seekTo(3000);
		tick();
		// After the tick, progress carries the duration set on the shadow and the position seeked
		// to.
		assertArrayEquals(new int[] {8000, 3000}, progress);

		controller.skipAllAds();
		// skipAllAds reports proceedStart right away and removes the video, while the close
		// tracker hit arrives over the network and has to be waited for.
		assertEquals(List.of("linearPreparedToPlay", "proceedStart"), events);
		assertEquals(0, holder.getChildCount());
		waitFor(() -> VastServer.trackerHits.contains("/track/close"));
	}

	@Test
	public void prerollReachedByARelativeRedirectPlaysForItsFractionalDuration() throws Exception {
		controller.config().addPreroll(BASE + "/vast/moved");
		controller.onBeforeContent();
		waitFor(() -> !events.isEmpty());
		assertEquals(List.of("linearPreparedToPlay"), events);

		controller.startLinearAd();
		VideoView video = (VideoView) holder.getChildAt(0);
		shadowOf(video).getOnPreparedListener().onPrepared(null); // the video tells no duration: the VAST's 00:00:08.000 counts
		tick();
		assertEquals(8000, progress[0]);
	}

	@Test
	public void vastWithoutAdOrWrapperWhoseAdTagFailsProceedsWithoutPreparing() throws Exception {
		controller.config().addPreroll(BASE + "/vast/wrapper?to=/vast/missing");
		controller.config().addPreroll(BASE + "/vast/empty");
		controller.onBeforeContent();
		waitFor(() -> !events.isEmpty());
		// Both prerolls fail, so only proceedStart is reported and linearPreparedToPlay never is.
		assertEquals(List.of("proceedStart"), events);
	}
}
