/*
 * Hosts one word-search game: it sets static game settings in Constants, inflates the layout
 * holding the grid fragment, runs an elapsed-time clock and reacts to preference changes. Progress
 * reaches the activity through the default SharedPreferences: writes to key_found count a found
 * word, key_game_completed stops the clock, saves the time and opens CongratulationActivity, and
 * key_time_start restarts the clock. The found counter and the word total are static, set through
 * setFound and setSize without an instance. Pausing or opening AppsActivity cancels the clock, and
 * total keeps the remaining time so a restart resumes from it.
 */
package com.lannorio.paroleintrecciate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.DatabaseAccessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lannorio.paroleintrecciate.ui.WordsearchGridFragment;
import com.utils.Constants;
import com.utils.Utils;

public class WordSearchActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Static so setFound can change it without an instance; initVariables resets it to 0 for each
	 * new game.
	 */
	private static int found = 0;
	/**
	 * Total word count, set from outside through setSize and read when foundView is filled.
	 */
	private static int size;

	private int pixelWidth, dpWidth;
	private float density;
	private DisplayMetrics metrics;
	private WordsearchGridFragment fragment;

	private LinearLayout titleLayout;
	private TextView timerView, foundView;
	private ImageView worldView, pauseButton;

	private int mins, secs, totalTime;

	private EditText enteredEdit;
	private CountDownTimer timer;
	/**
	 * Remaining milliseconds of the countdown; updated on each tick so a new timer resumes where
	 * the cancelled one stopped.
	 */
	private long total = Long.MAX_VALUE;

	private boolean isSound = true;
	private boolean isInterstitial;

	private String category, subcategory;
	private String color, image;

	private AdView adView;
	private LinearLayout adLayout;

	private SharedPreferences preferences;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Runs before setContentView so the Constants values and word list are set before the
		// layout containing gameFragment is inflated.
		initVariables();

		setContentView(R.layout.layout_wordsearch);

		FragmentManager fm = getSupportFragmentManager();
		fragment = (WordsearchGridFragment)fm.findFragmentById(R.id.gameFragment);

		initViews();
	}

	private void initVariables()
	{
		found = 0;
		metrics = this.getResources().getDisplayMetrics();
		density = metrics.density;

		pixelWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Grid dimension follows width in dp: 1080 px at density 3.0 gives 360 dp and a 9-wide
		// grid, 1440 px at 3.5 gives 411 dp and 10.
		dpWidth = (int)(pixelWidth/density); 

		if(dpWidth>=370)
		{
			Constants.dimension=10;
		}
		else
		{
			Constants.dimension=9;
		}

		// The title color is fixed; the key_color extra is stored in image and forwarded under
		// key_image to the next screens.
		color = "13afcf";

		image = getIntent().getStringExtra("key_color");
		category = getIntent().getStringExtra("key_category");
		subcategory = getIntent().getStringExtra("key_sub_category");
		isInterstitial = getIntent().getBooleanExtra("key_interestitial", false);

		Log.i("SUBCAT", "SUBCAT: "+subcategory);

		Constants.selectedColor = Color.parseColor("#"+color);
		// Loads this sub-category's words into the shared Constants.wordList.
		Constants.wordList = DatabaseAccessor.getWordList(subcategory);
	}

	private void showAd()
	{
		adLayout = (LinearLayout)findViewById(R.id.adLayout);

		// Create the adView.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adLayout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad.
		adView.loadAd(adRequest);
	}

	private void initViews()
	{	
		titleLayout = (LinearLayout)findViewById(R.id.titleLayout);
		titleLayout.setBackgroundColor(Color.parseColor("#"+color));	

		timerView = (TextView)findViewById(R.id.timerView);  
		showTimer();

		worldView = (ImageView)findViewById(R.id.worldView);
		worldView.setOnClickListener(this);

		pauseButton = (ImageView)findViewById(R.id.pauseButton);
		pauseButton.setOnClickListener(this);

		enteredEdit = (EditText)findViewById(R.id.enteredEdit);	

		foundView = (TextView)findViewById(R.id.foundView);
		// Posting defers reading size until the view's message queue runs after onCreate, instead
		// of reading it during initViews.
		foundView.post
		(new Runnable() 
		{
			@Override
			public void run() 
			{
				foundView.setText("0/"+getSize());				
			}
		});

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
		{
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
			{
				if("key_found".equals(key))
				{
					isSound = Utils.getSoundValue(WordSearchActivity.this, "key_sound");
					Utils.playLevelSound(WordSearchActivity.this, isSound);

					// The counter is incremented before display, and getFound shows one less than
					// it.
					found++;

					foundView.setText(getFound()+"/"+getSize());

					enteredEdit.setText("TROVATO!");	
					enteredEdit.setTextColor(Constants.selectedColor);


					// Two seconds after the found message its text is cleared; the try keeps a
					// failure there from escaping the posted runnable.
					Handler handler = new Handler();
					handler.postDelayed
					(new Runnable()
					{
						@Override
						public void run() 
						{
							try
							{
								enteredEdit.setText("");	
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}, 2000);		
					Log.i("SUBCAT", "PRE SUBCAT: "+subcategory);
				}

				if("key_game_completed".equals(key))
				{
					timer.cancel();
					
					// Reads the elapsed time back from the clock text in m:ss form, e.g. 2:05
					// gives 2*60+5 = 125 seconds, which is saved and passed on as key_time.
					String[] timeParts = timerView.getText().toString().split(":");
					int time = Integer.parseInt(timeParts[0])*60 + Integer.parseInt(timeParts[1]);

					DatabaseAccessor.updateTime(subcategory, time);

					Intent intent = new Intent(WordSearchActivity.this,CongratulationActivity.class);
					intent.putExtra("key_category", category);
					intent.putExtra("key_image", image);
					intent.putExtra("key_color", color);
					intent.putExtra("key_sub_category", subcategory);
					intent.putExtra("key_interestitial", isInterstitial);
					intent.putExtra("key_time", time);
					startActivity(intent);

				}

				// Recreates the clock from the saved total, continuing the count that pause or
				// AppsActivity cancelled.
				if("key_time_start".equals(key))
				{
					showTimer();
				}
			}
		};			
		// Unregistered in onDestroy, so a closed game stops reacting to the next one.
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
	}

	public static void enteredText(String enteredText)
	{	

	}

	public static void setFound(int foundCount) 
	{
		found = foundCount;
	}

	/**
	 * Returns one less than the counter; setFound can overwrite the counter from outside.
	 */
	private int getFound()
	{
		return found-1;
	}

	public static void setSize(int newSize)
	{
		Log.i("DREG", " sz ="+newSize);
		size = newSize;
	}

	private int getSize()
	{
		return size;
	}

	private void showTimer()
	{
		// Counts down from Long.MAX_VALUE; the int truncation plus abs turns the remaining time into elapsed time
		timer = new CountDownTimer(total, 1000) 
		{
			@Override
			public void onTick(long millisUntilFinished) 
			{
				total = millisUntilFinished;
				secs = (int)millisUntilFinished / 1000;

				mins = Math.abs(secs/60);
				secs = Math.abs(secs%60);

				// Seconds are zero-padded, e.g. 65 elapsed seconds shows as 1:05, the form the
				// completion handler later splits on ':'.
				timerView.setText(mins+":"+String.format("%02d", secs));
			}
			@Override
			public void onFinish() 
			{
			}
		}.start();
	}

	@Override
	public void onClick(View v) 
	{
		isSound = Utils.getSoundValue(this, "key_sound");
		Utils.playButtonSound(this, isSound);

		switch (v.getId()) 
		{
		case R.id.worldView:
			// The clock is cancelled before leaving; it restarts only when key_time_start is
			// written.
			timer.cancel();
			Intent intent = new Intent(WordSearchActivity.this, AppsActivity.class);
			startActivity(intent);
			break;

		case R.id.pauseButton:	
			timer.cancel();
			// PausedActivity gets the game identity but not the time; total still holds the
			// remaining milliseconds for the restart.
			Intent in = new Intent(WordSearchActivity.this, PausedActivity.class);
			in.putExtra("key_category", category);
			in.putExtra("key_image", image);
			in.putExtra("key_color", color);
			in.putExtra("key_sub_category", subcategory);
			startActivity(in);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();		
	}

	@Override
	public void onPause() 
	{			
		super.onPause();			
	}

	@Override
	public void onDestroy()
	{
		preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		timer.cancel();
		super.onDestroy();
	}
}
