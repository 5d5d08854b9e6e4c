/*
 * Runs the category screen, the main menu. It loads the category list for the selected pack (1 or
 * 2, switched by two tabs) from DatabaseAccessor into a ListView, and opens SubCategoryActivity,
 * SettingsActivity, a random WordSearchActivity game or the Arena console depending on what is
 * tapped. At creation it also starts the Arena connector and requests authentication; a successful
 * login leads to GetClip, which asks for an ad clip in clipContainer. The listener's callbacks
 * keep the static canShowArena flag and the clip size current. Other screens call the static
 * WillShowClip and openArena, so clipContainer and canShowArena are shared through static fields.
 */
package com.lannorio.paroleintrecciate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaAdClipConfigData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.modules.BDArenaConsoleController;
import com.db.DatabaseAccessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.items.Category;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * The adapter reads the outer items field on each call, so setListItem can swap in a new list
	 * and only needs notifyDataSetChanged to refresh the rows.
	 */
	private EfficientAdapter adapter;
	private List<Category> items;
	private ListView listView;
	private RelativeLayout tab1, tab2;
	private TextView txtView1, txtView2;
	private ImageView tabView1, tabView2, imageView1, imageView2, settingView,
			quickView, trophyView;
	private boolean isSound = true;
	private LinearLayout adLayout;
	private AdView adView;
	private InterstitialAd interstitial;
	/**
	 * Pack whose categories are shown (1 or 2); the tab clicks set it, and onResume reloads this
	 * pack rather than always pack 1.
	 */
	private int pack = 1;

	private BDArenaConnectorListener listener;
	/**
	 * Static so WillShowClip and the listener can reach the container without an activity
	 * reference; it is assigned in StartArena.
	 */
	private static RelativeLayout clipContainer;
	/**
	 * True only between a clip-ready callback and the next finish or fail callback; WillShowClip
	 * plays the clip only while it is true.
	 */
	public static boolean canShowArena = false;
	/**
	 * Clip size is recorded only below Honeycomb; 0 means no ready clip, and
	 * onConfigurationChanged then skips resizing.
	 */
	private int clipContainerWidth = 0;
	private int clipContainerHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared before a new connector session starts, so a flag left over from an earlier
		// instance cannot make WillShowClip play in a container that has no loaded clip.
		canShowArena = false;
		setContentView(R.layout.layout_category);
		// Views and the adapter are set up before Arena starts, and both need setContentView to
		// have run first.
		setIdAndListener();
		StartArena();
	}

	private void StartArena() {
		clipContainer = (RelativeLayout) findViewById(R.id.clip_container);
		listener = new BDArenaConnectorListener(this);
		// The connector must be initialised here before any getInstance call in this class or in
		// the other screens.
		BDArenaConnector.initializeWithAppKey(this, "YOUR_ARENA_APP_KEY", false);
		BDArenaConnector.getInstance().registerEventsObserver(listener);
		// The answer comes back through the listener; only the success callback goes on to request
		// a clip.
		BDArenaConnector.getInstance().requestAuth();
	}

	/**
	 * Static and uses the application context, so any screen can call it; the console opens only
	 * for an authenticated player, and otherwise a toast is shown.
	 */
	public static void openArena() {
		if (BDArenaConnector.getInstance().isLocalPlayerAuthenticated() == true) {
			BDArenaConsoleController arenaConsole = BDArenaConsoleController
					.getInstance();
			// setup BDArenaUISettings
			BDArenaUISettings.setShowMeSection(true);
			BDArenaUISettings.setShowLeaderboardsSection(true);
			BDArenaUISettings.setShowAchievementsSection(false);
			arenaConsole.initArenaConsole(MyApplication.getAppContext());
		} else {
			Toast.makeText(MyApplication.getAppContext(),
					"Non sei connesso ad Arena.", 2).show();
		}
	}

	/**
	 * On SDK levels below Honeycomb the clip is resized by hand after rotation. In landscape the
	 * stored dimensions are passed swapped.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resize the ad clip on orientation changes (pre-Honeycomb only)
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Log.i("ARENA DAEMON", "ORIENTATION CHANGED");
			// Example: a 320x240 clip stored while ready is resized to 240x320 on a switch to
			// landscape and back to 320x240 on portrait; a zero width or height skips both
			// branches.
			if (clipContainerWidth > 0 && clipContainerHeight > 0
					&& newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				BDArenaConnector.getInstance().advResizeAdClipInView(
						clipContainer, clipContainerHeight, clipContainerWidth);
			else if (clipContainerWidth > 0 && clipContainerHeight > 0
					&& newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				BDArenaConnector.getInstance().advResizeAdClipInView(
						clipContainer, clipContainerWidth, clipContainerHeight);
		}
	}

	/**
	 * Does nothing until the player is authenticated, which is why the auth-success callback calls
	 * it. The request's result arrives later through arenaAdvConnectorClipReadyToPlay or
	 * arenaAdvConnectorClipDidFailToReceiveAd.
	 */
	public void GetClip() {
		if (BDArenaConnector.getInstance().isLocalPlayerAuthenticated() == true) {
			BDArenaAdClipConfigData config = new BDArenaAdClipConfigData();
			config.setCountdownText("La app riprenderà in [remaining] secondi ([percent]% riprodotto)...");
			config.setClickThruAlertTitle("Grazie per il click!");
			config.setClickThruAlertMessage("Vuoi aprire il sito?");
			config.setClickThruAlertOpenButtonTitle("Si!");
			config.setClickThruAlertCancelButtonTitle("No, grazie");
			// Passes "daily" as the frequency-cap slot identifier for this clip request.
			config.setFrequencyCapSlotIdentifier("daily");
			BDArenaConnector.getInstance().advRequestAdClipInView(this,
					clipContainer, config);
		}
	}

	/**
	 * Returns whether playback was started; the container is made visible before playing and is
	 * hidden again by the finish callback.
	 */
	public static boolean WillShowClip() {
		if (canShowArena == true) {
			clipContainer.setVisibility(View.VISIBLE);
			BDArenaConnector.getInstance().advPlayAdClipInView(clipContainer);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Receives Arena events. It stays registered until onDestroy, so the end of a clip that another
	 * screen plays through WillShowClip() still reaches it while this screen is paused.
	 */
	private class BDArenaConnectorListener extends BDArenaConnectorAdapter {
		Context context;

		public BDArenaConnectorListener(Context c) {
			context = c;
		}

		@Override
		public void arenaConnectorAuthFailedForLocalPlayerWithError(
				BDArenaError error) {
			Log.i("ARENA", "CANNOT LOGIN");
		}

		@Override
		public void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData, boolean alreadyMet, boolean isOffline) {
			Log.i("ARENA", "LOGGED IN");
			GetClip();
		}

		@Override
		public void arenaAdvConnectorClipDidFailToReceiveAd(
				RelativeLayout targetView, BDArenaError error) {
			canShowArena = false;
			Log.i("ARENA", "No video ads: " + error.getDescription() + " ERROR CODE: " + Integer.toString(error.getCode()));
		}

		@Override
		public void arenaAdvConnectorClipDidFinishPlayback(
				RelativeLayout targetView, int completionReason) {
			// Hiding the container and clearing the flag make any later WillShowClip return false
			// until another clip reports ready.
			clipContainer.setVisibility(View.INVISIBLE);
			canShowArena = false;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				clipContainerWidth = 0;
				clipContainerHeight = 0;
			}
		}

		@Override
		public void arenaAdvConnectorClipReadyToPlay(RelativeLayout targetView) {
			Log.i("ARENA", "CLIP READY");
			canShowArena = true;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// The size is read at ready time because the container has been laid out by then;
				// onConfigurationChanged uses these values.
				clipContainerWidth = clipContainer.getWidth();
				clipContainerHeight = clipContainer.getHeight();
			}
		}
	}

	/**
	 * Builds a smart-banner AdView in code, adds it to adLayout and starts loading it.
	 */
	private void showAd() {
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void setIdAndListener() {

		tab1 = (RelativeLayout) findViewById(R.id.tab1);
		tab2 = (RelativeLayout) findViewById(R.id.tab2);
		txtView1 = (TextView) findViewById(R.id.textView1);
		txtView2 = (TextView) findViewById(R.id.textView2);
		tabView1 = (ImageView) findViewById(R.id.tabView1);
		tabView2 = (ImageView) findViewById(R.id.tabView2);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// Matches the initial state in which tab1 (pack 1) is selected.
		imageView1.setVisibility(View.INVISIBLE);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		settingView = (ImageView) findViewById(R.id.settingView);
		quickView = (ImageView) findViewById(R.id.quickView);
		trophyView = (ImageView) findViewById(R.id.trophyView);
		trophyView.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		settingView.setOnClickListener(this);
		quickView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		items = new ArrayList<Category>();
		adapter = new EfficientAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		setListItem(1);
	}

	private void setListItem(int pack_category) {
		// Replaces the list reference instead of filling the old list; the adapter notice then
		// redraws every row from the new data.
		items = DatabaseAccessor.getCategory(pack_category);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering only here keeps the listener active across pause; after this, clip
		// callbacks no longer update the shared static state.
		BDArenaConnector.getInstance().unregisterEventsObserver(listener);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Registers the listener again on each resume. Reloading the current pack refreshes the
		// star totals after a puzzle has been played elsewhere.
		BDArenaConnector.getInstance().registerEventsObserver(listener);
		setListItem(pack);

		super.onResume();
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
			context = c;
		}

		public int getCount() {
			// Reads the outer items field live, so the count always follows the last setListItem
			// call.
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		ViewHolder holder;

		/**
		 * Recycled rows reuse the ViewHolder stored in their tag, so the child views are looked up
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_container,
						null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.nameView);
				holder.numView = (TextView) convertView
						.findViewById(R.id.numberView);
				holder.starView = (TextView) convertView
						.findViewById(R.id.starView);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Category item = items.get(position);
			holder.nameView.setText(item.getCategory());
			String image = item.getImage();
			// The drawable is resolved by the name stored on the category; getIdentifier returns 0
			// when no drawable of that name exists.
			int id = context.getResources().getIdentifier(image, "drawable",
					context.getPackageName());
			holder.imageView.setImageResource(id);
			holder.numView.setText(new StringBuilder(Integer.toString(item
					.getNumOfPuzzle())).append(" puzzles").toString());
			// Shows earned stars over the maximum of 5 per puzzle; for example, a total rating of
			// 34 with 12 puzzles gives "34/60".
			holder.starView
					.setText(new StringBuilder(String
							.valueOf(DatabaseAccessor
									.getTotalRating(CategoryActivity.this,
											items.get(position).getCategory())))
							.append("/").append(item.getNumOfPuzzle() * 5)
							.toString());

			return convertView;
		}

		class ViewHolder {
			TextView nameView, numView, starView;
			ImageView imageView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		view.setSelected(true);
		// The sound setting is read again on each tap, so a change made in settings applies at
		// once.
		isSound = Utils.getSoundValue(this, "key_sound");
        Utils.playButtonSound(this, isSound);

		// open sub category activity
		Intent intent = new Intent(this, SubCategoryActivity.class);
		// Name, color and image are passed so SubCategoryActivity can show and theme the chosen
		// category.
		intent.putExtra("key_category", items.get(position).getCategory());
		intent.putExtra("key_color", items.get(position).getColor());
		intent.putExtra("key_image", items.get(position).getImage());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		// The click sound plays before the switch for every view routed here, including tabs.
		isSound = Utils.getSoundValue(this, "key_sound");
		Utils.playButtonSound(this, isSound);

		switch (v.getId()) {
		case R.id.settingView:
			Intent in = new Intent(this, SettingsActivity.class);
			startActivity(in);
			break;

		case R.id.quickView:
			try
			{
			Intent intent = new Intent(this, WordSearchActivity.class);
			// The random game gives category at index 0 and subcategory at index 1. Color and
			// image come from the first row of the current list, and any exception, such as from
			// an empty list, is only logged, so the tap then does nothing.
			String[] randomGame = DatabaseAccessor.getRandomGame();
			intent.putExtra("key_category", randomGame[0]);
			intent.putExtra("key_sub_category", randomGame[1]);
			intent.putExtra("key_color", items.get(0).getColor());
			intent.putExtra("key_image", items.get(0).getImage());
			startActivity(intent);
			}
			catch (Exception e) {
				 e.printStackTrace();
				 }
			break;
			
		case R.id.trophyView :
			CategoryActivity.openArena();
			break;

		// Gives tab1 the active style (white background, colored text) and tab2 the inactive one,
		// then loads pack 1.
		case R.id.tab1:
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			tab1.setBackgroundColor(Color.WHITE);
			tab2.setBackgroundColor(Color.rgb(233, 120, 104));
			txtView1.setTextColor(Color.rgb(233, 120, 104));
			txtView2.setTextColor(Color.WHITE);
			tabView1.setImageResource(R.drawable.my_pack_active);
			tabView2.setImageResource(R.drawable.my_quests_inactive);
			// Stored so onResume reloads this tab's pack.
			pack = 1;
			setListItem(1);
			break;

		case R.id.tab2:

			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			tab2.setBackgroundColor(Color.WHITE);
			tab1.setBackgroundColor(Color.rgb(233, 120, 104));
			txtView2.setTextColor(Color.rgb(233, 120, 104));
			txtView1.setTextColor(Color.WHITE);
			tabView1.setImageResource(R.drawable.my_pack_inactive);
			tabView2.setImageResource(R.drawable.my_quests_active);
			// Same as tab1 with the roles swapped, loading pack 2.
			pack = 2;
		setListItem(2);
			break;

		default:
			break;
		}

	}

}
