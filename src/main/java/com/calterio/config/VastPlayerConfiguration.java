/*
 * Holds the display settings for the VAST player: the skip delay, the overlay title, the texts of
 * the click alert with one is_loc flag for each, and the mute settings. The no-argument
 * constructor fills fixed English defaults. The JSON constructor starts from those defaults and
 * overwrites them key by key, Base64-decoding every text value. Setters let callers change any
 * field afterwards.
 */
package com.calterio.config;

import com.calterio.util.Base64;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VastPlayerConfiguration {
	
	//----------------------------------------------------------------------------------------------------------
	// Fields
	//----------------------------------------------------------------------------------------------------------
	
    private int skipButtonDelay;
    /**
     * Has no default and stays null unless the JSON or setFriendlyName supplies it.
     */
    private String friendlyName;
    private String overlayTitle;
    private boolean overlayTitleIsLoc;
    private String clickAlertTitle;
    private String clickAlertMessage;
    private String clickAlertOkButton;
    private String clickAlertCancelButton;
    private boolean clickAlertTitleIsLoc;
    private boolean clickAlertMessageIsLoc;
    private boolean clickAlertOkButtonIsLoc;
    private boolean clickAlertCancelButtonIsLoc;
    private boolean mute;
    private int muteRange;
    private int muteTimeStart;
    private int muteTimeEnd;
    
    //----------------------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------------------
    
    public VastPlayerConfiguration(){
    	// -1 is kept when no skip_button_delay is read.
    	skipButtonDelay = -1;
    	// Contains the literal token [remaining]; this class never substitutes it.
    	overlayTitle = "Please wait [remaining] seconds...";
    	overlayTitleIsLoc = false;
    	clickAlertTitle = "Open website";
    	clickAlertMessage = "Do you want to navigate to the website?";
    	clickAlertOkButton = "Yes!";
    	clickAlertCancelButton = "Not now...";
    	clickAlertTitleIsLoc = false;
    	clickAlertMessageIsLoc = false;
    	clickAlertOkButtonIsLoc = false;
    	clickAlertCancelButtonIsLoc = false;
    	mute = false;
    	muteRange = 0;
    	muteTimeStart = 0;
    	muteTimeEnd = 0;
    }
    
    public VastPlayerConfiguration(JSONObject config){
    	// Defaults are set first, so any field whose key is never reached keeps its default value.
    	this();
    	try{
    		// Keys are read in this order, and the first missing or malformed required key throws
    		// and stops the rest: without friendly_name, every field keeps its default and
    		// friendlyName stays null.
    		friendlyName = new String(Base64.decode(config.getString("friendly_name")));
    		// The decoded bytes become a String in the platform's default charset, as for every
    		// text field here.
    		overlayTitle = new String(Base64.decode(config.getString("overlay_title")));
    		// getBoolean also accepts the strings "true" and "false" in any case; any other value
    		// throws JSONException and ends parsing.
    		overlayTitleIsLoc = config.getBoolean("overlay_title_is_loc");
    		// getInt also accepts a numeric string such as "5". A missing key here leaves
    		// skipButtonDelay at -1 and every click alert and mute field at its default, while the
    		// three fields above stay set.
    		skipButtonDelay =  config.getInt("skip_button_delay");
    		clickAlertTitle = new String(Base64.decode(config.getString("click_alert_title")));
    		clickAlertMessage = new String(Base64.decode(config.getString("click_alert_message")));
    		clickAlertOkButton = new String(Base64.decode(config.getString("click_alert_ok_button_caption")));
    		clickAlertCancelButton = new String(Base64.decode(config.getString("click_alert_cancel_button_caption")));
    		clickAlertTitleIsLoc = config.getBoolean("click_alert_title_is_loc");
    		clickAlertMessageIsLoc = config.getBoolean("click_alert_message_is_loc");
    		clickAlertOkButtonIsLoc = config.getBoolean("click_alert_ok_button_caption_is_loc");
    		clickAlertCancelButtonIsLoc = config.getBoolean("click_alert_cancel_button_caption_is_loc");
    		// mute is the last required key; the three optInt calls return 0 for a missing or
    		// non-numeric value and cannot abort parsing.
    		mute = config.getBoolean("mute");
    		muteRange = config.optInt("mute_range");
    		muteTimeStart = config.optInt("mute_time_start");
    		muteTimeEnd = config.optInt("mute_time_end");
    	}catch (IOException e) {}
    	  catch (JSONException e) {}
    }

	//----------------------------------------------------------------------------------------------------------
	// Getters
	//----------------------------------------------------------------------------------------------------------

	public int getSkipButtonDelay() {
		return skipButtonDelay;
	}
	/**
	 * Returns null when no friendly_name was read or set.
	 */
	public String getFriendlyName() {
		return friendlyName;
	}
	public String getOverlayTitle() {
		return overlayTitle;
	}
	public boolean isOverlayTitleIsLoc() {
		return overlayTitleIsLoc;
	}
	public String getClickAlertTitle() {
		return clickAlertTitle;
	}
	public String getClickAlertMessage() {
		return clickAlertMessage;
	}
	public String getClickAlertOkButton() {
		return clickAlertOkButton;
	}
	public String getClickAlertCancelButton() {
		return clickAlertCancelButton;
	}
	public boolean isClickAlertTitleIsLoc() {
		return clickAlertTitleIsLoc;
	}
	public boolean isClickAlertMessageIsLoc() {
		return clickAlertMessageIsLoc;
	}
	public boolean isClickAlertOkButtonIsLoc() {
		return clickAlertOkButtonIsLoc;
	}
	public boolean isClickAlertCancelButtonIsLoc() {
		return clickAlertCancelButtonIsLoc;
	}
	public boolean isMute() {
		return mute;
	}
	public int getMuteRange() {
		return muteRange;
	}
	public int getMuteTimeStart() {
		return muteTimeStart;
	}
	public int getMuteTimeEnd() {
		return muteTimeEnd;
	}

	//----------------------------------------------------------------------------------------------------------
	// Setters
	//----------------------------------------------------------------------------------------------------------

	public void setSkipButtonDelay(int skipButtonDelay) {
		// Setters store values as given, with no range or null checks.
		this.skipButtonDelay = skipButtonDelay;
	}
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	public void setOverlayTitle(String overlayTitle) {
		this.overlayTitle = overlayTitle;
	}
	public void setOverlayTitleIsLoc(boolean overlayTitleIsLoc) {
		this.overlayTitleIsLoc = overlayTitleIsLoc;
	}
	public void setClickAlertTitle(String clickAlertTitle) {
		this.clickAlertTitle = clickAlertTitle;
	}
	public void setClickAlertMessage(String clickAlertMessage) {
		this.clickAlertMessage = clickAlertMessage;
	}
	public void setClickAlertOkButton(String clickAlertOkButton) {
		this.clickAlertOkButton = clickAlertOkButton;
	}
	public void setClickAlertCancelButton(String clickAlertCancelButton) {
		this.clickAlertCancelButton = clickAlertCancelButton;
	}
	public void setClickAlertTitleIsLoc(boolean clickAlertTitleIsLoc) {
		this.clickAlertTitleIsLoc = clickAlertTitleIsLoc;
	}
	public void setClickAlertMessageIsLoc(boolean clickAlertMessageIsLoc) {
		this.clickAlertMessageIsLoc = clickAlertMessageIsLoc;
	}
	public void setClickAlertOkButtonIsLoc(boolean clickAlertOkButtonIsLoc) {
		this.clickAlertOkButtonIsLoc = clickAlertOkButtonIsLoc;
	}
	public void setClickAlertCancelButtonIsLoc(boolean clickAlertCancelButtonIsLoc) {
		this.clickAlertCancelButtonIsLoc = clickAlertCancelButtonIsLoc;
	}
	public void setMute(boolean mute) {
		this.mute = mute;
	}
	public void setMuteRange(int muteRange) {
		this.muteRange = muteRange;
	}
	public void setMuteTimeStart(int muteTimeStart) {
		this.muteTimeStart = muteTimeStart;
	}
	public void setMuteTimeEnd(int muteTimeEnd) {
		this.muteTimeEnd = muteTimeEnd;
	}
    
}
