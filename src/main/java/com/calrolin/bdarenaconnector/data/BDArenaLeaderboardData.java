/*
 * Pairs a leaderboard id with its title. initWithParams parses it from JSON, and it is passed
 * between Android components as a Parcelable. writeToParcel and readFromParcel must keep the same
 * field order.
 */
package com.calrolin.bdarenaconnector.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrolin.bdarenaconnector.utils.BDBase64;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BDArenaLeaderboardData implements Parcelable {
    /**
     * -1 and "" are what a leaderboard holds when made with the no-argument constructor and never
     * filled.
     */
    private int leaderboardId = -1;
    private String leaderboardTitle = "";

    public BDArenaLeaderboardData() {
    }

    public BDArenaLeaderboardData(Parcel in) {
        readFromParcel(in);
    }

    public int getLeaderboardId() {
        return leaderboardId;
    }

    public void setLeaderboardId(int leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public String getLeaderboardTitle() {
        return leaderboardTitle;
    }

    public void setLeaderboardTitle(String leaderboardTitle) {
        this.leaderboardTitle = leaderboardTitle;
    }

    /**
     * Both "id" and "leaderboard_title" are required. A missing key throws JSONException and a
     * failed BDBase64.decode throws IOException; neither is caught here.
     */
    public static BDArenaLeaderboardData initWithParams(JSONObject jsonObject) throws JSONException, IOException {
        BDArenaLeaderboardData leaderboardData = new BDArenaLeaderboardData();

        leaderboardData.setLeaderboardId(jsonObject.getInt("id"));
        leaderboardData.setLeaderboardTitle(new String(BDBase64.decode(jsonObject.getString("leaderboard_title"))));

        return leaderboardData;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Int first, then string: readFromParcel must read in this order.
        dest.writeInt(leaderboardId);
        dest.writeString(leaderboardTitle);
    }

    private void readFromParcel(Parcel in) {
        leaderboardId = in.readInt();
        leaderboardTitle = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public BDArenaLeaderboardData createFromParcel(Parcel in) {
            return new BDArenaLeaderboardData(in);
        }

        public BDArenaLeaderboardData[] newArray(int size) {
            return new BDArenaLeaderboardData[size];
        }
    };
}
