package com.calterio.util.vast;

import com.peltevel.android.model.OISvast2;

/**
 * What VastVideoViewController needs to play one ad: the cached video file, the click-through URL
 * and the parsed VAST, whose trackers it fires.
 */
public class VastVideoConfiguration {

	/**
	 * Kept after parsing because the controller fires this ad's trackers through it during
	 * playback.
	 */
	private OISvast2 mVast;
	/**
	 * The local path CacheService.getOrDownload returned, not the remote media URL.
	 */
	private String mDiskMediaFileUrl;

	public VastVideoConfiguration(OISvast2 vast, String diskMediaFileUrl) {
		mVast = vast;
		mDiskMediaFileUrl = diskMediaFileUrl;
	}

	public String getDiskMediaFileUrl() {
		return mDiskMediaFileUrl;
	}

	/** Empty when the ad has no click-through. */
	public String getClickThroughUrl() {
		return mVast.getClickThrough();
	}

	/** Fires the trackers of a VAST event ("start", "midpoint", "click"...) once. */
	public void callTracker(String event) {
		mVast.callTrackerAndDelete(event);
	}
}
