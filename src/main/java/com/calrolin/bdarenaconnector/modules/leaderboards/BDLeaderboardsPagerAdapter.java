/*
 * Turns a list of leaderboards into ViewPager pages, building each page as a
 * BDLeaderboardDetailFragment from that leaderboard's id and title and using the title as the page
 * title. The list starts empty, so the pager has no pages until setup supplies one, and callers
 * call notifyDataSetChanged after setup so the pager sees the change.
 */
package com.calrolin.bdarenaconnector.modules.leaderboards;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;

import java.util.ArrayList;
import java.util.List;

public class BDLeaderboardsPagerAdapter extends FragmentStatePagerAdapter {

	public BDLeaderboardsPagerAdapter(FragmentManager fm) {

		super(fm);
		
	}

	@Override
	public BDLeaderboardDetailFragment getItem(int index) {

		return BDLeaderboardDetailFragment.newInstance(leaderboardsArray.get(index).getLeaderboardId(), leaderboardsArray.get(index).getLeaderboardTitle());
		
	}

	@Override
	public int getCount() {

		return leaderboardsArray.size();
		
	}
	
	/**
	 * Keeps a reference to the given list, not a copy, so later changes to that list change what
	 * the adapter reports.
	 */
	public void setup(List<BDArenaLeaderboardData> leaderboardsArray) {
		
		this.leaderboardsArray = leaderboardsArray;
	
	}

	@Override
    public CharSequence getPageTitle(int position) {
		
		return leaderboardsArray.get(position).getLeaderboardTitle();
	
	}

	private List<BDArenaLeaderboardData> leaderboardsArray = new ArrayList<BDArenaLeaderboardData>();

}
