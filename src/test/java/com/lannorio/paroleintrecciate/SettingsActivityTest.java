/*
 * Checks SettingsActivity's sound toggle, score reset and email support, each on a freshly set-up
 * activity, reading results from the stored preference, DatabaseAccessor, Robolectric's toast
 * records and the recorded started intents.
 */
package com.lannorio.paroleintrecciate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.db.DatabaseAccessor;
import com.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@After
	public void tearDown() {
		DatabaseAccessor.closeDB();
	}

	private static int image(SettingsActivity activity) {
		// The drawable's source resource id tells which radio image is shown.
		return shadowOf(((ImageView) activity.findViewById(R.id.soundRadio)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void soundRowFlipsTheStoredFlagAndItStaysFlipped() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		// Sound starts switched on, shown by the selected radio image.
		assertEquals(R.drawable.button_radio_selected, image(activity));
		activity.findViewById(R.id.soundLayout).performClick();
		assertFalse(Utils.getSoundValue(activity, "key_sound"));
		assertEquals(R.drawable.button_radio_base, image(activity));
		// A new activity reads the stored flag, so the switched-off state survives a restart.
		assertEquals(R.drawable.button_radio_base, image(Robolectric.setupActivity(SettingsActivity.class)));
	}

	@Test
	public void resetClearsEveryTime() {
		String puzzle = DatabaseAccessor.getSubCategory(DatabaseAccessor.getCategory(1).get(0).getCategory()).get(0)[0];
		DatabaseAccessor.updateTime(puzzle, 30);
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		activity.findViewById(R.id.resetLayout).performClick();
		// A stored time of 0 is how the tests read a puzzle as unsolved.
		assertEquals(0, DatabaseAccessor.getMinTime(puzzle));
		assertEquals("Punteggio azzerato con successo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailOpensAChooserOnlyWhenOnline() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		activity.findViewById(R.id.emailLayout).performClick();
		// By default Robolectric reports an active network, so the click opens a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the click starts nothing and only shows a toast.
		shadowOf(manager).setActiveNetworkInfo(null);
		activity.findViewById(R.id.emailLayout).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowToast.showedToast("Pervavore vai online per il supporto email"));
	}
}
