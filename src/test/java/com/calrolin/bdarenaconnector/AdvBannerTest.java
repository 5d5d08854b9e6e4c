/*
 * Drives the ad banners of BDArenaConnector end to end under Robolectric. Each test stores HTML
 * banners per format in the AdvDaemon app for APP_KEY, logs in, requests banners and waits on the
 * Banners listener until the holder is reported. The banner HTML is then read back from the
 * WebView that is the first child of each holder. Because requests complete off the test thread,
 * every check polls through await. tearDown clears the GateServer settings of the app, such as the
 * cap set by the first test.
 */
package com.calrolin.bdarenaconnector;

import static com.calrolin.bdarenaconnector.ArenaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.modules.adv.BDArenaAdvActivity;
import com.lannorio.paroleintrecciate.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import arena.AdvDaemon;
import arena.GateServer;

/** Banners of the adv daemon stand-in through BDArenaConnector: every format, rotation, the caller's own layout, the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class AdvBannerTest {

	/**
	 * Copy-on-write lists let the test thread poll while callbacks are added from other threads.
	 * Fullscreen successes share received with ordinary banners, but fullscreen failures go to a
	 * list of their own.
	 */
	static class Banners extends BDArenaConnectorAdapter {
		final List<LinearLayout> received = new CopyOnWriteArrayList<>();
		final List<Integer> failed = new CopyOnWriteArrayList<>(), fullscreenFailed = new CopyOnWriteArrayList<>();
		final List<WebView> landing = new CopyOnWriteArrayList<>();
		public void arenaAdvConnectorDidReceiveAdForBannerView(LinearLayout v) { received.add(v); }
		public void arenaAdvConnectorDidReceiveAdForFullscreenBannerView(LinearLayout v) { received.add(v); }
		public void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(LinearLayout v, BDArenaError e) { failed.add(e.getCode()); }
		public void arenaAdvConnectorDidFailToReceiveAdForFullscreenBannerViewWithError(LinearLayout v, BDArenaError e) { fullscreenFailed.add(e.getCode()); }
		public void arenaAdvConnectorWillPresentLandingScreen(WebView w) { landing.add(w); }
	}

	private final Banners banners = new Banners();
	private final AdvDaemon.App ads = AdvDaemon.app(ArenaTestSupport.APP_KEY);

	private static String html(String name) {
		// Each banner's HTML carries its own name, so a holder that shows the wrong format fails
		// the contains check.
		return "<a href=\"http://localhost:8081/landing?ad=" + name + "\">" + name + "</a>";
	}

	/** Lets the banner's web view finish its pages, as a real one does. */
	private static WebView webView(LinearLayout holder) {
		// The cast needs a WebView already in the holder, so custom layouts are passed here only
		// after advRequestBannerInViewWithFormat.
		WebView web = (WebView) holder.getChildAt(0);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		return web;
	}

	/** Waits until the holder's banner is shown and returns the HTML loaded into it. */
	private String shown(LinearLayout holder) throws Exception {
		await(() -> banners.received.contains(holder));
		// Callers check this with contains, not equals, so only the banner's own markup has to
		// appear in the loaded data.
		return shadowOf((WebView) holder.getChildAt(0)).getLastLoadDataWithBaseURL().data;
	}

	private BDArenaConnector login(Activity activity) throws Exception {
		BDArenaConnector connector = ArenaTestSupport.start(activity, banners);
		connector.requestAuth();
		await(connector::isLocalPlayerAuthenticated);
		return connector;
	}

	@After
	public void tearDown() {
		GateServer.app(ArenaTestSupport.APP_KEY).clear();
	}

	@Test
	public void everyFormatAndBothFullscreensShowTheirBannerTheCapHoldsAndALinkOpensTheLandingScreen() throws Exception {
		// Formats 1 to 4 are ordinary banners; 5 and 6 are what the smartphone and tablet
		// fullscreen requests are expected to show.
		for (int format = 1; format <= 6; format++)
			ads.banner(format, html("f" + format));
		// With a cap of 1, the first smartphone fullscreen request below succeeds and the second
		// is expected to fail.
		GateServer.app(ArenaTestSupport.APP_KEY).put("cap_DEFAULT_BANNER_FULLSCREEN_SMARTPHONE", 1);
		Activity activity = Robolectric.setupActivity(Activity.class);
		BDArenaConnector connector = login(activity);

		for (int format = 1; format <= 4; format++) {
			LinearLayout holder = connector.advGetBannerViewForAdFormat(format);
			webView(holder);
			connector.advRequestBannerWithFormat(format);
			assertTrue(shown(holder).contains(html("f" + format)));
		}
		LinearLayout phone = connector.advGetFullscreenSmartphoneBannerView(), tablet = connector.advGetFullscreenTabletBannerView();
		webView(phone);
		connector.advRequestSmartphoneFullscreenBanner();
		assertTrue(shown(phone).contains(html("f5")));
		connector.advRequestSmartphoneFullscreenBanner();
		// The second phone request must fail with 804 through the fullscreen failure callback, and
		// the next line checks that no ordinary banner failure came with it.
		await(() -> banners.fullscreenFailed.contains(804));
		assertTrue(banners.failed.isEmpty());
		webView(tablet);
		connector.advRequestTabletFullscreenBanner();
		assertTrue(shown(tablet).contains(html("f6")));

		WebView web = (WebView) phone.getChildAt(0);
		String url = "http://localhost:8081/landing?ad=f5";
		// Follows the banner's link as its WebViewClient would; the listener hears of the landing
		// screen, and a start of BDArenaAdvActivity is recorded on the test's activity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		await(() -> banners.landing.contains(web));
		Intent landing = shadowOf(activity).getNextStartedActivity();
		assertEquals(BDArenaAdvActivity.class.getName(), landing.getComponent().getClassName());
		// Robolectric does not launch the started activity, so the recorded intent is built here;
		// the landing screen must load the same URL in its webview.
		Activity screen = Robolectric.buildActivity(BDArenaAdvActivity.class, landing).setup().get();
		assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void bannersRequestedAtOnceEachShowTheirOwnFormat() throws Exception {
		for (int format = 1; format <= 4; format++)
			ads.banner(format, html("f" + format));
		Activity activity = Robolectric.setupActivity(Activity.class);
		BDArenaConnector connector = login(activity);

		for (int format = 1; format <= 4; format++)
			webView(connector.advGetBannerViewForAdFormat(format));
		for (int format = 1; format <= 4; format++)
			connector.advRequestBannerWithFormat(format); // each on a thread of its own
		// Two layouts the caller owns are requested back to back with different formats, and each
		// must end up with its own format.
		LinearLayout first = new LinearLayout(activity), second = new LinearLayout(activity);
		connector.advRequestBannerInViewWithFormat(first, 1);
		connector.advRequestBannerInViewWithFormat(second, 2);
		webView(first);
		webView(second);

		for (int format = 1; format <= 4; format++)
			assertTrue(shown(connector.advGetBannerViewForAdFormat(format)).contains(html("f" + format)));
		assertTrue(shown(first).contains(html("f1")));
		assertTrue(shown(second).contains(html("f2")));
		assertTrue(banners.failed.isEmpty());
	}

	@Test
	public void rotationStartsAndStopsAndACustomBannerFillsTheCallersLayout() throws Exception {
		ads.banner(1, html("rotated")).banner(2, html("custom"));
		Activity activity = Robolectric.setupActivity(Activity.class);
		BDArenaConnector connector = login(activity);

		LinearLayout holder = connector.advGetBannerViewForAdFormat(1);
		webView(holder);
		connector.advEnableRotationForBannerFormat(1);
		connector.advBannerStartRotation();
		assertTrue(connector.advIsBannerRotationActive());
		assertTrue(shown(holder).contains(html("rotated")));
		connector.advRequestBannerWithFormat(1);
		await(() -> banners.failed.contains(800)); // a single request while its format rotates
		// Once rotation is stopped, format 2 is requested into a layout the test creates itself,
		// and the custom HTML must appear there.
		connector.advBannerStopRotation();
		assertFalse(connector.advIsBannerRotationActive());

		LinearLayout mine = new LinearLayout(activity);
		connector.advRequestBannerInViewWithFormat(mine, 2);
		webView(mine);
		assertTrue(shown(mine).contains(html("custom")));
	}
}
