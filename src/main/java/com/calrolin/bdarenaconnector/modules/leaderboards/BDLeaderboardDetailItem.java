package com.calrolin.bdarenaconnector.modules.leaderboards;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One leaderboard row: player name, points and avatar thumbnail URL. Parcelable so the detail
 * page can keep its rows in the saved instance state.
 */
public class BDLeaderboardDetailItem implements Parcelable {
    private String name;
    private int points;
    private String url;

    public BDLeaderboardDetailItem() {

    }

    public BDLeaderboardDetailItem(Parcel in) {
        name = in.readString();
        points = in.readInt();
        url = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(points);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<BDLeaderboardDetailItem> CREATOR = new Parcelable.Creator<BDLeaderboardDetailItem>() {
        public BDLeaderboardDetailItem createFromParcel(Parcel in) {
            return new BDLeaderboardDetailItem(in);
        }

        public BDLeaderboardDetailItem[] newArray(int size) {
            return new BDLeaderboardDetailItem[size];
        }
    };
}
