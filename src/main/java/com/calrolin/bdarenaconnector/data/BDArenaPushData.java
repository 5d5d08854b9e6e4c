package com.calrolin.bdarenaconnector.data;

import com.calrolin.bdarenaconnector.utils.BDParams;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A push notification to send through BDArenaPush. Either body or locKey must be set; badge must
 * not be below -2. The identifier is made unique for each push and names it in the failure
 * callbacks and in the push feedback.
 */
public class BDArenaPushData {
    private final String identifier = UUID.randomUUID().toString();
    private int badge;
    private String body;
    private String locKey;
    private ArrayList<String> locArgs;
    private String sound;
    private String actionLocKey;
    private String launchImage;
    private boolean contentAvailable;
    private BDParams customParams;

    public String getIdentifier() {
        return identifier;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLocKey() {
        return locKey;
    }

    public void setLocKey(String locKey) {
        this.locKey = locKey;
    }

    public ArrayList<String> getLocArgs() {
        return locArgs;
    }

    public void setLocArgs(ArrayList<String> locArgs) {
        this.locArgs = locArgs;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getActionLocKey() {
        return actionLocKey;
    }

    public void setActionLocKey(String actionLocKey) {
        this.actionLocKey = actionLocKey;
    }

    public String getLaunchImage() {
        return launchImage;
    }

    public void setLaunchImage(String launchImage) {
        this.launchImage = launchImage;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void setContentAvailable(boolean contentAvailable) {
        this.contentAvailable = contentAvailable;
    }

    public BDParams getCustomParams() {
        return customParams;
    }

    public void setCustomParams(BDParams customParams) {
        this.customParams = customParams;
    }
}
