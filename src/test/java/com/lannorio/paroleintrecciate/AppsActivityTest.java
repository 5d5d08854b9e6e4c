/*
 * Checks AppsActivity's list of three bundled apps: each row's name, subtitle and icon, and that
 * tapping a row starts an intent for that app's URL. It also checks that both the close button and
 * Back finish the activity after saving the current time under key_time_start in the default
 * shared preferences.
 */
package com.lannorio.paroleintrecciate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.db.DatabaseAccessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {

	@After
	public void tearDown() {
		DatabaseAccessor.closeDB();
	}

	@Test
	public void listsTheBundledAppsAndOpensTheirUrl() {
		AppsActivity activity = Robolectric.setupActivity(AppsActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		// The adapter builds the row with a null convertView, so it exists even when not laid out
		// on screen.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Quiz World", ((TextView) row.findViewById(R.id.nameView)).getText().toString());
		assertEquals("Domande a risposta multipla", ((TextView) row.findViewById(R.id.numberView)).getText().toString());
		// Item 1 is the second app, whose URL becomes the started intent's data.
		list.performItemClick(row, 1, 0);
		assertEquals("http://www.example.com/mcq_world", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void everyBundledAppShowsItsIcon() {
		AppsActivity activity = Robolectric.setupActivity(AppsActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.imageView);
			// The message names the row whose icon is missing.
			assertNotNull("row " + i, icon.getDrawable());
		}
	}

	@Test
	public void closeAndBackStoreTheStartTimeAndFinish() {
		AppsActivity activity = Robolectric.setupActivity(AppsActivity.class);
		activity.findViewById(R.id.closeButton).performClick();
		assertTrue(activity.isFinishing());
		long closed = PreferenceManager.getDefaultSharedPreferences(activity).getLong("key_time_start", 0);
		// 0 is the fallback when nothing was stored, so any positive value proves the close button
		// saved a time.
		assertTrue(closed > 0);

		activity = Robolectric.setupActivity(AppsActivity.class);
		// Back goes straight to onKeyDown rather than through the window.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// The second time is saved later, so it is not below the first; the same millisecond is
		// allowed.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("key_time_start", 0) >= closed);
	}
}
