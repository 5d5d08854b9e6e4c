/*
 * A mutable settings bag that OISinstreamController reads at the moment each value is needed. The
 * preroll list is copied when loading starts, while the countdown text and close delay are read on
 * every playback tick, so changing them during an ad takes effect on the next tick.
 */
package com.peltevel.android.model;

import java.util.ArrayList;

/**
 * Settings of one instream controller: the preroll URLs, playback and countdown options, the
 * close button delay (seconds, -1 = no button) and the texts of the click-through alert.
 */
public class OISconfig {

	/**
	 * Play order: the controller takes URLs from the front of its copy.
	 */
	private ArrayList<String> prerolls = new ArrayList<String>();
	private int minBitrate = 0;
	/**
	 * When true a parsed video ad starts at once; when false the controller calls
	 * linearPreparedToPlay and waits for startLinearAd.
	 */
	private boolean linearAutostart = true;
	private boolean countdownEnabled = false;
	/**
	 * [remaining] becomes the whole seconds left, rounded up, and [percent] the part already
	 * played.
	 */
	private String countdownText = "[remaining]";
	/**
	 * Any negative value shows no close button; 0 shows it from the first tick.
	 */
	private int linearCloseButtonDelay = -1;
	private String clickThruAlertTitle = "Open website";
	private String clickThruAlertMessage = "Do you want to navigate to the website?";
	private String clickThruAlertOpenButtonTitle = "Open";
	private String clickThruAlertCancelButtonTitle = "Cancel";
	/**
	 * Shows a centered ProgressBar while each preroll is parsed.
	 */
	private boolean showLoadingView = false;

	public void addPreroll(String url) {
		prerolls.add(url);
	}

	/**
	 * Returns the live list; the controller copies it in onBeforeContent, so changes made after
	 * that apply only from the next call.
	 */
	public ArrayList<String> getPrerolls() {
		return prerolls;
	}

	public int getMinBitrate() {
		return minBitrate;
	}

	public boolean isLinearAutostart() {
		return linearAutostart;
	}

	public void setLinearAutostart(boolean linearAutostart) {
		this.linearAutostart = linearAutostart;
	}

	public boolean isCountdownEnabled() {
		return countdownEnabled;
	}

	public void setCountdownEnabled(boolean countdownEnabled) {
		this.countdownEnabled = countdownEnabled;
	}

	public String getCountdownText() {
		return countdownText;
	}

	public void setCountdownText(String countdownText) {
		this.countdownText = countdownText;
	}

	public int getLinearCloseButtonDelay() {
		return linearCloseButtonDelay;
	}

	public void setLinearCloseButtonDelay(int linearCloseButtonDelay) {
		this.linearCloseButtonDelay = linearCloseButtonDelay;
	}

	public String getClickThruAlertTitle() {
		return clickThruAlertTitle;
	}

	public void setClickThruAlertTitle(String clickThruAlertTitle) {
		this.clickThruAlertTitle = clickThruAlertTitle;
	}

	public String getClickThruAlertMessage() {
		return clickThruAlertMessage;
	}

	public void setClickThruAlertMessage(String clickThruAlertMessage) {
		this.clickThruAlertMessage = clickThruAlertMessage;
	}

	public String getClickThruAlertOpenButtonTitle() {
		return clickThruAlertOpenButtonTitle;
	}

	public void setClickThruAlertOpenButtonTitle(String clickThruAlertOpenButtonTitle) {
		this.clickThruAlertOpenButtonTitle = clickThruAlertOpenButtonTitle;
	}

	public String getClickThruAlertCancelButtonTitle() {
		return clickThruAlertCancelButtonTitle;
	}

	public void setClickThruAlertCancelButtonTitle(String clickThruAlertCancelButtonTitle) {
		this.clickThruAlertCancelButtonTitle = clickThruAlertCancelButtonTitle;
	}

	public boolean isShowLoadingView() {
		return showLoadingView;
	}

	public void setShowLoadingView(boolean showLoadingView) {
		this.showLoadingView = showLoadingView;
	}
}
