/*
 * Checks the static queries of DatabaseAccessor on the bundled word database. These cover pack
 * categories with their puzzle counts, a puzzle's word list, saved times and their reset, and the
 * play order from one puzzle to the next. closeDB runs after every test.
 */
package com.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.items.Category;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The bundled word list, opened by MyApplication as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessorTest {

	@After
	public void tearDown() {
		DatabaseAccessor.closeDB();
	}

	@Test
	public void packsListTheirCategoriesWithPuzzleCounts() {
		// getCategory takes a pack number. Only the first category of pack 2 is compared with each
		// category of pack 1.
		List<Category> first = DatabaseAccessor.getCategory(1);
		List<Category> second = DatabaseAccessor.getCategory(2);
		assertTrue(first.size() > 1 && second.size() > 1);
		for (Category c : first) {
			assertFalse(second.get(0).getCategory().equals(c.getCategory()));
			// A category's puzzle count must equal the number of rows getSubCategory returns for
			// it.
			assertEquals(DatabaseAccessor.getSubCategory(c.getCategory()).size(), c.getNumOfPuzzle());
		}
	}

	@Test
	public void puzzlesHaveAtMostEightWordsOfTheGrid() {
		// Element 0 of each getSubCategory row is the puzzle name that the other queries take.
		String puzzle = DatabaseAccessor.getSubCategory(DatabaseAccessor.getCategory(1).get(0).getCategory()).get(0)[0];
		String[] words = DatabaseAccessor.getWordList(puzzle);
		// The first puzzle of pack 1 has exactly eight words, each 1 to 9 capital letters.
		assertEquals(8, words.length);
		for (String w : words)
			assertTrue(w, w.matches("[A-Z]{1,9}"));
	}

	@Test
	public void timesAreSavedResetAndUnsolvedPuzzlesComeFirst() {
		String category = DatabaseAccessor.getCategory(1).get(0).getCategory();
		List<String[]> puzzles = DatabaseAccessor.getSubCategory(category);
		// A time of 0 means nothing has been saved yet.
		assertEquals(0, DatabaseAccessor.getMinTime(puzzles.get(0)[0]));
		// solve every puzzle but one: the random game is that one
		for (Category c : DatabaseAccessor.getCategory(-1))
			for (String[] p : DatabaseAccessor.getSubCategory(c.getCategory()))
				DatabaseAccessor.updateTime(p[0], 42);
		// getCategory(-1) is used to reach categories across packs, so after these loops only this
		// puzzle has time 0. getRandomGame must therefore return it as {category, puzzle}.
		DatabaseAccessor.updateTime(puzzles.get(1)[0], 0);
		assertArrayEquals(new String[] { category, puzzles.get(1)[0] }, DatabaseAccessor.getRandomGame());
		assertEquals(42, DatabaseAccessor.getMinTime(puzzles.get(0)[0]));
		// resetTime reports success and sets saved times back to 0.
		assertTrue(DatabaseAccessor.resetTime());
		assertEquals(0, DatabaseAccessor.getMinTime(puzzles.get(0)[0]));
		// a time added for a puzzle belongs to that puzzle
		DatabaseAccessor.updateTime(puzzles.get(0)[0], 50);
		// With 50 saved and 30 added, the minimum read back is 30.
		assertTrue(DatabaseAccessor.addTime(puzzles.get(0)[0], 30));
		assertEquals(30, DatabaseAccessor.getMinTime(puzzles.get(0)[0]));
	}

	@Test
	public void nextPuzzleFollowsPlayOrderAndTheLastGivesItself() {
		List<Category> categories = DatabaseAccessor.getCategory(1);
		String first = categories.get(0).getCategory();
		List<String[]> puzzles = DatabaseAccessor.getSubCategory(first);
		// getNextSubCategory returns {category, puzzle}; inside a category that is the next row.
		assertEquals(Arrays.asList(first, puzzles.get(1)[0]),
				Arrays.asList(DatabaseAccessor.getNextSubCategory(first, puzzles.get(0)[0])));
		// the last puzzle of a category leads to the first of the next category
		String second = categories.get(1).getCategory();
		assertEquals(Arrays.asList(second, DatabaseAccessor.getSubCategory(second).get(0)[0]),
				Arrays.asList(DatabaseAccessor.getNextSubCategory(first, puzzles.get(puzzles.size() - 1)[0])));
		List<Category> secondPack = DatabaseAccessor.getCategory(2);
		Category last = secondPack.get(secondPack.size() - 1);
		List<String[]> lastPuzzles = DatabaseAccessor.getSubCategory(last.getCategory());
		String lastPuzzle = lastPuzzles.get(lastPuzzles.size() - 1)[0];
		// The very last puzzle of pack 2 has no successor, so it returns itself.
		assertArrayEquals(new String[] { last.getCategory(), lastPuzzle },
				DatabaseAccessor.getNextSubCategory(last.getCategory(), lastPuzzle));
	}
}
