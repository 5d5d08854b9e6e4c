/*
 * Runs the pause menu opened during a word-search game, showing the subcategory name and a banner
 * ad. Resume, close and the back key all store the current time under "key_time_start" and then
 * finish, returning to the game below. Restart launches WordSearchActivity again with the same
 * four extras; lobby returns to CategoryActivity with CLEAR_TOP; settings opens SettingsActivity
 * on top.
 */
package com.lannorio.paroleintrecciate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.utils.Utils;

public class PausedActivity extends Activity implements View.OnClickListener {

	private TextView closeView, nameView;
	private LinearLayout resumeLayout, restartLayout, settingsLayout,
			lobbyLayout;
	private Context context;
	private String category, subcategory, color, image;
	private LinearLayout adLayout;
	private AdView adView;
	private boolean isSound = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paused);
		context = this;
		// The four extras are kept so that restart can pass them unchanged to a new game.
		category = getIntent().getStringExtra("key_category");
		subcategory = getIntent().getStringExtra("key_sub_category");
		color = getIntent().getStringExtra("key_color");
		image = getIntent().getStringExtra("key_image");
		nameView = (TextView) findViewById(R.id.nameView);
		nameView.setText(subcategory);
		closeView = (TextView) findViewById(R.id.closeView);
		closeView.setOnClickListener(this);
		resumeLayout = (LinearLayout) findViewById(R.id.resumeLayout);
		resumeLayout.setOnClickListener(this);
		restartLayout = (LinearLayout) findViewById(R.id.restartLayout);
		restartLayout.setOnClickListener(this);
		settingsLayout = (LinearLayout) findViewById(R.id.settingsLayout);
		settingsLayout.setOnClickListener(this);
		lobbyLayout = (LinearLayout) findViewById(R.id.lobbyLayout);
		lobbyLayout.setOnClickListener(this);
		showAd();
	}

	/**
	 * Builds a smart-banner AdView in code, adds it to adLayout and starts loading it.
	 */
	private void showAd() {

		/* BANNER */

		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onClick(View v) {
		isSound = Utils.getSoundValue(this, "key_sound");
		Utils.playButtonSound(context, isSound);
		switch (v.getId()) {

		// Close and resume do the same thing: reset the stored start time to now, then finish.
		case R.id.closeView:
			Utils.putLong(this, "key_time_start",
					System.currentTimeMillis());
			finish();
			break;

		case R.id.resumeLayout:
			Utils.putLong(this, "key_time_start",
					System.currentTimeMillis());
			finish();
			break;

		case R.id.restartLayout:
			Intent in = new Intent(this, WordSearchActivity.class);
			in.putExtra("key_category", category);
			in.putExtra("key_sub_category", subcategory);
			in.putExtra("key_color", color);
			in.putExtra("key_image", image);
			// CLEAR_TOP reuses the WordSearchActivity in the task if one is there and finishes
			// this menu above it.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			break;

		case R.id.settingsLayout:
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;

		case R.id.lobbyLayout:
			Intent mainIntent = new Intent(this, CategoryActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like resume, so the start time is also reset on this path; other keys
		// follow the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.putLong(this, "key_time_start",
					System.currentTimeMillis());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
