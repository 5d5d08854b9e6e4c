/*
 * Starts the app the way a launcher would. It resolves this package's launcher activity from the
 * manifest and starts the Arena server through ArenaTestSupport. It then builds that activity
 * under Robolectric with native graphics, so the screen can be drawn into a bitmap. One test
 * checks the Arena login toast and the pack rows, then writes the screenshot and prints the
 * visible texts. The other follows a category to its puzzle list and a puzzle into the grid, whose
 * timer must advance.
 */
package com.lannorio.paroleintrecciate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.ArenaTestSupport;
import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.db.DatabaseAccessor;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as it starts: MyApplication, then the launcher activity of the manifest, with the Arena
 * stand-in running. Also the README's start command: it saves the first screen to
 * target/start-screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@After
	public void tearDown() {
		DatabaseAccessor.closeDB();
	}

	private static Activity launch() throws Exception {
		// Started before the activity is built, since the login checked below begins as the app
		// starts.
		ArenaTestSupport.startStandIn();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first matching activity is taken, and its class is loaded by name and must be an
		// Activity.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// The same MAIN/LAUNCHER intent is handed to the activity, as on a real launch.
		return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
	}

	/**
	 * Collects texts depth-first. A view that isn't VISIBLE is skipped together with its whole
	 * subtree, and empty TextViews are left out.
	 */
	private static void texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void launcherListsThePackAndAuthenticatesWithArena() throws Exception {
		Activity home = launch();
		// The welcome toast marks the end of login, so the test waits for it before reading its
		// custom view.
		ArenaTestSupport.await(() -> ShadowToast.getLatestToast() != null);
		assertTrue(BDArenaConnector.getInstance().isLocalPlayerAuthenticated());
		TextView welcome = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.welcomeTextView);
		assertTrue(welcome.getText().toString().startsWith("Benvenuto"));

		ListView list = (ListView) home.findViewById(R.id.listView);
		// getChildCount counts only laid-out rows, so this matches the pack-1 category count only
		// while every row fits on screen.
		assertEquals(DatabaseAccessor.getCategory(1).size(), list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Animali", ((TextView) row.findViewById(R.id.nameView)).getText().toString());
		// A category shows its puzzle count and its stars as earned over maximum, with none earned
		// yet.
		assertEquals("3 puzzles", ((TextView) row.findViewById(R.id.numberView)).getText().toString());
		assertEquals("0.0/15", ((TextView) row.findViewById(R.id.starView)).getText().toString());

		View root = home.getWindow().getDecorView();
		// Draws the whole decor view at its laid-out size; the native graphics mode gives it real
		// pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and its target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> shown = new ArrayList<String>();
		texts(root, shown);
		System.out.println("First screen (target/start-screen.png): " + shown);
	}

	@Test
	public void aCategoryOpensItsPuzzlesAndAPuzzleItsRunningGrid() throws Exception {
		Activity home = launch();
		ListView list = (ListView) home.findViewById(R.id.listView);
		// Position 1 is the second category, "Frutta". Robolectric only records the started
		// intent, so it is handed to SubCategoryActivity by hand.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity puzzles = Robolectric.buildActivity(SubCategoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Frutta", ((TextView) puzzles.findViewById(R.id.titleView)).getText().toString());
		ListView puzzleList = (ListView) puzzles.findViewById(R.id.listView);
		assertEquals(3, puzzleList.getChildCount());
		// The row view itself is clicked here, not the list item.
		puzzleList.getChildAt(0).performClick();

		Intent game = shadowOf(puzzles).getNextStartedActivity();
		assertEquals("Estate", game.getStringExtra("key_sub_category"));
		Activity grid = Robolectric.buildActivity(WordSearchActivity.class, game).setup().get();
		// Posted setup work runs before the found counter is read as "0/8".
		ShadowLooper.idleMainLooper();
		assertEquals("0/8", ((TextView) grid.findViewById(R.id.foundView)).getText().toString());
		TextView timer = (TextView) grid.findViewById(R.id.timerView);
		String before = timer.getText().toString();
		// Advancing the looper by 3 seconds runs the timer's delayed updates, so its text must
		// change.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertNotEquals(before, timer.getText().toString());
	}
}
