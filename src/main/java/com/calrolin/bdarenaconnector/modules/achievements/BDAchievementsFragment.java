/*
 * Shows the achievements screen: a header bar, a count of earned achievements and a
 * pull-to-refresh list backed by BDAchievementsAdapter. The fragment and adapter share one list,
 * and observer callbacks from the connector replace its contents and notify the adapter. Loading
 * starts from onViewStateRestored when nothing was retrieved yet, again on an online auth callback
 * while still unretrieved, and on each pull to refresh. The retrieved flag, the list and the
 * header text are saved in the bundle so a recreated fragment can show them without reloading. It
 * also sets the host activity's title and close button, and clears the title in onDestroy.
 */
package com.calrolin.bdarenaconnector.modules.achievements;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.modules.BDArenaConsoleActivity;
import com.calrolin.bdarenaconnector.ui.BDRefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class BDAchievementsFragment extends Fragment 
									implements BDRefreshableListView.OnRefreshListener{
	
	/**
	 * Created lazily by getObserver and kept so the same instance can be unregistered in
	 * onDestroyView.
	 */
	private Observer observer;
	
	private TextView centerText, 
					 offlineLabel,
					 achievementsInfo;
	private BDRefreshableListView listView;
	
	/**
	 * achievementsAlreadyRetrieved blocks repeat loads after a success and is cleared on failure;
	 * refreshing is true only between onRefresh and the next load callback.
	 */
	private boolean achievementsAlreadyRetrieved, refreshing;
	
	private ProgressBar progressBar;
	
	private BDAchievementsAdapter adapter;
	
	/**
	 * Owned here and handed to the adapter, so callbacks change this list in place and then call
	 * notifyDataSetChanged.
	 */
	private ArrayList<BDArenaAchievementData> achievementsArray;

	/**
	 * The framework recreates fragments through a public no-argument constructor, so one must
	 * exist.
	 */
	public BDAchievementsFragment(){

	}
	
	@SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
						     Bundle savedInstanceState) 
	{
		int resID = getResources().getIdentifier(
				"bdarenaconnector_achievements_layout",
				"layout",
                getActivity().getPackageName());
		
		RelativeLayout mainview = (RelativeLayout) inflater.inflate(resID,container,false);
		
		resID = getResources().getIdentifier("upperbar","id", getActivity().getPackageName());
		
		RelativeLayout upperLayout = (RelativeLayout) mainview.findViewById(resID);
		
		// Both gradient stops use the same base colour, giving a flat fill with square corners.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int []{getResources().getColor(BDArenaUISettings.getBaseColorResource()),
                        getResources().getColor(BDArenaUISettings.getBaseColorResource())});
		
		gd.setCornerRadius(0f);
		
		// setBackground exists only from Jelly Bean on; older devices use setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			upperLayout.setBackgroundDrawable(gd);
		else
			upperLayout.setBackground(gd);
		
		resID = getResources().getIdentifier("centerText","id", getActivity().getPackageName());
		
		centerText = (TextView) mainview.findViewById(resID);
		
		centerText.setTypeface(BDArenaUISettings.getBoldTypeface());
		centerText.setTextColor(getResources().getColor(android.R.color.white));
		
		((BDArenaConsoleActivity) getActivity()).getCenterTV().setVisibility(View.VISIBLE);
		
		resID = getResources().getIdentifier(
				"console_tabbar_item_caption_achievements",
				"string",
                getActivity().getPackageName());
		
		((BDArenaConsoleActivity) getActivity()).getCenterTV().setText(getString(resID));

		// A new empty list and adapter are built each time the view is created, so restored rows
		// are added into this fresh list.
		achievementsArray = new ArrayList<BDArenaAchievementData>();
		
		adapter = new BDAchievementsAdapter(getActivity(),
                ((BDArenaConsoleActivity) getActivity()).mImageFetcher,achievementsArray);
		
		resID = getResources().getIdentifier("list", "id", getActivity().getPackageName());

		listView = (BDRefreshableListView) mainview.findViewById(resID);
		
		listView.setAdapter(adapter);				
		
		resID = getResources().getIdentifier("offlineTextView", "id", getActivity().getPackageName());

		offlineLabel = (TextView) mainview.findViewById(resID);
		offlineLabel.setTypeface(BDArenaUISettings.getNormalTypeface());
		offlineLabel.setTextColor(getResources().getColor(BDArenaUISettings.getTextColorResource()));		
	
		resID = getResources().getIdentifier("achievementsInfo", "id", getActivity().getPackageName());
		
		achievementsInfo = (TextView) mainview.findViewById(resID);
		
		achievementsInfo.setTypeface(BDArenaUISettings.getNormalTypeface());
		achievementsInfo.setTextColor(getResources().getColor(android.R.color.white));
		
		resID = getResources().getIdentifier("progressBar", "id", getActivity().getPackageName());
		
		progressBar = (ProgressBar) mainview.findViewById(resID);
		
		((BDArenaConsoleActivity) getActivity()).getRightBTN().setVisibility(View.VISIBLE);
		
		((BDArenaConsoleActivity) getActivity()).getRightBTN()
			.setText(getResources().getString(getResources().getIdentifier("close",
				"string",
                getActivity().getPackageName())));
		
		((BDArenaConsoleActivity) getActivity()).getRightBTN()
            .setTypeface(BDArenaUISettings.getNormalTypeface());

		((BDArenaConsoleActivity) getActivity()).getRightBTN()
           .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The close button ends the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
	
		return mainview;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// The observer is registered here, before onViewStateRestored may start a load, so the
		// load's callbacks find it listening.
		observer = getObserver();
		
		BDArenaConnector.getInstance().registerEventsObserver(observer);
		
		listView.setOnRefreshListener(this);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		
		super.onViewStateRestored(savedInstanceState);
		
		// A null bundle means a fresh start, so a load is always needed.
		if(savedInstanceState == null)
		{
			achievementsAlreadyRetrieved = false;
		}
		else
		{
			achievementsAlreadyRetrieved = savedInstanceState.getBoolean("achievementsAlreadyRetrieved");
			
			List<BDArenaAchievementData> data =
                    savedInstanceState.getParcelableArrayList("data");
			
			if(data != null)
			{
				// Restored rows are added to the list created in onCreateView, which is still
				// empty at this point.
				achievementsArray.addAll(data);
				adapter.notifyDataSetChanged();
			}
		}
		
		if(!achievementsAlreadyRetrieved)
		{
			BDArenaConnector.getInstance().getAchievementsConnector().loadAchievements();
		}
		else
		{
			progressBar.setVisibility(View.INVISIBLE);
			// Only reached with a non-null bundle, because a null bundle leaves the flag false;
			// the saved header text is reused instead of being recounted.
			achievementsInfo.setText(savedInstanceState.getString("earned_string"));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("achievementsAlreadyRetrieved",achievementsAlreadyRetrieved);
		// Requires BDArenaAchievementData to be Parcelable; the whole current list is saved, even
		// an empty one after a failure.
		outState.putParcelableArrayList("data", achievementsArray);
		outState.putString("earned_string", achievementsInfo.getText().toString());
	}

	@Override
	public void onDestroy() {
		
		// Puts the activity's shared header back: the right button stays visible and the centre
		// title is hidden and emptied.
		super.onDestroy();
		
		((BDArenaConsoleActivity) getActivity()).getRightBTN().setVisibility(View.VISIBLE);
		((BDArenaConsoleActivity) getActivity()).getCenterTV().setVisibility(View.INVISIBLE);
		((BDArenaConsoleActivity) getActivity()).getCenterTV().setText("");
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Unregistered when the view goes away, because the callbacks write to this view's
		// widgets.
		BDArenaConnector.getInstance().unregisterEventsObserver(observer);
	}
	
	private Observer getObserver()
	{
		if(observer == null)
			observer = new Observer();
		
		return observer;
	}
	
	private class Observer extends BDArenaConnectorAdapter
	{
		@Override
		public void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData,
                                                                     boolean alreadyMet,
                                                                     boolean isOffline) 
		{			
			// Online: hide the offline notice and load only if nothing was retrieved yet. Offline:
			// stop the spinner and show the notice.
			if(!isOffline)
			{
				offlineLabel.setVisibility(View.GONE);
			
				if(!achievementsAlreadyRetrieved)
					BDArenaConnector.getInstance().getAchievementsConnector().loadAchievements();
			}
			else
			{
				progressBar.setVisibility(View.INVISIBLE);
				offlineLabel.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(List<BDArenaAchievementData> achievementsArray) {
			
			// Counts only items at exactly 100 percent, the same rule the adapter uses for its
			// earned badge.
			int numberAchievementsEarned = 0;
			
			for(int i = 0; i < achievementsArray.size(); i++)
				if(achievementsArray.get(i).getPercentComplete() == 100f)
					numberAchievementsEarned++;
			
			String text = "";
			
			// Builds "earned of total earned" from two string resources, e.g. 3 earned of 10 gives
			// "3 " + of-text + " 10 " + earned-text.
			text+= numberAchievementsEarned+" "+getString(getResources().getIdentifier(
					"achievements_header_of",
					"string",
                    getActivity().getPackageName()))
					+" "+achievementsArray.size()+" "+getString(getResources().getIdentifier(
                    "achievements_header_achievements_earned", "string",
                    getActivity().getPackageName()));
			
			achievementsInfo.setText(text);
			
			// The parameter hides the field of the same name, so the fragment's list is reached
			// through BDAchievementsFragment.this; clear then addAll replaces all rows.
			BDAchievementsFragment.this.achievementsArray.clear();
		
			BDAchievementsFragment.this.achievementsArray.addAll(achievementsArray);
			
			adapter.notifyDataSetChanged();
			
			achievementsAlreadyRetrieved = true;
			
			progressBar.setVisibility(View.INVISIBLE);
			
			// Only a pull to refresh sets the flag, so the list's refresh animation is ended just
			// in that case.
			if(refreshing)
			{
				listView.completeRefreshing();
				refreshing = false;
			}
		}
		
		@Override
		public void arenaAchievementsLoadAchievementsDidFailWithError(
				BDArenaError error) {
			
			// Clearing the flag lets a later online auth callback, or a restore, load again; the
			// list is emptied and the offline notice shown.
			achievementsAlreadyRetrieved = false;
			achievementsArray.clear();
			adapter.notifyDataSetChanged();
			
			if(refreshing)
			{
				listView.completeRefreshing();
				refreshing = false;
			}
			
			progressBar.setVisibility(View.INVISIBLE);
			offlineLabel.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onRefresh(BDRefreshableListView listView) {
		
		// The flag tells whichever load callback arrives next to end the refresh animation.
		refreshing = true;
		
		progressBar.setVisibility(View.VISIBLE);
		
		BDArenaConnector.getInstance().getAchievementsConnector().loadAchievements();
	}

}
