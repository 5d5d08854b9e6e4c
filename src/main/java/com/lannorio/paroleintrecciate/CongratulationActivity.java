/*
 * Runs the result screen shown after a puzzle is finished. On creation it shows an interstitial:
 * AppLovin when one is ready, otherwise the Arena clip through CategoryActivity.WillShowClip. It
 * then shows the star rating and points computed from the solve time in the intent, the
 * subcategory's best time, submits the player's total score to the Arena leaderboard and looks up
 * the next puzzle. Buttons replay the same puzzle, start the next one or return to
 * CategoryActivity, clearing the activities above it.
 */
package com.lannorio.paroleintrecciate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.applovin.adview.AppLovinInterstitialAd;
import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.db.DatabaseAccessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alrario.GoogleLeaderBoardActivity;
import com.utils.Utils;

public class CongratulationActivity extends Activity implements View.OnClickListener {

	private TextView closeView;
	private ImageView settingView;
	private LinearLayout againLayout, newLayout;
	private Context context;
	private boolean isSound = true;
	private TextView timeView;
	private String category, subcategory, color, image;
	private int bestTime, timeSec;
	private LinearLayout adLayout;
	private AdView adView;
	private InterstitialAd interstitial;
	private String nextCat, nextSub;
	private boolean isInterstitial;
	private RatingBar ratingBar;
	private TextView subView, pointView;
	private LinearLayout lobbyLayout;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_congratulation);
		// The flag is only read and logged; the ad choice in showAd does not depend on it.
		isInterstitial = getIntent().getBooleanExtra("key_interestitial", false);
				Log.i("DREG","Is interestitial ="+isInterstitial);
		showAd();
		context = this;
		category = getIntent().getStringExtra("key_category");
		// nextCat and nextSub start as the current puzzle and are replaced by the database lookup
		// at the end of onCreate.
		nextCat = category;
		subcategory = getIntent().getStringExtra("key_sub_category");
		nextSub = subcategory;
		Log.i("SUBCAT", "cat: "+nextCat+" sub: "+nextSub);
		color = getIntent().getStringExtra("key_color");
		image = getIntent().getStringExtra("key_image");
		// A value of -1 means no best time is stored, and the time label is then left as it is.
		bestTime = DatabaseAccessor.getMinTime(subcategory);
		// Solve time in seconds, 0 when the extra is missing; the rating and points below are both
		// derived from it.
		timeSec = getIntent().getIntExtra("key_time", 0);
		isSound = Utils.getSoundValue(this, "key_sound");
		Utils.playLevelSound(this, isSound);
		settingView = (ImageView) findViewById(R.id.settingView);
		settingView.setOnClickListener(this);
		closeView = (TextView) findViewById(R.id.closeView);
		closeView.setOnClickListener(this);
		subView = (TextView) findViewById(R.id.subView);
		timeView = (TextView) findViewById(R.id.timeView);
		pointView=(TextView)findViewById(R.id.pointsView);
		againLayout = (LinearLayout) findViewById(R.id.againLayout);
		againLayout.setOnClickListener(this);
		newLayout = (LinearLayout) findViewById(R.id.newLayout);
		newLayout.setOnClickListener(this);
		findViewById(R.id.main_screen).setOnClickListener(this);
		ratingBar=(RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setRating(Utils.getRating(this, timeSec));
		// Disabled so the player cannot change the stars, which only display the computed rating.
		ratingBar.setEnabled(false);
		subView.setText(subcategory);
		pointView.setText(new StringBuilder(String.valueOf(Utils.getPoints(timeSec)))
		.append(" Punti").toString());

		if (bestTime != -1) {
			// Splits seconds into minutes and two-digit seconds; for example, 125 gives 2 and 5,
			// shown as "2:05".
			int mins = Math.abs(bestTime / 60);
			int secs = Math.abs(bestTime % 60);
			timeView.setText(mins + ":" + String.format("%02d", secs));
		}
		
		
		int totalScore = (int)DatabaseAccessor.getTotalScore(this);
		Log.i("TOTAL SCORE", Integer.toString(totalScore));
		BDArenaConnector arena = BDArenaConnector.getInstance();
		// Submits the cumulative total across all puzzles, not this puzzle's points.
		arena.getLeaderboardsConnector().setScore(totalScore, 100);
		
		// Returns the next category at index 0 and the next subcategory at index 1, which the
		// "new" button uses.
		String[] next = DatabaseAccessor.getNextSubCategory(category, subcategory);
		nextCat=next[0];
		nextSub=next[1];
	}
	
	@Override
	public void onBackPressed(){
		Intent intent = new Intent(this, CategoryActivity.class);
		// CLEAR_TOP returns to the CategoryActivity already in the task and finishes the screens
		// above it, including this one, instead of stacking a new menu.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void showAd() {
		// When AppLovin has nothing ready, the Arena clip is tried; WillShowClip just returns
		// false when no clip is loaded, so neither ad may appear.
		if (AppLovinInterstitialAd.isAdReadyToDisplay( CongratulationActivity.this )){
            AppLovinInterstitialAd.show( CongratulationActivity.this );
        }
        else {
        	CategoryActivity.WillShowClip();
            }
	}


	private void loadAd(){
	}

	/**
	 * Opens GoogleLeaderBoardActivity with the score and the leaderboard id mapped from the
	 * category.
	 */
	private void submitScore(String category, int point) {
		String leaderboardId = Utils.getLeaderBoardID(category);
			Intent leaderboardIntent = new Intent(CongratulationActivity.this, GoogleLeaderBoardActivity.class);
			leaderboardIntent.putExtra("HIGH_SCORE", point);
			leaderboardIntent.putExtra("LEADERBOARD_ID", leaderboardId);
			startActivity(leaderboardIntent);		
	}

	/**
	 * Maps AdMob request error codes to readable text; any other code yields an empty string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	@Override
	public void onClick(View v) {
		isSound = Utils.getSoundValue(this, "key_sound");
		Utils.playButtonSound(context, isSound);
		switch (v.getId()) {
		case R.id.settingView: {
			Intent i=new Intent(this, SettingsActivity.class);
			startActivity(i);
			
			break;
		}

		case R.id.closeView: {
			Intent intent = new Intent(this, CategoryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}

		case R.id.againLayout: {
			// Replays the same subcategory with the same color and image.
			Intent in = new Intent(this, WordSearchActivity.class);
			in.putExtra("key_category", category);
			in.putExtra("key_sub_category", subcategory);
			in.putExtra("key_color", color);
			in.putExtra("key_image", image);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			break;
		}
		case R.id.newLayout: {
			// Starts the next puzzle found in onCreate, keeping the current color and image.
			Intent nextIntent = new Intent(this, WordSearchActivity.class);
			nextIntent.putExtra("key_category", nextCat);
			nextIntent.putExtra("key_sub_category", nextSub);
			nextIntent.putExtra("key_color", color);
			nextIntent.putExtra("key_image", image);
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextIntent);
			break;
		}
			
		case R.id.main_screen: {
			Intent main = new Intent(this, CategoryActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);

			break;
		}

		default:
			break;
		}

	}
}
