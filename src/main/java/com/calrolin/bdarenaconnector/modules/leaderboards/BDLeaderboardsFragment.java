/*
 * Shows the leaderboards screen inside the console activity, paging through one detail fragment
 * per leaderboard with BDLeaderboardsPagerAdapter, fed by the leaderboards connector. A request is
 * sent when the view is restored without retrieved data, when the local player authenticates
 * online and nothing has been retrieved, or on pull-to-refresh, and the nested Observer receives
 * the result. The flags leaderboardsAlreadyRetrieved, isLoadingData and isRefreshing are shared by
 * the lifecycle methods, the observer and onRefresh to decide whether to request again. The
 * observer is registered in onActivityCreated and removed in onDestroyView, and the list and flag
 * survive recreation through the saved-instance bundle.
 */
package com.calrolin.bdarenaconnector.modules.leaderboards;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.modules.BDArenaConsoleActivity;
import com.calrolin.bdarenaconnector.ui.BDRefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own page-change listener, whose callbacks are empty, and as the refresh listener of
 * the pull-to-refresh list view.
 */
public class BDLeaderboardsFragment extends Fragment implements ViewPager.OnPageChangeListener, BDRefreshableListView.OnRefreshListener {

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Layouts, ids and strings are looked up by name with getIdentifier in the host app's
		// package, so each named resource must exist there, since a missing name yields 0 and
		// nothing can be found for it.
		int resID = getResources().getIdentifier("bdarenaconnector_leaderboards_layout", "layout", getActivity().getPackageName());
		RelativeLayout mainview = (RelativeLayout) inflater.inflate(resID, container, false);
		
		resID = getResources().getIdentifier("upperbar", "id", getActivity().getPackageName());
		RelativeLayout upperLayout = (RelativeLayout) mainview.findViewById(resID);
		// Both gradient stops use the same base color, so the upper bar is painted one flat color
		// taken from the UI settings.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { getResources().getColor(BDArenaUISettings.getBaseColorResource()), getResources().getColor(BDArenaUISettings.getBaseColorResource()) });
		gd.setCornerRadius(0f);

		// setBackground exists only from API 16, so older devices fall back to
		// setBackgroundDrawable, which is why the method suppresses the NewApi lint check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

			upperLayout.setBackgroundDrawable(gd);

		} else {

			upperLayout.setBackground(gd);

		}
		
			resID = getResources().getIdentifier("centerText", "id", getActivity().getPackageName());
			
			centerText = (TextView) mainview.findViewById(resID);
			centerText.setTypeface(BDArenaUISettings.getBoldTypeface());
			centerText.setTextColor(getResources().getColor(android.R.color.white));
			
			((BDArenaConsoleActivity)getActivity()).getCenterTV().setVisibility(View.VISIBLE);
			// The visible screen title is the activity's shared center text view, set here to the
			// leaderboards caption and hidden and emptied again in onDestroy.
			resID = getResources().getIdentifier("console_tabbar_item_caption_leaderboards", "string", getActivity().getPackageName());
			((BDArenaConsoleActivity)getActivity()).getCenterTV().setText(getString(resID));

		
		// The offline notice is shown by the observer when the player is offline or the request
		// fails, and hidden on success.
		resID = getResources().getIdentifier("offlineTextView", "id", getActivity().getPackageName());
		offlineLabel = (TextView) mainview.findViewById(resID);
		offlineLabel.setTypeface(BDArenaUISettings.getNormalTypeface());
		offlineLabel.setTextColor(getResources().getColor(BDArenaUISettings.getTextColorResource()));
		
		resID = getResources().getIdentifier("list", "id", getActivity().getPackageName());
		emptyListView = (BDRefreshableListView) mainview.findViewById(resID);
		
		// The refreshable list gets an adapter over zero strings, so it has no rows and is used
		// only for pull-to-refresh and as the placeholder shown when offline or after a failure.
		String[] array = new String[0];
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, array);
		emptyListView.setAdapter(arrayAdapter);

		/* ---------------------------------------------------------------------------------------------
		 * MAIN PAGE VIEW
		 * -------------------------------------------------------------------------------------------*/
		resID = getResources().getIdentifier("pager", "id", getActivity().getPackageName());
		mViewPager = (ViewPager) mainview.findViewById(resID);
		resID = getResources().getIdentifier("pager_title_strip", "id", getActivity().getPackageName());
		mPagerTitleStrip = (PagerTitleStrip) mainview.findViewById(resID);
		
		// Restyles only the children of the title strip that are TextViews, and skips any other
		// child view.
		for (int i = 0; i < mPagerTitleStrip.getChildCount(); ++i) {

		    View nextChild = mPagerTitleStrip.getChildAt(i);
		    if (nextChild instanceof TextView) {

		        TextView textViewToConvert = (TextView) nextChild;
		        textViewToConvert.setTypeface(BDArenaUISettings.getNormalTypeface());
		        textViewToConvert.setTextSize(16f);
		        textViewToConvert.setTextColor(Color.WHITE);
		    }
		    
		}

		mViewPager.setOnPageChangeListener(this);
		
		// The list and adapter are created anew with each view, so onViewStateRestored and the
		// observer, which both use them, rely on this method having run first.
		leaderboardsArray = new ArrayList<BDArenaLeaderboardData>();
		leaderboardsPagerAdapter = new BDLeaderboardsPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(leaderboardsPagerAdapter);
		
		/* ---------------------------------------------------------------------------------------------
		 * RIGHT BUTTON
		 * -------------------------------------------------------------------------------------------*/
		((BDArenaConsoleActivity)getActivity()).getRightBTN().setVisibility(View.VISIBLE);
		((BDArenaConsoleActivity)getActivity()).getRightBTN().setText(getResources().getString(getResources().getIdentifier("close", "string", getActivity().getPackageName())));
		((BDArenaConsoleActivity)getActivity()).getRightBTN().setTypeface(BDArenaUISettings.getNormalTypeface());
		((BDArenaConsoleActivity)getActivity()).getRightBTN().setOnClickListener(new View.OnClickListener() {
			
			// Closing finishes the whole console activity, not just this fragment.
			@Override
			public void onClick(View v) {
				
				getActivity().finish();
				
			}
			
		});
		
		return mainview;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// getObserver reuses an existing instance, so the object registered here is the same one
		// onDestroyView unregisters.
		observer = getObserver();
		BDArenaConnector.getInstance().registerEventsObserver(observer);
			
		emptyListView.setOnRefreshListener(BDLeaderboardsFragment.this);
		
	}
	
	/* ----------------------------------------------------------------------------
	 * On destroy
	 * ------------------------------------------------------------------------- */
	@Override 
	public void onDestroy() {
		
		// Restores the console's shared header: the right button stays visible while the center
		// title is hidden and emptied.
		super.onDestroy();

		((BDArenaConsoleActivity)getActivity()).getRightBTN().setVisibility(View.VISIBLE);
		((BDArenaConsoleActivity)getActivity()).getCenterTV().setVisibility(View.INVISIBLE);
		((BDArenaConsoleActivity)getActivity()).getCenterTV().setText("");
		
	}

	/* ----------------------------------------------------------------------------
	 * Restore instance state
	 * ------------------------------------------------------------------------- */
	@Override 
	public void onViewStateRestored (Bundle savedInstanceState) {
		
		super.onViewStateRestored(savedInstanceState);
		
		// With a saved bundle the flag and list come back from onSaveInstanceState; without one
		// this is a first start, so the flag is cleared and a request is sent below.
		if (savedInstanceState != null) {
			
			leaderboardsAlreadyRetrieved = savedInstanceState.getBoolean("leaderboardsAlreadyRetrieved");
			List<BDArenaLeaderboardData> data = savedInstanceState.getParcelableArrayList("data");
			
			if (data != null) {
				
				// The saved list replaces the fragment's list in place before the adapter is
				// pointed at it, so the pager can show data without a new request.
				leaderboardsArray.clear();
				leaderboardsArray.addAll(data);
				leaderboardsPagerAdapter.setup(leaderboardsArray);
				
			}
			
			mViewPager.setCurrentItem(0);
			leaderboardsPagerAdapter.setup(leaderboardsArray);
			
		} else {
			
			leaderboardsAlreadyRetrieved = false;
			
		}

		// Requests only when nothing has been retrieved, and the answer arrives later in the
		// Observer; otherwise the pager goes back to the first page and redraws from the restored
		// list.
		if (leaderboardsAlreadyRetrieved == false) {
			
			BDArenaConnector.getInstance().getLeaderboardsConnector().getLeaderboards();
			
		} else {
			
			mViewPager.setCurrentItem(0);
			leaderboardsPagerAdapter.notifyDataSetChanged();
			
		}

		
	}
	
	/* ----------------------------------------------------------------------------
	 * Save instance
	 * ------------------------------------------------------------------------- */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// The flag and list are saved together so the restore can rebuild the pager without a
		// request; putParcelableArrayList needs BDArenaLeaderboardData to be Parcelable.
		outState.putBoolean("leaderboardsAlreadyRetrieved", leaderboardsAlreadyRetrieved);
		outState.putParcelableArrayList("data", leaderboardsArray);

	}
	
	/* ----------------------------------------------------------------------------
	 * on Pause
	 * ------------------------------------------------------------------------- */
	@Override
	public void onPause() {

		super.onPause();

	}

	/* ----------------------------------------------------------------------------
	 * On destroy view
	 * ------------------------------------------------------------------------- */
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Pairs with registration in onActivityCreated; the observer touches views of this view
		// hierarchy, so it is removed once the view is gone.
		BDArenaConnector.getInstance().unregisterEventsObserver(observer);
		
	}
	
	/* ----------------------------------------------------------------------------
	 * Event's observer
	 * ------------------------------------------------------------------------- */
	private Observer getObserver() {

		if (observer == null)
			observer = new Observer();

		return observer;

	}

	/**
	 * Overrides only the auth and leaderboard callbacks of BDArenaConnectorAdapter, and each of
	 * them first ends a pull-to-refresh in progress, so the refresh finishes whatever the outcome.
	 */
	private class Observer extends BDArenaConnectorAdapter {

		@Override
		public void arenaConnectorAuthReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData, boolean alreadyMet, boolean isOffline) {

			if (isRefreshing) {
				
				emptyListView.completeRefreshing();
				isRefreshing = false;
				
			}
			
			// Online, the offline notice is hidden and a request is sent only if nothing is
			// loaded; offline, the flag is set so no request follows, and the notice and empty
			// list are shown.
			if (isOffline == false) {

				offlineLabel.setVisibility(View.GONE);
				if (leaderboardsAlreadyRetrieved == false) BDArenaConnector.getInstance().getLeaderboardsConnector().getLeaderboards();
				
			} else {
				
				emptyListView.setVisibility(View.VISIBLE);
				leaderboardsAlreadyRetrieved = true;
				leaderboardsPagerAdapter.notifyDataSetChanged();
				offlineLabel.setVisibility(View.VISIBLE);
				
			}
			
		}

		/* ----------------------------------------------------------------------------
		 * Leaderboards retrieval - Failed
		 * ------------------------------------------------------------------------- */
		@Override
		public void arenaLeaderboardsGetLeaderboardsDidFailWithError(BDArenaError error) {

			if (isRefreshing) {
				
				emptyListView.completeRefreshing();
				isRefreshing = false;
				
			}
			// A failure empties the list but still leaves the flag true, so a later online auth
			// event does not fetch again; pull-to-refresh can still retry, because onRefresh
			// checks only isRefreshing and isLoadingData.
			isLoadingData = false;
			
			leaderboardsAlreadyRetrieved = false;
			leaderboardsArray.clear();
			leaderboardsAlreadyRetrieved = true;
			leaderboardsPagerAdapter.notifyDataSetChanged();
			offlineLabel.setVisibility(View.VISIBLE);
			emptyListView.setVisibility(View.VISIBLE);
		
		}
		
		/* ----------------------------------------------------------------------------
		 * Leaderboards retrieval - Successful
		 * ------------------------------------------------------------------------- */
		@Override
		public void arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(List<BDArenaLeaderboardData> leaderboardsArray) {

			if (isRefreshing) {
				
				emptyListView.completeRefreshing();
				isRefreshing = false;
				
			}
			isLoadingData = false;
			
			// Success hides the offline notice and the empty list so the pager content is what the
			// user sees.
			offlineLabel.setVisibility(View.GONE);
			emptyListView.setVisibility(View.INVISIBLE);
			
			// The parameter shadows the field, so the fragment's list is filled through the
			// qualified name, while setup receives the callback's own list; the fragment's copy is
			// the one saved in onSaveInstanceState.
			BDLeaderboardsFragment.this.leaderboardsArray.clear();
			BDLeaderboardsFragment.this.leaderboardsArray.addAll(leaderboardsArray);
			leaderboardsPagerAdapter.setup(leaderboardsArray);
			
			leaderboardsAlreadyRetrieved = true;
			// notifyDataSetChanged has to follow setup, because the pager reads the page count and
			// titles from the adapter's current list.
			leaderboardsPagerAdapter.notifyDataSetChanged();
			
		}

	}

	/**
	 * Declared as ArrayList, which putParcelableArrayList requires; it is created in onCreateView
	 * and is null before that.
	 */
	public ArrayList<BDArenaLeaderboardData> leaderboardsArray;
	/**
	 * True once a retrieval has ended (success, failure or offline auth) or has been restored;
	 * while true, auth events and view restoration send no request.
	 */
	private boolean leaderboardsAlreadyRetrieved;

	private BDRefreshableListView emptyListView;
	private TextView offlineLabel;
	/**
	 * Set only by onRefresh and cleared by the success and failure callbacks, so a request started
	 * elsewhere leaves it false.
	 */
	private boolean isLoadingData;
	
	private TextView centerText;
	
	private ViewPager mViewPager;
	private PagerTitleStrip mPagerTitleStrip;
	
	private BDLeaderboardsPagerAdapter leaderboardsPagerAdapter;
	
	private Observer observer;
	
	/**
	 * Page changes need no handling, so the three listener methods are empty.
	 */
	@Override
	public void onPageSelected(int index) {
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * True from the start of a pull-to-refresh until the next observer callback, which ends the
	 * refresh; an auth event also clears it.
	 */
	private boolean isRefreshing;
	
	
	@Override
	public void onRefresh(BDRefreshableListView listView) {
		
		// Guards against overlapping requests: a refresh starts only when none is running.
		// isLoadingData is reset when the leaderboards request succeeds or fails.
		if (isRefreshing == false && isLoadingData == false) {
			
			isRefreshing = true;
			isLoadingData = true;
			BDArenaConnector.getInstance().getLeaderboardsConnector().getLeaderboards();
			
		}
		
	}

}
