/*
 * Holds display settings for an ad clip: countdown text, where the countdown label sits, the texts
 * of the alert shown on click-through, a frequency-cap slot identifier and whether a loading view
 * is shown. The nested classes supply integer codes for finish reasons and label positions.
 * labelPosition is a plain int, so nothing here checks it against those codes. The copy
 * constructor lets a caller take a separate copy before changing settings.
 */
package com.calrolin.bdarenaconnector.data;

public class BDArenaAdClipConfigData {
    private String countdownText;
    /**
     * -1 matches neither label position code (1 top, 2 bottom), so it marks the position as not
     * chosen.
     */
    private int labelPosition = -1;
    private String clickThruAlertTitle;
    private String clickThruAlertMessage;
    private String clickThruAlertCancelButtonTitle;
    private String clickThruAlertOpenButtonTitle;
    private String frequencyCapSlotIdentifier;
    private boolean showLoadingView = false;

    /**
     * Codes telling why clip playback finished: 1 when it ran to the end, 2 when it was skipped.
     */
    public static class BDArenaAdvAdClipDidFinishReason {
        public static final int BDArenaAdvAdClipDidFinishReasonPlaybackEnded = 1;
        public static final int BDArenaAdvAdClipDidFinishReasonPlaybackSkipped = 2;
    }

    public static class BDArenaAdvAdClipCountdownLabelPosition {
        public static final int BDArenaAdvAdClipCountdownLabelPositionTop = 1;
        public static final int BDArenaAdvAdClipCountdownLabelPositionBottom = 2;
    }

    public BDArenaAdClipConfigData() {
    }

    /**
     * Copies each field one by one; strings are immutable, so sharing them keeps the copy
     * independent. A field added to the class must be added here too, or copies fall back to that
     * field's default. A null argument throws NullPointerException.
     */
    public BDArenaAdClipConfigData(BDArenaAdClipConfigData configData) {
        countdownText = configData.countdownText;
        labelPosition = configData.labelPosition;
        clickThruAlertTitle = configData.clickThruAlertTitle;
        clickThruAlertMessage = configData.clickThruAlertMessage;
        clickThruAlertCancelButtonTitle = configData.clickThruAlertCancelButtonTitle;
        clickThruAlertOpenButtonTitle = configData.clickThruAlertOpenButtonTitle;
        frequencyCapSlotIdentifier = configData.frequencyCapSlotIdentifier;
        showLoadingView = configData.showLoadingView;
    }

    public String getCountdownText() {
        return countdownText;
    }

    public void setCountdownText(String countdownText) {
        this.countdownText = countdownText;
    }

    public int getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(int labelPosition) {
        this.labelPosition = labelPosition;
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

    public String getClickThruAlertCancelButtonTitle() {
        return clickThruAlertCancelButtonTitle;
    }

    public void setClickThruAlertCancelButtonTitle(String clickThruAlertCancelButtonTitle) {
        this.clickThruAlertCancelButtonTitle = clickThruAlertCancelButtonTitle;
    }

    public String getClickThruAlertOpenButtonTitle() {
        return clickThruAlertOpenButtonTitle;
    }

    public void setClickThruAlertOpenButtonTitle(String clickThruAlertOpenButtonTitle) {
        this.clickThruAlertOpenButtonTitle = clickThruAlertOpenButtonTitle;
    }

    public String getFrequencyCapSlotIdentifier() {
        return frequencyCapSlotIdentifier;
    }

    public void setFrequencyCapSlotIdentifier(String frequencyCapSlotIdentifier) {
        this.frequencyCapSlotIdentifier = frequencyCapSlotIdentifier;
    }

    public boolean isShowLoadingView() {
        return showLoadingView;
    }

    public void setShowLoadingView(boolean showLoadingView) {
        this.showLoadingView = showLoadingView;
    }
}
