/*
 * Checks the three request hashes of BDHashing by building each one's params with a small
 * key-value helper and comparing results computed within a single wall-clock second. Each hash
 * must be the current Unix second, a colon, then 32 lowercase hex digits. The same params must
 * give the same hash, and a different auid must give a different one.
 */
package com.calrolin.bdarenaconnector.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The request hashes for report_achievement, post_score and reset password. */
public class BDHashingTest {

	/**
	 * Arguments alternate key then value, so an odd-length list throws
	 * ArrayIndexOutOfBoundsException on its last key, and each key must be a String.
	 */
	private static BDParams params(Object... keyValues) {
		BDParams p = new BDParams();
		for (int i = 0; i < keyValues.length; i += 2)
			p.put((String) keyValues[i], keyValues[i + 1]);
		return p;
	}

	/**
	 * Hashes come back in a fixed order: report achievement, post score, reset password. The auid
	 * is an int for the first and a string for the other two.
	 */
	private static String[] hashes(int auid) {
		return new String[] {
				BDHashing.hashForReportAchievement(params("auid", auid, "achievementId", 3, "percentComplete", 50f,
						"accessToken", "tok", "appKey", "key")),
				BDHashing.hashForPostScore(params("auid", "" + auid, "leaderboardId", "2", "score", "900",
						"accessToken", "tok", "appKey", "key")),
				BDHashing.hashForResetPassword(params("email", "a@b.it", "auid", "" + auid, "accessToken", "tok",
						"udid", "u-1")) };
	}

	@Test
	public void hashesAreTimestampedAndEqualForTheSameInputAndDifferForAnother() {
		String[] first, again, other;
		long second;
		// Repeats until the second read before hashing equals the second read after. All nine
		// hashes then share the timestamp the pattern expects, and a rollover can't make equal
		// inputs differ.
		do {
			second = System.currentTimeMillis() / 1000;
			first = hashes(42);
			again = hashes(42);
			other = hashes(43);
		} while (second != System.currentTimeMillis() / 1000);

		for (int i = 0; i < first.length; i++) {
			assertTrue(first[i].matches(second + ":[0-9a-f]{32}"));
			assertEquals(first[i], again[i]);
			assertNotEquals(first[i], other[i]);
		}
	}
}
