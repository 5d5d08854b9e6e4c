/*
 * Keeps one process-wide connector that sets up BDArenaConnectorCore and forwards the app's calls
 * to it. initializeWithAppKey must run first: it creates the instance, initializes the core,
 * registers the instance as the core's listener, sets the language from a string resource and
 * initializes the UI settings. Until then getInstance returns null, and the forwarding methods
 * depend on the core already existing. The core calls back into the listener methods, which build
 * localized texts and show them through the shared notifications manager, or open the ad activity.
 * All resources are found by name in the host app's package at runtime.
 */
package com.calrolin.bdarenaconnector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.core.BDArenaAchievements;
import com.calrolin.bdarenaconnector.core.BDArenaChatConnector;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorCore;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorListener;
import com.calrolin.bdarenaconnector.core.BDArenaLeaderboards;
import com.calrolin.bdarenaconnector.core.BDArenaPlayConnector;
import com.calrolin.bdarenaconnector.core.BDArenaPush;
import com.calrolin.bdarenaconnector.data.BDArenaAdClipConfigData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.modules.adv.BDArenaAdvActivity;
import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.util.List;

public class BDArenaConnector implements BDArenaConnectorCore.BDArenaConnectorCoreListener {
	private static final String TAG = "BDArenaConnector";
	/**
	 * Monitor that getInstance and hasInstance synchronize on while reading mInstance.
	 */
	private static final Object mLock = new Object();
	private static BDArenaConnector mInstance = null;
	/**
	 * Context kept for the instance's lifetime; every resource lookup and the ad activity launch
	 * go through it.
	 */
	private Context _context;
	
	private BDArenaNotificationsManager notificationsManager;
	
	/**
	 * Private constructor
	 * 
	 */
	private BDArenaConnector(Context c) {
		// Initialize variables
		_context = c;
		
		// Set default fonts if no fonts are set
		if (BDArenaUISettings.getBoldTypeface() == null) {
			// The font is found by name as a raw resource of the host app's package, and
			// getIdentifier yields 0 when no such resource exists.
			int resID = _context.getResources().getIdentifier("copperplate", "raw", _context.getPackageName());
			
			BDArenaUISettings.setBoldTypeface(BDUtils.getFontFromRes(c, resID));
		}
		// The normal typeface defaults to the same raw font as the bold one; each default is
		// applied only while that typeface is still null, so a typeface set before initialization
		// is kept.
		if (BDArenaUISettings.getNormalTypeface() == null){
			int resID = _context.getResources().getIdentifier("copperplate", "raw", _context.getPackageName());
			
			BDArenaUISettings.setNormalTypeface(BDUtils.getFontFromRes(c, resID));
		}
		
		// Initialize components
		notificationsManager = new BDArenaNotificationsManager();
	}
	
	/**
	 * Provides the singleton instance of this object
	 * 
	 * @return					The singleton instance
	 */
	public static BDArenaConnector getInstance() {
		// This method never creates the instance: before initializeWithAppKey it logs and returns
		// null, so callers must check for null or call hasInstance first.
		synchronized ( mLock ) {
			// Only do stuff if the instance object does not exist yet
			if ( mInstance == null ) {
				Log.d(TAG, "'BDArenaConnector' not initialized yet. To initialize BDArenaConnector, please call 'initializeWithApiKey' class method");
			}
			
			// Return the instance
			return mInstance;
		}
	}
	
	/**
	 * Returns whether the shared instance for this object has been initialized
	 * 
	 * @return	YES to indicate that there is an existing instance for the object, NO otherwise
	 */
	public static boolean hasInstance() {
		synchronized ( mLock ) {
			return mInstance != null;
		}
	}
	
	/**
	 * Initialize the whole connector system using the given appKey.
	 * Only the first call to this method will take effect
	 */
	public static BDArenaConnector initializeWithAppKey(Context context, String appKey, boolean runInSandbox) {
		// Only the first call builds anything; later calls return the existing instance and ignore
		// their context, appKey and runInSandbox.
		if (mInstance == null) {
			// Create new instance
			mInstance = new BDArenaConnector(context);
			
			// Initialize core connector
			BDArenaConnectorCore.initializeWithAppKey(context, appKey, runInSandbox);
			
			// Register instance as core listener
			BDArenaConnectorCore.getInstance().setCoreListener(mInstance);
			
			// Set current language settings
			int resID = context.getResources().getIdentifier("language", "string", context.getPackageName());
			// The core must already be initialized here, because both this call and
			// setCoreListener go through its getInstance. The host app must define a string
			// resource named "language", because getString throws Resources.NotFoundException for
			// an id of 0.
			BDArenaConnectorCore.getInstance().setCurrentLanguage(context.getString(resID));
			
			// Initialize rest of UI settings
			BDArenaUISettings.init(context);
		}
		
		return mInstance;
	}
	
	/*
	 * CORE LISTENER
	 */
	public void authReceivedForLocalPlayerWithData(BDArenaPlayerData playerData, boolean alreadyMet, boolean offlineMode) {
		// Picks the greeting from alreadyMet and the player data, then appends ", " and the
		// nickname. For example, a registered player who is not male and was already met, with
		// nickname N, gets the welcome_back_f text followed by ", N".
		String toastString = "";
		
		// Prepare greetings string
		if (alreadyMet) {
			int resID;
			
			// The female form is used only for registered players; an unregistered player always
			// gets welcome_back, whatever isMale returns.
			if (playerData.isRegistered() && !playerData.isMale()) {
				resID = _context.getResources().getIdentifier("welcome_back_f", "string", _context.getPackageName());
			} else {
				resID = _context.getResources().getIdentifier("welcome_back", "string", _context.getPackageName());
			}
			
			toastString = new StringBuilder().append(_context.getResources().getString(resID)).append(", ").append(playerData.getNickname()).toString();
		}
		else {
			int resID = _context.getResources().getIdentifier("welcome", "string", _context.getPackageName());
			
			toastString = new StringBuilder().append(_context.getResources().getString(resID)).append(", ").append(playerData.getNickname()).toString();
		}
		
		// Only show the notification if we are online
		if (!offlineMode) {
			// The greeting is still built when offline but is not shown; it uses the overload
			// without an image.
			notificationsManager.showAuthBadgeWithText(_context, toastString);
		}
	}
	
	public void onShowAdvActivity(String url) {
		// While an ad activity is running, further requests are dropped and their URL is lost.
		if (!BDArenaAdvActivity.isRunning()) {
			// Launch ADV activity
			Intent i = new Intent(_context, BDArenaAdvActivity.class);
			Bundle b = new Bundle();
			// The URL travels to the activity in the extras under the key "url".
			b.putString("url", url);
			i.putExtras(b);
			_context.startActivity(i);
		}
	}
	
	public void onShowNotificationForEarnedAchievement(String title) {
		// Builds the text as the achievements_earned string, then " : ", then the title. Unlike
		// the auth greeting, this badge is shown whether or not the core is offline.
		int resID = _context.getResources().getIdentifier("achievements_earned", "string", _context.getPackageName());
		String notText = new StringBuilder().append(_context.getString(resID)).append(" : ").append(title).toString();
		
		resID = _context.getResources().getIdentifier("bdarenaconnector_notification_achievement_earned", "drawable", _context.getPackageName());
		// The badge uses the overload that also sets an image, loaded from the drawable resource
		// named above.
		notificationsManager.showAuthBadgeWithText(_context, notText, _context.getResources().getDrawable(resID));
	}
	
	/*
	 * PUBLIC INTERFACE
	 */
	public BDArenaNotificationsManager getNotificationsManager() {
		// Returns the manager created in the constructor, the same object for the whole life of
		// the instance.
		return notificationsManager;
	}
	
	/**
	 * Each method below passes its arguments unchanged to the core singleton and returns the
	 * core's result; this class keeps no state of its own for them.
	 */
	public void requestAuth() {
		BDArenaConnectorCore.getInstance().requestAuth();
	}
	
	public void registerEventsObserver(BDArenaConnectorListener observer) {
		BDArenaConnectorCore.getInstance().registerEventsObserver(observer);
	}
	
	public void unregisterEventsObserver(BDArenaConnectorListener observer) {
		BDArenaConnectorCore.getInstance().unregisterEventsObserver(observer);
	}
	
	public boolean isLocalPlayerAuthenticated() {
		return BDArenaConnectorCore.getInstance().isLocalPlayerAuthenticated();
	}
	
	public boolean isLocalPlayerRegistered() {
		return BDArenaConnectorCore.getInstance().isLocalPlayerRegistered();
	}
	
	public String getAccessToken() {
		return BDArenaConnectorCore.getInstance().getAccessToken();
	}
	
	public BDArenaPlayerData getLocalPlayerData() {
		return BDArenaConnectorCore.getInstance().getLocalPlayerData();
	}
	
	public void getDataForPlayerWithAuid(int auid) {
		BDArenaConnectorCore.getInstance().getDataForPlayerWithAuid(auid);
	}
	
	public void getDataForPlayersWithAuid(List<Integer> auids) {
		BDArenaConnectorCore.getInstance().getDataForPlayersWithAuid(auids);
	}
	
	public void registerLocalPlayerProfileWithEmail(String email, String nickname, String password, int dob, boolean male, byte[] imageData) {
		BDArenaConnectorCore.getInstance().registerLocalPlayerProfileWithEmail(email, nickname, password, dob, male, imageData);
	}
	
	public void updateLocalPlayerProfileWithNickname(String nickname, String newPassword, String currentPassword, int dob, boolean male, byte[] imageData) {
		BDArenaConnectorCore.getInstance().updateLocalPlayerProfileWithNickname(nickname, newPassword, currentPassword, dob, male, imageData);
	}
	
	public void loginWithEmail(String email, String password) {
		BDArenaConnectorCore.getInstance().loginWithEmail(email, password);
	}
	
	public void logout() {
		BDArenaConnectorCore.getInstance().logout();
	}
	
	public void resetPassword(String email) {
		BDArenaConnectorCore.getInstance().resetPassword(email);
	}
	
	public void advBannerStartRotation() {
		BDArenaConnectorCore.getInstance().advBannerStartRotation();
	}
	
	public void advBannerStopRotation() {
		BDArenaConnectorCore.getInstance().advBannerStopRotation();
	}
	
	public void advEnableRotationForBannerFormat(int bannerformat) {
		BDArenaConnectorCore.getInstance().advEnableRotationForBannerFormat(bannerformat);
	}
	
	public void advDisableRotationForBannerFormat(int bannerformat) {
		BDArenaConnectorCore.getInstance().advDisableRotationForBannerFormat(bannerformat);
	}
	
	public boolean advIsBannerRotationActive() {
		return BDArenaConnectorCore.getInstance().advIsBannerRotationActive();
	}
	
	public LinearLayout advGetBannerViewForAdFormat(int adFormat) {
		return BDArenaConnectorCore.getInstance().advGetBannerViewForAdFormat(adFormat);
	}
	
	public LinearLayout advGetFullscreenSmartphoneBannerView() {
		return BDArenaConnectorCore.getInstance().advGetFullscreenSmartphoneBannerView();
	}
	
	public LinearLayout advGetFullscreenTabletBannerView() {
		return BDArenaConnectorCore.getInstance().advGetFullscreenTabletBannerView();
	}
	
	public void advRequestBannerWithFormat(int bannerFormat) {
		BDArenaConnectorCore.getInstance().advRequestBannerWithFormat(bannerFormat);
	}
	
	public void advRequestSmartphoneFullscreenBanner() {
		BDArenaConnectorCore.getInstance().advRequestSmartphoneFullscreenBanner();
	}
	
	public void advRequestTabletFullscreenBanner() {
		BDArenaConnectorCore.getInstance().advRequestTabletFullscreenBanner();
	}
	
	public void advRequestAdClipInView(Context context, RelativeLayout containerView) {
		// This overload passes null for the settings; the three-argument overload passes the
		// caller's settings through.
		BDArenaConnectorCore.getInstance().advRequestAdClipInView(context, containerView, null);
	}
	
	public void advRequestAdClipInView(Context context, RelativeLayout containerView, BDArenaAdClipConfigData settings) {
		BDArenaConnectorCore.getInstance().advRequestAdClipInView(context, containerView, settings);
	}
	
	public void advPlayAdClipInView(RelativeLayout containerView) {
		BDArenaConnectorCore.getInstance().advPlayAdClipInView(containerView);
	}
	
	public void advSkipAdClipInView(RelativeLayout containerView) {
		BDArenaConnectorCore.getInstance().advSkipAdClipInView(containerView);
	}
	
	public void advResizeAdClipInView(RelativeLayout containerView, int width, int height) {
		BDArenaConnectorCore.getInstance().advResizeAdClipInView(containerView, width, height);
	}
	
	public void advRequestBannerInViewWithFormat(LinearLayout bannerHolder, int adFormat) {
		BDArenaConnectorCore.getInstance().advRequestBannerInViewWithFormat(bannerHolder, adFormat);
	}
	
	public boolean advKeepSkipButtonHiddenAfterDelay() {
		return BDArenaConnectorCore.getInstance().advKeepSkipButtonHiddenAfterDelay();
	}
	
	public void setAdvKeepSkipButtonHiddenAfterDelay(boolean advKeepSkipButtonHiddenAfterDelay) {
		BDArenaConnectorCore.getInstance().setAdvKeepSkipButtonHiddenAfterDelay(advKeepSkipButtonHiddenAfterDelay);
	}
	
	public int getAdClipSkipDelayValue() {
		return BDArenaConnectorCore.getInstance().getAdClipSkipDelayValue();
	}
	
	/**
	 * The overload without arguments and this per-slot overload each map to the core method of the
	 * same shape.
	 */
	public int getAdClipSkipDelayValue(String slotId) {
		return BDArenaConnectorCore.getInstance().getAdClipSkipDelayValue(slotId);
	}
	
	public String getAppKey() {
		return BDArenaConnectorCore.getInstance().getAppKey();
	}
	
	public int getTaskInProgress() {
		return BDArenaConnectorCore.getInstance().getTaskInProgress();
	}
	
	public boolean isOffline() {
		return BDArenaConnectorCore.getInstance().isOffline();
	}
	
	public boolean isForceAutoretryIfAuthFails() {
		return BDArenaConnectorCore.getInstance().isForceAutoretryIfAuthFails();
	}
	
	public void setForceAutoretryIfAuthFails(boolean forceAutoretryIfAuthFails) {
		BDArenaConnectorCore.getInstance().setForceAutoretryIfAuthFails(forceAutoretryIfAuthFails);
	}
	
	/**
	 * The play, chat, leaderboard, achievement and push objects are the core's own; this class
	 * only hands them out.
	 */
	public BDArenaPlayConnector getPlayConnector() {
		return BDArenaConnectorCore.getInstance().getPlayConnector();
	}
	
	public BDArenaChatConnector getChatConnector() {
		return BDArenaConnectorCore.getInstance().getChatConnector();
	}
	
	public BDArenaLeaderboards getLeaderboardsConnector() {
		return BDArenaConnectorCore.getInstance().getLeaderboardsConnector();
	}
	
	public BDArenaAchievements getAchievementsConnector() {
		return BDArenaConnectorCore.getInstance().getAchievementsConnector();
	}
	
	public BDArenaPush getPushConnector() {
		return BDArenaConnectorCore.getInstance().getPushConnector();
	}
	
	public boolean isRunningInSandbox() {
		return BDArenaConnectorCore.getInstance().isRunningInSandbox();
	}
	
	/**
	 * Enabling and disabling are forwarded directly; whether the thread actually starts or stops
	 * is decided by the core.
	 */
	public void enableAliveThread() {
		BDArenaConnectorCore.getInstance().enableAliveThread();
	}
	
	public void disableAliveThread() {
		BDArenaConnectorCore.getInstance().disableAliveThread();
	}

}
