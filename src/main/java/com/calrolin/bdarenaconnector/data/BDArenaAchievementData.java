/*
 * Carries one achievement's id, completion percentage, points, title, description and image
 * address. initWithParams builds it from a server JSON object, and it is passed between Android
 * components as a Parcelable. Text fields arrive encoded and go through BDBase64.decode before
 * being stored. writeToParcel and readFromParcel must handle the fields in the same order. CREATOR
 * rebuilds an instance through the Parcel constructor.
 */
package com.calrolin.bdarenaconnector.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrolin.bdarenaconnector.utils.BDBase64;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BDArenaAchievementData implements Parcelable {
    private int achievementId;
    private float percentComplete;
    private int points;
    private String achievementTitle;
    private String achievementDescription;
    private String achievementImageUrl;

    /**
     * Used by CREATOR; fills every field from the parcel in the order writeToParcel wrote them.
     */
    public BDArenaAchievementData(Parcel in) {
        readFromParcel(in);
    }

    public BDArenaAchievementData() {

    }

    /**
     * "id", "percent_complete", "points", "title" and "description" are required. A missing key
     * raises JSONException and a failed decode raises IOException, and both pass to the caller;
     * only "image" is optional.
     */
    public static BDArenaAchievementData initWithParams(JSONObject achievement_obj) throws JSONException, IOException {
        BDArenaAchievementData achievement = new BDArenaAchievementData();
        // id
        achievement.setAchievementId(achievement_obj.getInt("id"));
        // percent complete
        achievement.setPercentComplete(Float.valueOf(achievement_obj.getString("percent_complete")));
        // points
        achievement.setPoints(achievement_obj.getInt("points"));
        // title
        achievement.setAchievementTitle(new String(BDBase64.decode(achievement_obj.getString("title"))));
        // description
        achievement.setAchievementDescription(new String(BDBase64.decode(achievement_obj.getString("description"))));
        // image URL
        try {
            // Only a missing or unreadable "image" key is caught, and it gives a null URL; a
            // decode failure still throws IOException out of the method.
            String imageurl = achievement_obj.getString("image");
            achievement.setAchievementImageUrl(new String(BDBase64.decode(imageurl)));
        } catch (JSONException e) {
            achievement.setAchievementImageUrl(null);
        }

        return achievement;
    }

    public int getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(int achievementId) {
        this.achievementId = achievementId;
    }

    public float getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(float percentComplete) {
        this.percentComplete = percentComplete;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getAchievementTitle() {
        return achievementTitle;
    }

    public void setAchievementTitle(String achievementTitle) {
        this.achievementTitle = achievementTitle;
    }

    public String getAchievementDescription() {
        return achievementDescription;
    }

    public void setAchievementDescription(String achievementDescription) {
        this.achievementDescription = achievementDescription;
    }

    public String getAchievementImageUrl() {
        return achievementImageUrl;
    }

    public void setAchievementImageUrl(String achievementImageUrl) {
        this.achievementImageUrl = achievementImageUrl;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence int, float, int, then three strings is the parcel layout; readFromParcel
        // reads the same sequence, and changing one side without the other assigns values to the
        // wrong fields.
        dest.writeInt(achievementId);
        dest.writeFloat(percentComplete);
        dest.writeInt(points);
        dest.writeString(achievementTitle);
        dest.writeString(achievementDescription);
        dest.writeString(achievementImageUrl);
    }

    private void readFromParcel(Parcel in) {
        achievementId = in.readInt();
        percentComplete = in.readFloat();
        points = in.readInt();
        achievementTitle = in.readString();
        achievementDescription = in.readString();
        achievementImageUrl = in.readString();
    }

    /**
     * Android looks up this static field by name to recreate instances from a parcel.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                public BDArenaAchievementData createFromParcel(Parcel in) {
                    return new BDArenaAchievementData(in);
                }

                public BDArenaAchievementData[] newArray(int size) {
                    return new BDArenaAchievementData[size];
                }
            };
}
