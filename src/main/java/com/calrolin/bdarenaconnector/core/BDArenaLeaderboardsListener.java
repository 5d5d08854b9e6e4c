package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaScoreData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.List;

/**
 * a listener interface that must be implemented from the classes that need to use the leaderboard service.
 */
public interface BDArenaLeaderboardsListener {
	/**
	 * Superseded by the four-argument overload that also reports score, rank and total;
	 * implementers must still provide both.
	 */
	@Deprecated
	void arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(int leaderboardId);
	void arenaLeaderboardsPostScoreToLeaderboardWithIdDidFailWithError(int leaderboardId, BDArenaError error);
	void arenaLeaderboardsGetScoreForLeaderboardWithIdSuccessfullyCompletedWithArray(int leaderboardId, List<BDArenaScoreData> scores);
	void arenaLeaderboardsGetScoreForLeaderboardWithIdDidFailWithError(int leaderboardId, BDArenaError error);
	void arenaLeaderboardsGetScoreForPlayerWithAuidSuccessfullyCompleted(int leaderboardId, int auid, int score, BDArenaPlayerData data, int position);
	void arenaLeaderboardsGetScoreForPlayerWithAuidDidFailWithError(int leaderboardId, int auid, BDArenaError error);
	void arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(List<BDArenaLeaderboardData> leaderboards);
	void arenaLeaderboardsGetLeaderboardsDidFailWithError(BDArenaError error);
	
	/**
	 * Superseded by the overload that also reports score and rank.
	 */
	@Deprecated
	void arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(int leaderboardId);
	void arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(int leaderboardId, int score, int rank);
	void arenaLeaderboardsSetScoreToLeaderboardWithIdDidFailWithError(int leaderboardId, BDArenaError error);
	/**
	 * new_highscore tells whether the submitted score replaced the stored highscore.
	 */
	void arenaLeaderboardsSetHighscoreSuccessfullyCompletedToLeaderboardWithId(int leaderboardId, int score, int rank, int highscore, boolean new_highscore);
	void arenaLeaderboardsSetHighscoreToLeaderboardWithIdDidFailWithError(int leaderboardId, BDArenaError error);
    /**
     * Replaces the deprecated single-argument variant and adds score, rank and total.
     */
    void arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(int leaderboardId, int score, int rank, int total);
}
