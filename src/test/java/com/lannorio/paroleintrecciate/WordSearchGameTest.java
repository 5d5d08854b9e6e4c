/*
 * Opens WordSearchActivity on the first puzzle of the first pack and plays its grid by touch.
 * find() locates each listed word along one of eight straight directions and returns all of its
 * cells. drag() presses the first cell, moves over every cell and releases on the last, then idles
 * the main looper so the game handles the selection. The tests check that every word lies on a
 * line at both grid sizes, that finds are counted once and finish the game, and that non-words
 * count nothing.
 */
package com.lannorio.paroleintrecciate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.db.DatabaseAccessor;
import com.utils.Constants;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The word-search grid as WordSearchActivity hosts it, on a puzzle of the bundled word list. */
@RunWith(RobolectricTestRunner.class)
public class WordSearchGameTest {
	/**
	 * Row and column steps for the eight straight directions; no zero step is included.
	 */
	private static final int[][] DIRECTIONS = {{0,1},{1,0},{1,1},{-1,1},{0,-1},{-1,0},{-1,-1},{1,-1}};

	private WordSearchActivity activity;
	private GridView grid;
	private int n;

	@After
	public void tearDown() {
		DatabaseAccessor.closeDB();
	}

	private void startPuzzle() {
		String category = DatabaseAccessor.getCategory(1).get(0).getCategory();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WordSearchActivity.class)
				.putExtra("key_category", category)
				.putExtra("key_sub_category", DatabaseAccessor.getSubCategory(category).get(0)[0])
				.putExtra("key_color", "13afcf");
		activity = Robolectric.buildActivity(WordSearchActivity.class, intent).setup().get();
		// Runs what setup posted to the main looper before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		grid = (GridView) activity.findViewById(R.id.grd_wordsearch);
		n = Constants.dimension;
	}

	/** The cells of the word read in one straight line of the grid, or null. */
	private int[] find(String word) {
		for (int start = 0; start < n * n; start++) {
			for (int[] d : DIRECTIONS) {
				int[] cells = new int[word.length()];
				int r = start / n, c = start % n, i = 0;
				// A mismatch breaks out with i short of the word's length; leaving the grid also
				// stops the loop early.
				for (; i < word.length() && r >= 0 && r < n && c >= 0 && c < n; i++, r += d[0], c += d[1]) {
					// Both sides are compared as strings, so the adapter's item matches whatever
					// its type, as long as its text is the letter.
					if (!String.valueOf(grid.getAdapter().getItem(r * n + c)).equals(String.valueOf(word.charAt(i)))) break;
					cells[i] = r * n + c;
				}
				if (i == word.length()) return cells;
			}
		}
		return null;
	}

	private void touch(int action, int cell) {
		View v = grid.getChildAt(cell - grid.getFirstVisiblePosition());
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
				v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f, 0));
	}

	private void drag(int... cells) {
		touch(MotionEvent.ACTION_DOWN, cells[0]);
		// MOVE is sent for every cell of the path, the first one included, so the selection
		// follows the whole line.
		for (int cell : cells) touch(MotionEvent.ACTION_MOVE, cell);
		touch(MotionEvent.ACTION_UP, cells[cells.length - 1]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String found() {
		return ((TextView) activity.findViewById(R.id.foundView)).getText().toString();
	}

	private void assertEveryWordOnALine(int dimension) {
		startPuzzle();
		assertEquals(dimension, n);
		assertEquals(n * n, grid.getAdapter().getCount());
		assertTrue(Constants.wordList.length > 0);
		for (String word : Constants.wordList) assertNotNull(word, find(word));
		assertEquals("0/" + Constants.wordList.length, found());
	}

	@Test
	public void everyWordLiesOnOneLineOfTheNarrowGrid() {
		// With the default qualifiers the grid is expected to be 9 by 9.
		assertEveryWordOnALine(9);
	}

	@Test
	@Config(qualifiers = "w400dp")
	public void everyWordLiesOnOneLineOfTheWideGrid() {
		assertEveryWordOnALine(10);
	}

	@Test
	public void findingEveryWordCountsEachOnceAndCompletesTheGame() {
		startPuzzle();
		String[] words = Constants.wordList;
		GridView list = (GridView) activity.findViewById(R.id.grd_word_list);
		for (int k = 0; k < words.length; k++) {
			int[] cells = find(words[k]);
			drag(cells);
			assertEquals((k + 1) + "/" + words.length, found());
			assertEquals("TROVATO!", ((TextView) activity.findViewById(R.id.enteredEdit)).getText().toString());
			// Assumes the word list's children are in the same order as Constants.wordList.
			TextView row = (TextView) list.getChildAt(k).findViewById(R.id.lbl_word);
			assertEquals(Constants.selectedColor, row.getCurrentTextColor());
			View cell = grid.getChildAt(cells[0]).findViewById(R.id.lbl_char);
			assertEquals(Constants.selectedColor, ((ColorDrawable) cell.getBackground()).getColor());
			if (k == 0) {
				// Dragging the first word again must leave the count at 1.
				drag(cells);
				assertEquals("1/" + words.length, found());
			}
			// The completion key is stored only once the last word is found.
			assertEquals(k == words.length - 1, PreferenceManager
					.getDefaultSharedPreferences(activity).contains("key_game_completed"));
		}
		assertEquals(CongratulationActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void selectionsThatAreNoListedWordFindNothing() {
		startPuzzle();
		String word = Constants.wordList[0];
		int[] cells = find(word);
		// a line that stops one letter short
		if (!Arrays.asList(Constants.wordList).contains(word.substring(0, word.length() - 1))) {
			drag(Arrays.copyOf(cells, cells.length - 1));
			assertEquals("0/" + Constants.wordList.length, found());
		}
		// along the word, then off every line through its first letter
		int r = cells[0] / n, c = cells[0] % n;
		// One row and two columns away from the first letter, a cell on no straight line through
		// it: for a first letter at (3, 3) with n = 9, this is 4·9 + 5 = 41.
		int offLine = (r + 1 < n ? r + 1 : r - 1) * n + (c + 2 < n ? c + 2 : c - 2);
		int[] path = Arrays.copyOf(cells, cells.length + 1);
		path[cells.length] = offLine;
		// A real word extended by one off-line cell must count nothing.
		drag(path);
		assertEquals("0/" + Constants.wordList.length, found());
	}
}
