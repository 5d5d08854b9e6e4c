/*
 * Callbacks for the outcome of achievement requests. A report that fails on the worker thread
 * calls both failure overloads, while a report rejected for missing authentication calls only the
 * overload with the achievement id.
 */
package com.calrolin.bdarenaconnector.core;

import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;

import java.util.List;

public interface BDArenaAchievementsListener {
	
	void arenaAchievementsReportAchievementSuccessfullyCompletedWithData(BDArenaAchievementData achievement);
	@Deprecated
	void arenaAchievementsReportAchievementDidFailWithError(BDArenaError error);
	
	void arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(List<BDArenaAchievementData> achievements);
	void arenaAchievementsLoadAchievementsDidFailWithError(BDArenaError error);
	
	void arenaAchievementsReportAchievementDidFailWithError(BDArenaError error, int achievementId);
	
}
