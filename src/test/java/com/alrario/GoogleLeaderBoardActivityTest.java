/*
 * Starts GoogleLeaderBoardActivity under Robolectric with intent extras and checks what it does on
 * launch. The HIGH_SCORE extra is submitted to the board named by LEADERBOARD_ID, a leaderboard
 * view for that board is started, and the activity finishes. Without HIGH_SCORE, no score is
 * recorded. GamesClient.getBestScore is read back to see what was submitted.
 */
package com.alrario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.db.DatabaseAccessor;
import com.google.android.gms.games.GamesClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleLeaderBoardActivityTest {

	@After
	public void tearDown() {
		DatabaseAccessor.closeDB();
	}

	private static GoogleLeaderBoardActivity start(Intent intent) {
		// setup() drives the whole launch (create, start and resume), so everything the activity
		// does when it opens has happened before the assertions run.
		return Robolectric.buildActivity(GoogleLeaderBoardActivity.class, intent).setup().get();
	}

	@Test
	public void submitsTheScoreShowsTheLeaderboardAndFinishes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleLeaderBoardActivity.class)
				.putExtra("HIGH_SCORE", 640).putExtra("LEADERBOARD_ID", "board_a");
		GoogleLeaderBoardActivity activity = start(intent);
		assertEquals(Integer.valueOf(640), GamesClient.getBestScore("board_a"));
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(GamesClient.ACTION_VIEW_LEADERBOARD, shown.getAction());
		assertEquals("board_a", shown.getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAScoreNothingIsSubmitted() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleLeaderBoardActivity.class)
				.putExtra("LEADERBOARD_ID", "board_b");
		GoogleLeaderBoardActivity activity = start(intent);
		// getBestScore gives null for a board that never got a score, which is how the test sees
		// that nothing was submitted.
		assertNull(GamesClient.getBestScore("board_b"));
		assertEquals("board_b", shadowOf(activity).getNextStartedActivity().getStringExtra(GamesClient.EXTRA_LEADERBOARD_ID));
	}
}
