/*
 * Walks a player through the game's screens under Robolectric: the launcher (CategoryActivity),
 * the category and puzzle lists, the grid, and the pause, settings, apps and congratulation
 * screens. The system starts no screens here. next() takes the intent the previous screen asked
 * for, checks its target class, builds that screen with setup() and idles the main looper;
 * goesHome() only checks the intent. Time passes only through playFor, which advances the paused
 * main looper's clock, so game timers move in exact seconds. solve() locates each listed word with
 * line() and drags from its first to its last cell. Arena callbacks go to one observer registered
 * in startArena, and tearDown resets the static canShowArena and closes the database.
 */
package com.lannorio.paroleintrecciate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.ArenaTestSupport;
import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.db.DatabaseAccessor;
import com.items.Category;
import com.utils.Constants;
import com.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The game's screens as a player moves through them from the launcher, with the Arena stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

	/** What the Arena SDK reports back: the leaderboard's answer to setScore (score -1 on failure), the clip request's. */
	static class Arena extends BDArenaConnectorAdapter {
		/**
		 * Null until the leaderboard answers either way; the congratulation test waits on it.
		 */
		volatile Integer board;
		/**
		 * Stays -1 when setScore fails, since the failure callback sets only board.
		 */
		volatile int score = -1;
		/**
		 * Set by either clip answer, ready or failed, so a wait on it does not depend on which one
		 * arrives.
		 */
		volatile boolean clipAnswered;

		@Override
		public void arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(int id, int score, int placement) {
			this.score = score;
			board = id;
		}

		@Override
		public void arenaLeaderboardsSetScoreToLeaderboardWithIdDidFailWithError(int id, BDArenaError error) {
			board = id;
		}

		@Override
		public void arenaAdvConnectorClipReadyToPlay(RelativeLayout view) {
			clipAnswered = true;
		}

		@Override
		public void arenaAdvConnectorClipDidFailToReceiveAd(RelativeLayout view, BDArenaError error) {
			clipAnswered = true;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final Arena arena = new Arena();
	private ActivityController<CategoryActivity> home;

	@Before
	public void startArena() throws Exception {
		ArenaTestSupport.start(app, arena);
	}

	@After
	public void tearDown() {
		// canShowArena is static, so a true value set by one test would otherwise carry into the
		// next.
		CategoryActivity.canShowArena = false;
		DatabaseAccessor.closeDB();
	}

	private CategoryActivity home() {
		home = Robolectric.buildActivity(CategoryActivity.class).setup();
		// Runs whatever setup posted to the main looper before the test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
		return home.get();
	}

	/** Starts the screen the given one has just asked for, as the system would. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the recorded intent, so each started screen can be taken
		// only once; with none recorded it returns null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building with the very intent keeps its extras, such as key_sub_category, for the new
		// screen.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static void goesHome(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
		// Masks the flags so CLEAR_TOP is required and any others are allowed.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	private static void playFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Builds the row fresh from the adapter rather than reading an on-screen child, so it
		// works for rows not laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(Activity home) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ((ListView) home.findViewById(R.id.listView)).getAdapter().getCount(); i++)
			names.add(text(row(home, i), R.id.nameView));
		return names;
	}

	private static List<String> names(List<Category> categories) {
		List<String> names = new ArrayList<String>();
		for (Category c : categories)
			names.add(c.getCategory());
		return names;
	}

	private static float rating(View row) {
		return ((RatingBar) row.findViewById(R.id.ratingBar)).getRating();
	}

	/** Home, the first category, its puzzle at the position: the grid. */
	private static ActivityController<WordSearchActivity> puzzle(CategoryActivity home, int position) {
		ListView categories = (ListView) home.findViewById(R.id.listView);
		// Position 0 and id 0 stand for the first category of the current tab.
		categories.performItemClick(row(home, 0), 0, 0);
		SubCategoryActivity sub = next(home, SubCategoryActivity.class).get();
		row(sub, position).performClick();
		return next(sub, WordSearchActivity.class);
	}

	private static String firstPuzzle(int position) {
		// The first category of tab 1; element [0] of the puzzle's row is the name that the
		// intents and the time table use as its key.
		return DatabaseAccessor.getSubCategory(DatabaseAccessor.getCategory(1).get(0).getCategory()).get(position)[0];
	}

	/** Drags along the words of the grid from the first index to the last one excluded, as a player finds them. */
	private static void solve(WordSearchActivity game, int from, int to) {
		GridView grid = (GridView) game.findViewById(R.id.grd_wordsearch);
		int n = Constants.dimension;
		for (String word : Arrays.copyOfRange(Constants.wordList, from, to)) {
			// Only the two end cells are touched, with MOVE jumping straight to the last one.
			int[] ends = line(grid, n, word);
			touch(grid, MotionEvent.ACTION_DOWN, ends[0]);
			touch(grid, MotionEvent.ACTION_MOVE, ends[1]);
			touch(grid, MotionEvent.ACTION_UP, ends[1]);
			// Idling after each word lets the game handle the selection before the next drag
			// begins.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** First and last cell of the word read along one line of the grid. */
	private static int[] line(GridView grid, int n, String word) {
		// Tries every cell as a start with all nine (dr, dc) pairs, including the zero step.
		for (int start = 0; start < n * n; start++)
			for (int dr = -1; dr <= 1; dr++)
				for (int dc = -1; dc <= 1; dc++) {
					int r = start / n, c = start % n, i = 0;
					// Stops at the grid's edge or at the first letter that differs; the adapter's
					// item is compared against a boxed Character.
					while (i < word.length() && r >= 0 && r < n && c >= 0 && c < n
							&& grid.getAdapter().getItem(r * n + c).equals(word.charAt(i))) {
						i++;
						r += dr;
						c += dc;
					}
					// After the loop r and c are one step past the last letter, so stepping back
					// once gives the end cell: with n = 9, start 10 (row 1, column 1), dc = 1 and
					// 3 letters, c ends at 4 and the end is 1·9 + 4 − 1 = 12.
					if (i == word.length())
						return new int[] { start, (r - dr) * n + c - dc };
				}
		// A word on no line fails the test, naming the word.
		throw new AssertionError(word);
	}

	private static void touch(GridView grid, int action, int cell) {
		// getChildAt counts only the views shown, so the first visible position is subtracted from
		// the adapter index.
		View v = grid.getChildAt(cell - grid.getFirstVisiblePosition());
		// Touches the centre of the cell's view.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
				v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f, 0));
	}

	@Test
	public void tabsListTheirPackAndStarsSumThePuzzlesRatings() {
		List<String[]> puzzles = DatabaseAccessor.getSubCategory(DatabaseAccessor.getCategory(1).get(0).getCategory());
		// Three puzzles of the first pack get times of 20, 95 and 95 seconds, so its stars are one
		// rating for 20 plus two for 95.
		DatabaseAccessor.updateTime(puzzles.get(0)[0], 20);
		DatabaseAccessor.updateTime(puzzles.get(1)[0], 95);
		DatabaseAccessor.updateTime(puzzles.get(2)[0], 95);
		CategoryActivity a = home();
		List<String> first = names(DatabaseAccessor.getCategory(1));
		assertEquals(first, names(a));
		a.findViewById(R.id.tab2).performClick();
		assertEquals(names(DatabaseAccessor.getCategory(2)), names(a));
		assertNotEquals(first, names(a));
		a.findViewById(R.id.tab1).performClick();
		assertEquals(first, names(a));
		float stars = Utils.getRating(a, 20) + 2 * Utils.getRating(a, 95);
		// The star text is the sum over the pack, then "/", then 5 stars per puzzle.
		assertEquals(stars + "/" + 5 * puzzles.size(), text(row(a, 0), R.id.starView));
		assertEquals(stars, DatabaseAccessor.getTotalScore(a), 0); // the leaderboard total too
		// The second pack has no times, so it reads "0.0/" out of its own puzzle count times 5.
		assertEquals("0.0/" + 5 * DatabaseAccessor.getCategory(1).get(1).getNumOfPuzzle(), text(row(a, 1), R.id.starView));
	}

	@Test
	public void solvedPuzzlesShowTheirBestTimeAndAHalfStarRating() {
		CategoryActivity a = home();
		((ListView) a.findViewById(R.id.listView)).performItemClick(row(a, 0), 0, 0);
		ActivityController<SubCategoryActivity> sub = next(a, SubCategoryActivity.class);
		assertEquals(DatabaseAccessor.getCategory(1).get(0).getCategory(), text(sub.get(), R.id.titleView));
		View unsolved = row(sub.get(), 0);
		assertEquals(firstPuzzle(0), text(unsolved, R.id.nameView));
		assertEquals(View.GONE, unsolved.findViewById(R.id.numberView).getVisibility());
		assertEquals(0f, rating(unsolved), 0);

		DatabaseAccessor.updateTime(firstPuzzle(0), 95);
		// Pausing and resuming makes the list reload the time just written.
		sub.pause().resume();
		View solved = row(sub.get(), 0);
		assertEquals(View.VISIBLE, solved.findViewById(R.id.numberView).getVisibility());
		// 95 seconds shows as minutes and seconds, 1:35, with 3.5 stars.
		assertEquals("1:35", text(solved, R.id.numberView));
		assertEquals(3.5f, rating(solved), 0);
	}

	@Test
	public void quickGameOpensAnUnsolvedPuzzleFirst() {
		// Every puzzle of each category returned for -1 gets 42 seconds; one is then set back to
		// 0, so it is the only unsolved puzzle that the quick game must pick.
		for (Category c : DatabaseAccessor.getCategory(-1))
			for (String[] p : DatabaseAccessor.getSubCategory(c.getCategory()))
				DatabaseAccessor.updateTime(p[0], 42);
		String category = DatabaseAccessor.getCategory(2).get(1).getCategory();
		String puzzle = DatabaseAccessor.getSubCategory(category).get(2)[0];
		DatabaseAccessor.updateTime(puzzle, 0);
		CategoryActivity a = home();
		a.findViewById(R.id.quickView).performClick();
		WordSearchActivity game = next(a, WordSearchActivity.class).get();
		assertEquals(category, game.getIntent().getStringExtra("key_category"));
		assertEquals(puzzle, game.getIntent().getStringExtra("key_sub_category"));
		assertEquals("0/" + Constants.wordList.length, text(game, R.id.foundView));
	}

	@Test
	public void pauseResumesTheTimerRestartsTheSamePuzzleAndLeadsToSettingsAndHome() {
		WordSearchActivity game = puzzle(home(), 0).get();
		// 95 seconds of looper time must read 1:35 on the timer.
		playFor(95);
		assertEquals("1:35", text(game, R.id.timerView));
		game.findViewById(R.id.pauseButton).performClick();
		PausedActivity paused = next(game, PausedActivity.class).get();
		assertEquals(firstPuzzle(0), text(paused, R.id.nameView));
		playFor(60);
		// Sixty seconds on the pause screen leave the timer unchanged.
		assertEquals("1:35", text(game, R.id.timerView));
		paused.findViewById(R.id.resumeLayout).performClick();
		assertTrue(paused.isFinishing());
		playFor(10);
		// After resuming, 10 more seconds make 95 + 10 = 105, shown as 1:45.
		assertEquals("1:45", text(game, R.id.timerView));

		game.findViewById(R.id.pauseButton).performClick();
		paused = next(game, PausedActivity.class).get();
		// Settings, lobby and restart are clicked on the same pause screen; next() and goesHome()
		// consume each intent in turn, so the restart's intent is the one read next.
		paused.findViewById(R.id.settingsLayout).performClick();
		next(paused, SettingsActivity.class);
		paused.findViewById(R.id.lobbyLayout).performClick();
		goesHome(paused);
		paused.findViewById(R.id.restartLayout).performClick();
		WordSearchActivity again = next(paused, WordSearchActivity.class).get();
		assertEquals(firstPuzzle(0), again.getIntent().getStringExtra("key_sub_category"));
		// The restarted game's timer begins again at 0:00 and counts on its own.
		assertEquals("0:00", text(again, R.id.timerView));
		playFor(3);
		assertEquals("0:03", text(again, R.id.timerView));
	}

	@Test
	public void congratulationShowsTheResultSendsTheTotalScoreAndLeadsOn() throws Exception {
		CategoryActivity a = home();
		// Waits for both the clip answer and login, so the score submission below has a player to
		// send for.
		ArenaTestSupport.await(() -> arena.clipAnswered && BDArenaConnector.getInstance().isLocalPlayerAuthenticated());
		WordSearchActivity game = puzzle(a, 0).get();
		playFor(95);
		solve(game, 0, Constants.wordList.length);
		// as CategoryActivity's listener marks the preloaded clip once it is ready
		CategoryActivity.canShowArena = true;
		CongratulationActivity done = next(game, CongratulationActivity.class).get();
		// The clip shows in the launcher's container once the congratulation screen opens with
		// canShowArena set.
		assertEquals(View.VISIBLE, a.findViewById(R.id.clip_container).getVisibility());
		assertEquals(firstPuzzle(0), text(done, R.id.subView));
		assertEquals(Utils.getRating(done, 95), ((RatingBar) done.findViewById(R.id.ratingBar)).getRating(), 0);
		// The points text is Utils.getPoints for 95 seconds followed by " Punti".
		assertEquals(Utils.getPoints(95) + " Punti", text(done, R.id.pointsView));
		assertEquals("1:35", text(done, R.id.timeView));
		ArenaTestSupport.await(() -> arena.board != null);
		assertEquals(100, (int) arena.board);
		// The submitted score is the total over all puzzles, not this game's points.
		assertEquals((int) DatabaseAccessor.getTotalScore(done), arena.score);

		done.findViewById(R.id.againLayout).performClick();
		// Read straight from the recorded intent, so the replay screen is not built.
		assertEquals(firstPuzzle(0), shadowOf(done).getNextStartedActivity().getStringExtra("key_sub_category"));
		done.findViewById(R.id.newLayout).performClick();
		WordSearchActivity following = next(done, WordSearchActivity.class).get();
		// "New" leads to the puzzle at the next position, 1.
		assertEquals(firstPuzzle(1), following.getIntent().getStringExtra("key_sub_category"));
		done.findViewById(R.id.closeView).performClick();
		goesHome(done);
		done.onBackPressed();
		goesHome(done);
		done.findViewById(R.id.main_screen).performClick();
		goesHome(done);
	}

	@Test
	public void aFinishedGameNoLongerReactsToTheNextOne() {
		ActivityController<WordSearchActivity> first = puzzle(home(), 0);
		playFor(20);
		solve(first.get(), 0, Constants.wordList.length);
		CongratulationActivity done = next(first.get(), CongratulationActivity.class).get();
		done.findViewById(R.id.newLayout).performClick();
		// Destroying the first game before the second starts means its grid should no longer react
		// to words.
		first.pause().stop().destroy(); // as the CLEAR_TOP of the new game closes the finished one
		WordSearchActivity second = next(done, WordSearchActivity.class).get();
		playFor(40);
		solve(second, 0, 1);
		// A single word found shows "1/" and the list length.
		assertEquals("1/" + Constants.wordList.length, text(second, R.id.foundView));
		solve(second, 1, Constants.wordList.length);
		List<String> congratulated = new ArrayList<String>();
		// Drains every intent started from the application and keeps those for
		// CongratulationActivity; the first game's was already consumed by next(), so only the
		// second game's should remain.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;)
			if (CongratulationActivity.class.getName().equals(started.getComponent().getClassName()))
				congratulated.add(started.getStringExtra("key_sub_category"));
		assertEquals(Arrays.asList(firstPuzzle(1)), congratulated);
		// Each game stored its own elapsed time: 20 seconds for the first puzzle, 40 for the
		// second.
		assertEquals(20, DatabaseAccessor.getMinTime(firstPuzzle(0)));
		assertEquals(40, DatabaseAccessor.getMinTime(firstPuzzle(1)));
	}

	@Test
	public void leavingTheAppsListRestartsTheGameTimerAndClosingTheGameStopsIt() {
		ActivityController<WordSearchActivity> screen = puzzle(home(), 0);
		WordSearchActivity game = screen.get();
		playFor(5);
		game.findViewById(R.id.worldView).performClick();
		AppsActivity apps = next(game, AppsActivity.class).get();
		playFor(30);
		// While the apps screen is in front, 30 seconds pass and the timer stays at 0:05.
		assertEquals("0:05", text(game, R.id.timerView));
		apps.findViewById(R.id.closeButton).performClick();
		playFor(2);
		// After closing it, 2 more seconds give 5 + 2 = 7, shown as 0:07.
		assertEquals("0:07", text(game, R.id.timerView));
		screen.pause().stop().destroy(); // back
		playFor(3);
		// Once the game screen is destroyed, its timer no longer advances.
		assertEquals("0:07", text(game, R.id.timerView));
	}

	@Test
	public void resetInSettingsLeavesEveryPuzzleUnsolved() {
		DatabaseAccessor.updateTime(firstPuzzle(0), 20);
		// One solved puzzle in the first pack of each tab, so the reset must clear both tabs.
		DatabaseAccessor.updateTime(DatabaseAccessor.getSubCategory(DatabaseAccessor.getCategory(2).get(0).getCategory()).get(0)[0], 50);
		CategoryActivity a = home();
		assertFalse(text(row(a, 0), R.id.starView).startsWith("0.0/"));
		a.findViewById(R.id.settingView).performClick();
		SettingsActivity settings = next(a, SettingsActivity.class).get();
		settings.findViewById(R.id.resetLayout).performClick();
		settings.findViewById(R.id.closeView).performClick();
		// Pausing and resuming the launcher makes it reload the cleared times.
		home.pause().resume();
		// Tab 2 comes first so the list ends on tab 1 for the puzzle-list check below.
		for (int tab : new int[] { R.id.tab2, R.id.tab1 }) {
			a.findViewById(tab).performClick();
			for (int i = 0; i < names(a).size(); i++)
				assertTrue(text(row(a, i), R.id.starView).startsWith("0.0/"));
		}
		((ListView) a.findViewById(R.id.listView)).performItemClick(row(a, 0), 0, 0);
		SubCategoryActivity sub = next(a, SubCategoryActivity.class).get();
		for (int i = 0; i < ((ListView) sub.findViewById(R.id.listView)).getAdapter().getCount(); i++) {
			assertEquals(View.GONE, row(sub, i).findViewById(R.id.numberView).getVisibility());
			assertEquals(0f, rating(row(sub, i)), 0);
		}
	}

	@Test
	public void ratingAndPointsGrowAsTheTimeFallsAndStayInBounds() {
		assertEquals(0f, Utils.getRating(app, 0), 0); // not solved
		// Starting bounds of 5 and MAX_VALUE let the first iteration pass the non-increasing
		// checks.
		float rating = 5;
		int points = Integer.MAX_VALUE;
		for (int seconds = 1; seconds <= 3600; seconds++) {
			float r = Utils.getRating(app, seconds);
			int p = Utils.getPoints(seconds);
			// Each rating must not exceed the previous one, must lie in 0.5 to 5, and must be a
			// multiple of 0.5 (twice the rating is a whole number).
			assertTrue(r <= rating && r >= 0.5f && r * 2 == Math.round(r * 2));
			assertTrue(p <= points && p > 0);
			rating = r;
			points = p;
		}
		assertEquals(5f, Utils.getRating(app, 1), 0);
		assertTrue(Utils.getRating(app, 60) > Utils.getRating(app, 300));
		assertTrue(Utils.getPoints(10) > Utils.getPoints(100));
	}
}
