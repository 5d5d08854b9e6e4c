/*
 * Renders the console's widgets and list-row adapters under Robolectric with native graphics, and
 * checks real pixels and texts. Before each test, ArenaStandIn is started so localhost image URLs
 * are served, and a fresh FragmentActivity gets BDArenaUISettings initialised on it. Fetched
 * images load asynchronously, so awaitColor idles the main looper until an ImageView's centre
 * pixel equals ImageServer.colorOf for that path. Resource ids and drawables are looked up by name
 * through getIdentifier. draw() measures, lays out and paints a view into a bitmap, so colours can
 * be sampled at computed points.
 */
package com.calrolin.bdarenaconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.modules.achievements.BDAchievementsAdapter;
import com.calrolin.bdarenaconnector.modules.leaderboards.BDLeaderboardAdapter;
import com.calrolin.bdarenaconnector.modules.leaderboards.BDLeaderboardDetailItem;
import com.calrolin.bdarenaconnector.ui.BDCircleImageView;
import com.calrolin.bdarenaconnector.ui.BDRefreshableListView;
import com.calrolin.bdarenaconnector.ui.BDRingImageView;
import com.calrolin.bdarenaconnector.ui.images.ImageCache;
import com.calrolin.bdarenaconnector.ui.images.ImageFetcher;
import com.calrolin.bdarenaconnector.ui.images.ImageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import arena.ArenaStandIn;
import arena.ImageServer;

/** The console's widgets and row adapters, with images served by the stand-in. Drawn for real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ConsoleWidgetsTest {

	/**
	 * Base of the image URLs; ImageServer.colorOf gives the colour each path is served in.
	 */
	private static final String URL = "http://localhost:" + ImageServer.PORT;
	private FragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		ArenaStandIn.start();
		// setup() runs the activity through its lifecycle, so its support fragment manager can
		// host the image cache.
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Initialised before any widget is built; the ring assertion later reads its colour
		// resource from these settings.
		BDArenaUISettings.init(activity);
	}

	@Test
	public void leaderboardRowsShowRankNamePointsAndFetchedAvatar() {
		// Set up as BDArenaConsoleActivity does.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, "images");
		cacheParams.setMemCacheSizePercent(0.25f);
		ImageFetcher fetcher = new ImageFetcher(activity, 40);
		fetcher.addImageCache(activity.getSupportFragmentManager(), cacheParams);
		// Two rows: a served avatar, and an empty URL used to check that a recycled row falls back
		// to the placeholder.
		List<BDLeaderboardDetailItem> items = Arrays.asList(item("Anna", 1, URL + "/anna.png"), item("Bruno", 12, ""));
		BDLeaderboardAdapter adapter = new BDLeaderboardAdapter(activity, fetcher, items);
		ListView parent = new ListView(activity);

		// The rank shown comes from the list position plus one, not from points: position 0 shows
		// 1, position 1 shows 2.
		View row = adapter.getView(0, null, parent);
		assertEquals("1", text(row, "positionTextView"));
		assertEquals("Anna", text(row, "nameTextView"));
		// Singular for 1 ("1 point"), plural otherwise ("12 points" below).
		assertEquals("1 point", text(row, "pointsTextView"));
		ImageView avatar = (ImageView) row.findViewById(id("imageImageView"));
		// Placeholder colour is the centre pixel of the default profile drawable; the avatar shows
		// it until the fetch completes.
		int placeholder = colorOf(activity.getResources().getDrawable(drawable("bdarenaconnector_profile_image_default")));
		assertEquals(placeholder, centerColor(avatar));
		// The fetched bitmap replaces the placeholder some looper turns later.
		awaitColor(avatar, ImageServer.colorOf("/anna.png"));

		// The recycled row with an empty URL goes back to the placeholder.
		row = adapter.getView(1, row, parent);
		assertEquals("2", text(row, "positionTextView"));
		assertEquals("12 points", text(row, "pointsTextView"));
		// avatar still refers to the recycled row's ImageView, because the row was passed back as
		// convertView.
		assertEquals(placeholder, centerColor(avatar));
	}

	@Test
	public void achievementRowShowsPercentRingAndIcon() {
		BDArenaAchievementData achievement = new BDArenaAchievementData();
		achievement.setAchievementTitle("First word");
		achievement.setAchievementDescription("Find a word");
		// 40 % drives both the label and the ring's arc below.
		achievement.setPercentComplete(40f);
		BDAchievementsAdapter adapter = new BDAchievementsAdapter(activity, new ImageFetcher(activity, 60),
				new ArrayList<BDArenaAchievementData>(Arrays.asList(achievement)));

		View row = adapter.getView(0, null, new ListView(activity));
		assertEquals("First word", text(row, "nameTextView"));
		// The percent is shown as a whole number followed by a space and "%".
		assertEquals("40 %", text(row, "achievementPercTV"));
		// Width fixed at 480, height 0 so the row is measured at its own height.
		Bitmap drawn = draw(row, 480, 0);

		// The 60dp ring is red over the first 40% clockwise from the top and grey after it; the
		// icon covers its centre.
		View ring = row.findViewById(id("ringachievementIV"));
		int cx = ring.getWidth() / 2, cy = ring.getHeight() / 2;
		// Walks up to the row, adding each ancestor's left and top, so the ring's centre is in the
		// drawn bitmap's coordinates.
		for (View v = ring; v != row; v = (View) v.getParent()) {
			cx += v.getLeft();
			cy += v.getTop();
		}
		// A point in the 3dp band, at 45 degrees.
		int d = Math.round((ring.getWidth() / 2 - 1.5f) * 0.7071f);
		// Up-right lies 45° clockwise from the top, inside 40 % of 360° = 144°, so it has the ring
		// colour. Up-left lies at 315°, past the arc, so it is grey.
		assertNear(activity.getResources().getColor(BDArenaUISettings.getAchievementsPercentageRingColorResource()), drawn.getPixel(cx + d, cy - d));
		assertNear(Color.GRAY, drawn.getPixel(cx - d, cy - d));
		// The icon covers the centre exactly, with no dithering, hence assertEquals instead of
		// assertNear.
		assertEquals(colorOf(activity.getResources().getDrawable(drawable("bdarenaconnector_console_achievement_icon"))), drawn.getPixel(cx, cy));

		// A ring built in code draws as the inflated one: inside the band, its inner disc covers the arc.
		BDRingImageView built = new BDRingImageView(activity);
		built.setPerc(40f);
		// The point w/4 right of and above the centre is about 0.35 w from it, inside the band's
		// inner edge, so both views must paint their inner disc there.
		int w = ring.getWidth(), h = ring.getHeight(), in = w / 4;
		// Both views are drawn at the same size, so only the inflation path differs.
		assertEquals(draw(ring, w, h).getPixel(w / 2 + in, h / 2 - in), draw(built, w, h).getPixel(w / 2 + in, h / 2 - in));
	}

	@Test
	public void refreshableListRefreshesWhenPulledFarEnough() {
		BDRefreshableListView list = new BDRefreshableListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		final List<BDRefreshableListView> refreshed = new ArrayList<BDRefreshableListView>();
		list.setOnRefreshListener(new BDRefreshableListView.OnRefreshListener() {
			public void onRefresh(BDRefreshableListView listView) {
				refreshed.add(listView);
			}
		});
		// Lays the list out at 480×800 so the header has real bounds and padding.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View header = list.findViewById(id("refreshable_list_header"));
		// The header's visible height is the fixed layout height of its first child.
		int headerHeight = ((ViewGroup) header).getChildAt(0).getLayoutParams().height;
		// At rest the header is hidden by a top padding equal to minus its height.
		assertEquals(-headerHeight, header.getPaddingTop());

		// Pulling exactly one header height is not enough: nothing refreshes and the header
		// springs back.
		pull(list, headerHeight);
		assertTrue(refreshed.isEmpty());
		assertEquals(-headerHeight, header.getPaddingTop());

		// Three header heights triggers the listener once, with the list itself as argument.
		pull(list, 3 * headerHeight);
		assertEquals(Arrays.asList(list), refreshed);
		// While loading, the header is fully shown (padding 0) with the loading text.
		assertEquals(0, header.getPaddingTop());
		assertEquals("Loading…", text(header, "refreshable_list_text"));

		// Ending the refresh hides the header again and restores the pull prompt.
		list.completeRefreshing();
		assertEquals(-headerHeight, header.getPaddingTop());
		assertEquals("Pull to refresh…", text(header, "refreshable_list_text"));
	}

	@Test
	public void circleImageShowsBitmapDefaultAndUrlImageInsideItsRing() {
		// ImageManager is a singleton: it is created, given a memory cache of 0.15, and given a
		// loading image before the circle view uses it.
		ImageManager.createImageManager(activity);
		ImageManager.createMemoryCache(activity, activity.getSupportFragmentManager(), 0.15f);
		ImageManager.getInstance().setLoadingImage(drawable("bdarenaconnector_profile_image_default"));
		BDCircleImageView circle = new BDCircleImageView(activity);
		circle.setCircleColor(Color.RED);
		circle.setRingSize(3);
		ImageView photo = (ImageView) circle.findViewById(id("photoImageView"));

		// A non-square 200×150 green bitmap, fitted into 100×100, must still fill the circle's
		// centre.
		Bitmap picked = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.GREEN);
		circle.setImageFromPath(picked, 100, 100);
		Bitmap drawn = draw(circle, 100, 100);
		assertEquals(Color.GREEN, drawn.getPixel(50, 50));
		// Top and left edge points fall in the 3-wide red ring.
		assertEquals(Color.RED, drawn.getPixel(50, 1));
		assertEquals(Color.RED, drawn.getPixel(1, 50));
		// (2,2) is about 67.9 from the centre (50,50), beyond the 50 radius, so it stays
		// transparent.
		assertEquals(0, Color.alpha(drawn.getPixel(2, 2)));

		// A default image replaces the picked bitmap at the centre.
		circle.setDefaultImage(drawable("bdarenaconnector_console_achievement_icon"));
		assertEquals(colorOf(activity.getResources().getDrawable(drawable("bdarenaconnector_console_achievement_icon"))), draw(circle, 100, 100).getPixel(50, 50));

		circle.setImageUrl(URL + "/avatar.png", 100, 100);
		// The URL loads asynchronously into the inner photo view, so the test waits on that view
		// before drawing.
		awaitColor(photo, ImageServer.colorOf("/avatar.png"));
		assertEquals(ImageServer.colorOf("/avatar.png"), draw(circle, 100, 100).getPixel(50, 50));
		// (50,98) is on the bottom edge, inside the ring, so the ring still surrounds the loaded
		// image.
		assertEquals(Color.RED, draw(circle, 100, 100).getPixel(50, 98));
	}

	@Test
	public void leaderboardRowsSurviveSavedInstanceState() {
		Bundle outState = new Bundle();
		outState.putParcelableArrayList("data", new ArrayList<BDLeaderboardDetailItem>(Arrays.asList(item("Anna", 7, URL + "/anna.png"), item("Bruno", 0, ""))));
		// A round trip through a Parcel forces real marshalling; a Bundle kept in memory would
		// just hand back the same objects.
		Parcel parcel = Parcel.obtain();
		outState.writeToParcel(parcel, 0);
		// Rewinds so createFromParcel reads from the start.
		parcel.setDataPosition(0);
		Bundle savedInstanceState = Bundle.CREATOR.createFromParcel(parcel);
		// Without this class loader the custom Parcelable items could not be unmarshalled.
		savedInstanceState.setClassLoader(BDLeaderboardDetailItem.class.getClassLoader());

		List<BDLeaderboardDetailItem> data = savedInstanceState.getParcelableArrayList("data");
		assertEquals(2, data.size());
		assertEquals("Anna", data.get(0).getName());
		assertEquals(7, data.get(0).getPoints());
		assertEquals(URL + "/anna.png", data.get(0).getUrl());
		assertEquals("Bruno", data.get(1).getName());
		// An empty URL comes back as "", not null.
		assertEquals("", data.get(1).getUrl());
	}

	private static BDLeaderboardDetailItem item(String name, int points, String url) {
		BDLeaderboardDetailItem item = new BDLeaderboardDetailItem();
		item.setName(name);
		item.setPoints(points);
		item.setUrl(url);
		return item;
	}

	/**
	 * One down event at y = 10, four moves in quarter steps, then up at 10 + distance; for
	 * distance 100 the moves are at 35, 60, 85 and 110.
	 */
	private void pull(BDRefreshableListView list, int distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 4, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
	}

	private void awaitColor(ImageView view, int color) {
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s; the final assertEquals then reports both colours if the image
		// never arrived.
		while (centerColor(view) != color && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
		assertEquals(color, centerColor(view));
	}

	/** The ring is painted dithered, so its colours vary by a few levels. */
	private static void assertNear(int expected, int actual) {
		// Compares each of the four 8-bit channels (blue, green, red, alpha) and allows a
		// difference of up to 4 levels.
		for (int shift = 0; shift < 32; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 4);
		}
	}

	private static int centerColor(ImageView view) {
		return colorOf(view.getDrawable());
	}

	private static int colorOf(android.graphics.drawable.Drawable d) {
		// Expects a BitmapDrawable; samples the bitmap's centre pixel.
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Lays the view out at width x height (0: its own height) and draws it. */
	private static Bitmap draw(View view, int width, int height) {
		// Height 0 measures UNSPECIFIED, letting the view choose its height.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, height == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private String text(View root, String name) {
		return ((TextView) root.findViewById(id(name))).getText().toString();
	}

	private int id(String name) {
		// Looks the id up by name in the activity's package; an unknown name gives 0.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private int drawable(String name) {
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}
}
