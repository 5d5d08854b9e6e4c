/*
 * Shows one leaderboard, chosen by the "id" and "title" arguments, as a pull-to-refresh list that
 * loads scores in pages of 25. Requests go through the BDArenaConnector singleton, and results
 * arrive later at an inner Observer. That Observer is registered in onActivityCreated and
 * unregistered in onDestroyView. Each request asks for one score more than a page holds, so the
 * reply shows whether more remain. Flags stop a refresh or a footer load from starting while
 * another is running. Rows and flags go into the saved instance state, so a recreated fragment can
 * skip its first request.
 */
package com.calrolin.bdarenaconnector.modules.leaderboards;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaScoreData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.modules.BDArenaConsoleActivity;
import com.calrolin.bdarenaconnector.ui.BDRefreshableListView;
import com.calrolin.bdarenaconnector.ui.BDRefreshableListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class BDLeaderboardDetailFragment extends Fragment implements OnRefreshListener, OnClickListener {
	
	private BDRefreshableListView listView;
	private ProgressBar listLoader;
	private TextView leaderboardTitle;
	private BDLeaderboardAdapter adapter;
	private ArrayList<BDLeaderboardDetailItem> leaderboardItems;
	/**
	 * isRefreshing marks a pull-to-refresh in flight, isRequestingMore marks a footer load, and
	 * isLoadingData marks either one; the Observer clears them when a reply or an error arrives.
	 */
	private boolean isRefreshing;
	private boolean isRequestingMore;
	private boolean isLoadingData;
	/**
	 * Becomes true once scores for this leaderboard are shown. It is saved with the rows, and when
	 * restored as true it stops onViewStateRestored from fetching again.
	 */
	private boolean leaderboardsForIdAlreadyRetrieved;
	/**
	 * The page size. Requests ask for LIMIT+1 = 26 scores and keep at most 25; the 26th only
	 * signals that another page exists.
	 */
	private static final int LIMIT=25;
	public boolean allScoresLoaded;
	/**
	 * Created in onActivityCreated on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler handler;
	private Observer observer = null;
	
	private RelativeLayout mFooterContainer;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterTextView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		int resID = getResources().getIdentifier("bdarenaconnector_leaderboard_layout", "layout", getActivity().getPackageName());
		RelativeLayout mainview = (RelativeLayout)inflater.inflate(resID, container, false);
		
		leaderboardItems = new ArrayList<BDLeaderboardDetailItem>();
    	// The adapter uses leaderboardItems as its backing list, so the Observer fills that list
    	// and then calls notifyDataSetChanged. The image fetcher comes from the host, which
    	// therefore must be a BDArenaConsoleActivity.
    	adapter = new BDLeaderboardAdapter(getActivity(), ((BDArenaConsoleActivity)getActivity()).mImageFetcher , leaderboardItems);
    	
    	resID =  getResources().getIdentifier("bdarenaconnector_leaderboard_footer_layout", "layout", getActivity().getPackageName());
		// The footer starts hidden and is shown only after a reply says more scores remain;
		// tapping its text asks for the next page.
		mFooterContainer = (RelativeLayout) inflater.inflate(resID, null);
		mFooterContainer.setVisibility(View.GONE);
		resID =  getResources().getIdentifier("footerTextView", "id", getActivity().getPackageName());
		mFooterTextView = (TextView) mFooterContainer.findViewById(resID);
		mFooterTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
		mFooterTextView.setTextColor(getResources().getColor(BDArenaUISettings.getTextColorResource()));
		mFooterTextView.setOnClickListener(this);
		resID =  getResources().getIdentifier("progressBar", "id", getActivity().getPackageName());
		mFooterProgressBar = (ProgressBar) mFooterContainer.findViewById(resID);
		
		resID = getResources().getIdentifier("list", "id", getActivity().getPackageName());
		listView = (BDRefreshableListView) mainview.findViewById(resID);
		
		// Added before setAdapter, because on older Android releases a ListView needs its footers
		// added before an adapter is set.
		listView.addFooterView(mFooterContainer, null, true);
		
		listView.setFooterDividersEnabled(false);
		listView.setAdapter(adapter);
		
		resID = getResources().getIdentifier("leaderboardTitle", "id", getActivity().getPackageName());
		leaderboardTitle = (TextView) mainview.findViewById(resID);
		leaderboardTitle.setTypeface(BDArenaUISettings.getBoldTypeface());
		leaderboardTitle.setTextColor(getResources().getColor(BDArenaUISettings.getTextColorResource()));
		
		resID = getResources().getIdentifier("progressBar", "id", getActivity().getPackageName());
		listLoader = (ProgressBar) mainview.findViewById(resID);
		
		return mainview;
	}
	
	@Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Only a recreated fragment gets here. Its full-screen loader is hidden, and any saved
        // rows replace the list.
        if (savedInstanceState != null) {
            listLoader.setVisibility(View.GONE);

            leaderboardsForIdAlreadyRetrieved = savedInstanceState.getBoolean("leaderboardsForIdAlreadyRetrieved");

            List<BDLeaderboardDetailItem> data = savedInstanceState.getParcelableArrayList("data");
            if(data!=null) {
                leaderboardItems.clear();
                leaderboardItems.addAll(data);
                adapter.notifyDataSetChanged();
            } else {
                leaderboardsForIdAlreadyRetrieved=false;
            }
            // The footer comes back with the rows while more scores are left to load.
            allScoresLoaded = savedInstanceState.getBoolean("allScoresLoaded");
            if (leaderboardsForIdAlreadyRetrieved && !allScoresLoaded)
                mFooterContainer.setVisibility(View.VISIBLE);
            
        } else {
        	leaderboardsForIdAlreadyRetrieved = false;
        }
        
        // Requests the first page at offset 0 with 26 scores. An id of -1 means there is nothing
        // to load, so no request is sent.
        if (!leaderboardsForIdAlreadyRetrieved) {
        	if (getArguments().getInt("id") != -1) {
            	BDArenaConnector.getInstance().getLeaderboardsConnector().getScoreForLeaderboardWithId(getArguments().getInt("id"),0,LIMIT+1);
            }
        }
    }
	

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("leaderboardsForIdAlreadyRetrieved", leaderboardsForIdAlreadyRetrieved);
        outState.putBoolean("allScoresLoaded", allScoresLoaded);
        // The item list is saved directly as a parcelable list, so BDLeaderboardDetailItem has to
        // be Parcelable.
        outState.putParcelableArrayList("data",leaderboardItems);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated, so each view lifetime registers and
		// then unregisters the same observer once.
		BDArenaConnector.getInstance().unregisterEventsObserver(observer);
	}
	
	/**
	 * Lazily creates the one Observer, so the same instance is registered and later unregistered.
	 */
	private Observer getObserver() {
		if (this.observer == null) {
			this.observer = new Observer();
		}
		
		return this.observer;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// This runs after onCreateView and before onViewStateRestored, so the views already exist
    	// and the observer is registered before the first request goes out.
    	leaderboardTitle.setText(this.getArguments().getString("title"));
    	observer = getObserver();
    	BDArenaConnector.getInstance().registerEventsObserver(observer);
    	listView.setOnRefreshListener(this);
    	handler = new Handler();
    }
	
	public CharSequence getLeaderboardTitle() {
    	return leaderboardTitle.getText();
    }
	
	public static BDLeaderboardDetailFragment newInstance(int leaderboardId, String leaderboardTitle) {
		BDLeaderboardDetailFragment fragment = new BDLeaderboardDetailFragment();
		Bundle args = new Bundle();
		args.putInt("id", leaderboardId);
		args.putString("title", leaderboardTitle);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onRefresh(BDRefreshableListView listView) {
		
		// A refresh is ignored while a refresh or footer load is running. It asks for the first
		// page again, and because isRequestingMore is false the Observer replaces the list.
		if (!isRefreshing && !isLoadingData) {
			isRefreshing = true;
			isLoadingData = true;
			
			if (getArguments().getInt("id") != -1) {
				BDArenaConnector.getInstance().getLeaderboardsConnector().getScoreForLeaderboardWithId(getArguments().getInt("id"),0,LIMIT+1);
			}
		}
	}
	
	private void getMoreScore(){
		
		isLoadingData = true;
		
		// The offset is the number of rows already loaded. With 25 rows shown, the request asks
		// for 26 scores starting at index 25.
		BDArenaConnector.getInstance().getLeaderboardsConnector().getScoreForLeaderboardWithId(getArguments().getInt("id"),this.leaderboardItems.size(),LIMIT+1);
		
	}
	
	private class Observer extends BDArenaConnectorAdapter {
    	
    	@Override
    	public void arenaLeaderboardsGetScoreForLeaderboardWithIdDidFailWithError(int leaderboardId, BDArenaError error) {
    		// Clearing this means a recreated fragment will request the first page again.
    		leaderboardsForIdAlreadyRetrieved = false;
    		// A failed refresh or "load more" resets its loading flags, and the footer shows its
    		// text again for another try.
    		if (isRefreshing) {
        		listView.completeRefreshing();
        		isRefreshing = false;
        		isLoadingData = false;
        	}
    		if (isRequestingMore) {
    			mFooterTextView.setVisibility(View.VISIBLE);
    			mFooterProgressBar.setVisibility(View.INVISIBLE);
    			isRequestingMore = false;
    			isLoadingData = false;
    		}
    		listLoader.setVisibility(View.GONE);
    	}
    	
		@Override
		public void arenaLeaderboardsGetScoreForLeaderboardWithIdSuccessfullyCompletedWithArray(int leaderboardId,
				List<BDArenaScoreData> scoresArray) {
			// Replies for another leaderboard are ignored, though the full-screen loader below is
			// still hidden.
			if (leaderboardId == getArguments().getInt("id")) {
				// Only a footer load appends; the first page and a refresh replace the list.
				if(!isRequestingMore){
					leaderboardItems.clear();
				}
				// At most 25 rows are added. A reply of 26 adds 25 and keeps the footer visible,
				// while a reply of 10 adds all 10 and marks every score as loaded.
				for (int i=0; i < scoresArray.size()  && i < LIMIT; i++) {
					BDLeaderboardDetailItem item = new BDLeaderboardDetailItem();
					item.setName(scoresArray.get(i).getPlayerData().getNickname());
					item.setPoints(scoresArray.get(i).getScore());
					item.setUrl(scoresArray.get(i).getPlayerData().getAvatarImageThumb());
					leaderboardItems.add(item);
				}
				if(scoresArray.size() < LIMIT+1){	
					allScoresLoaded = true;	
				}else{
					allScoresLoaded = false;
				}
				adapter.notifyDataSetChanged();
				leaderboardsForIdAlreadyRetrieved = true;
				if (isRefreshing) {
					listView.completeRefreshing();
					isRefreshing = false;
				}
				if(allScoresLoaded){
					mFooterContainer.setVisibility(View.GONE);
				} else {
					mFooterContainer.setVisibility(View.VISIBLE);
				}
				if(isRequestingMore){
					mFooterTextView.setVisibility(View.VISIBLE);
					mFooterProgressBar.setVisibility(View.INVISIBLE);
					isRequestingMore=false;
				}
				isLoadingData = false;
			}
			listLoader.setVisibility(View.GONE);
		}
    }

	/**
	 * Only the footer text registers this listener, so a click here always means loading the next
	 * page.
	 */
	@Override
	public void onClick(View view) {
		prepareToRequestMore();
	}
	
	private void prepareToRequestMore() {
		if(!isRequestingMore && !isRefreshing && !isLoadingData){
			isRequestingMore=true;
			// The posted runnable swaps the footer text for its spinner and then requests the next
			// page.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					mFooterTextView.setVisibility(View.INVISIBLE);
					mFooterProgressBar.setVisibility(View.VISIBLE);
					getMoreScore();
				}
			});
		}
	}
}
