/*
 * Ties a score to a leaderboard id and the player who made it, parsed from one JSON object by
 * initWithParams.
 */
package com.calrolin.bdarenaconnector.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BDArenaScoreData {
    private int leaderboardId;
    private int score;
    private BDArenaPlayerData playerData;

    /**
     * "id", "score" and "player_data" must be present, or JSONException is thrown. player_data
     * goes through BDArenaPlayerData.initWith64, which returns null for a bad player object, so a
     * score can be built with a null playerData.
     */
    public static BDArenaScoreData initWithParams(JSONObject jsonObject) throws JSONException {
        BDArenaScoreData scoreData = new BDArenaScoreData();

        scoreData.setLeaderboardId(jsonObject.getInt("id"));
        scoreData.setScore(jsonObject.getInt("score"));
        scoreData.setPlayerData(BDArenaPlayerData.initWith64(jsonObject.getJSONObject("player_data")));

        return scoreData;
    }

    public int getLeaderboardId() {
        return leaderboardId;
    }

    public void setLeaderboardId(int leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public BDArenaPlayerData getPlayerData() {
        return playerData;
    }

    public void setPlayerData(BDArenaPlayerData playerData) {
        this.playerData = playerData;
    }
}
