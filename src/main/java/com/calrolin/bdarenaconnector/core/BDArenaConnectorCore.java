/*
 * Central singleton that connects a game to the gate (auth and profile), chat, play, ad,
 * leaderboard, achievement and push modules. Public methods either call a module directly or start
 * a Thread or AsyncTask that runs a blocking gate or ad call away from the caller's thread.
 * Modules report back through private callback classes, and each callback posts a Runnable to a
 * main-looper Handler that fans the event out to every registered observer. The instance shares
 * listeners, taskInProgress, isOffline, udid and the auth flags across these threads.
 * initializeWithAppKey has to run first, because it creates the observer list, callbacks and
 * modules, and requestAuth only proceeds once a UDID is known.
 */
package com.calrolin.bdarenaconnector.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.data.BDArenaAdClipConfigData;
import com.calrolin.bdarenaconnector.data.BDArenaLeaderboardData;
import com.calrolin.bdarenaconnector.data.BDArenaMatchData;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.data.BDArenaRoomData;
import com.calrolin.bdarenaconnector.data.BDArenaScoreData;
import com.calrolin.bdarenaconnector.data.BDArenaTableData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.gcm.GCMRegister;
import com.calrolin.bdarenaconnector.utils.BDArenaFrequencyCapManager;
import com.calrolin.bdarenaconnector.utils.BDParams;
import com.calrolin.bdarenaconnector.utils.BDUniqueIdentifierUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton entry point of the SDK. It owns the gate, chat, play, adv,
 * leaderboards, achievements and push modules and forwards their events to
 * the registered BDArenaConnectorListener observers on the main thread.
 */
@SuppressLint("NewApi")
public class BDArenaConnectorCore {

	/**
	 * Log tag used by every Log.d call in this class.
	 */
	private static final String TAG = "BDArenaConnector";
	public static final String SDK_VERSION = "3.0.1";

	/**
	 * Holds the single instance, which only initializeWithAppKey assigns. Being protected, it can
	 * also be read directly by classes in the same package.
	 */
	protected static BDArenaConnectorCore mInstance;
	/**
	 * getInstance, hasInstance and observer registration and removal all synchronize on this
	 * static lock.
	 */
	private static final Object mLock = new Object();

	/**
	 * Set in initHiddenWithAppKey and also handed to BDArenaFrequencyCapManager there.
	 */
	private String appKey;
	/**
	 * Copied into the gate only when authWithUDID starts a new auth loop, so a change made while a
	 * loop is running reaches the gate on the next loop.
	 */
	private boolean forceAutoretryIfAuthFails;
	/**
	 * Null until a saved UDID is found or the generator callback delivers one. requestAuth only
	 * calls the gate while this is non-null.
	 */
	private String udid;
	/**
	 * Starts as true in initHiddenWithAppKey. It then takes the value reported with a successful
	 * auth and becomes false when auth fails.
	 */
	private boolean isOffline;
	/**
	 * The last task id passed to didStartTask, or 0 after a completion callback has reset it. Some
	 * callbacks reset it on the reporting thread and others inside the main-thread Runnable.
	 */
	private int taskInProgress;
	private Context context;
	/**
	 * A CopyOnWriteArrayList, so the main-thread for-each loops iterate a snapshot while another
	 * thread adds or removes an observer, and no ConcurrentModificationException is thrown.
	 */
	private CopyOnWriteArrayList<BDArenaConnectorListener> listeners;
	/**
	 * Maps the decimal string of a player's auid to the last encoded profile string seen for that
	 * player. profileDidChangeForPlayer uses it to drop repeated notifications.
	 */
	private HashMap<String, Object> profileUpdaterHashMap;
	/**
	 * Background polling thread created and started once per instance in initHiddenWithAppKey.
	 */
	private ApplicationAliveThread applicationAliveThread;
	/**
	 * Set by enableAliveThread. While it is true, each 500 ms tick of the alive thread adds to
	 * enablingTimeout.
	 */
	private boolean aliveThreadEnabling;
	/**
	 * Milliseconds counted since enableAliveThread. It is reset to 0 when the countdown ends or
	 * when disableAliveThread is called.
	 */
	private int enablingTimeout;
	/**
	 * While this is true and the app is in background, each tick calls
	 * applicationDidEnterBackground. Any tick with the app in foreground sets it back to true.
	 */
	private boolean aliveThreadEnabled;
	/**
	 * Records that requestAuth was called, so the UDID generator callback knows whether to start
	 * or fail auth once it finishes.
	 */
	private boolean isAuthRequested;
	/**
	 * Makes the check-and-set of the gate's auth-loop flag in authWithUDID atomic across threads.
	 */
	private Object authLock = new Object();
	/**
	 * Static, so it survives instance replacement. initializeWithAppKey builds a fresh instance
	 * when this is true, even if one already exists.
	 */
	private static boolean isInBackground;
	/**
	 * Single receiver kept separate from the observer list. Calls to it are not guarded against
	 * null, so setCoreListener has to run before auth results, ad activity requests or achievement
	 * notices arrive.
	 */
	private BDArenaConnectorCoreListener coreListener;
	/**
	 * Plain stored value with a default of "en", exposed through the getter and setter.
	 */
	private String currentLanguage = "en";
	/**
	 * Stored only here and read through advKeepSkipButtonHiddenAfterDelay(). It is false after
	 * construction.
	 */
	private boolean advKeepSkipButtonHiddenAfterDelay;

	/**
	 * Bound to the main looper of the context. Every observer notification, and some coreListener
	 * calls, are posted through it.
	 */
	private Handler handler;

	/**
	 * Set to true when logout succeeds. On the next successful auth, chat and play are told that
	 * the local profile changed, and then it is cleared.
	 */
	protected boolean notifyProfileDidUpdateAfterAuth = false;

	// ============== MODULE REFS ================
	private BDArenaGate gateConnector;
	/**
	 * Module instances, each created once in initHiddenWithAppKey with its matching callback
	 * object.
	 */
	private BDArenaChatConnector chatConnector;
	private BDArenaPlayConnector playConnector;
	private BDArenaAdvConnector advConnector;
	private BDArenaCustomAdvConnector customAdvConnector;
	/**
	 * Callback objects handed to the module constructors. Each one translates module events into
	 * observer notifications on the main thread.
	 */
	private ArenaGateCallback arenaGateCallback;
	private ArenaChatCallback arenaChatCallback;
	private ArenaPlayCallback arenaPlayCallback;
	/**
	 * Shared by advConnector and customAdvConnector, so observers cannot tell from the callback
	 * alone which of the two raised an event.
	 */
	private ArenaAdvCallback arenaAdvCallback;
	private BDArenaLeaderboards leaderboardsConnector;
	private BDArenaAchievements achievementsConnector;
	private BDArenaPush pushConnector;

	/**
	 * Callbacks for the leaderboard, achievement and push modules, built and passed to their
	 * modules the same way as the ones above.
	 */
	private ArenaLeaderboardsCallback arenaLeaderboardsCallback;
	private ArenaAchievementsCallback arenaAchievementsCallback;
	private ArenaPushCallback arenaPushCallback;

	/**
	 * Interface for the single coreListener, which receives a few events directly instead of
	 * through the observer list.
	 */
	public interface BDArenaConnectorCoreListener {
		/**
		 * Called on the main thread after every observer has been told about the auth and
		 * taskInProgress has been reset.
		 */
		public void authReceivedForLocalPlayerWithData(BDArenaPlayerData localPlayerData, boolean alreadyMet,
				boolean isOffline);

		/**
		 * Called on whatever thread invokes showAdvActivity, because that call is not posted to
		 * the handler.
		 */
		public void onShowAdvActivity(String url);

		/**
		 * Delivered through handler.post, so it always runs on the main thread.
		 */
		public void onShowNotificationForEarnedAchievement(String title);
	}

	/**
	 * Creates the core bound to the given context. Instances are obtained
	 * through initializeWithAppKey.
	 * 
	 * @param context
	 *            The application or activity context.
	 */
	private BDArenaConnectorCore(Context context) {
		// The current context MUST be already existing
		this.context = context;
		// Handler creation needs a live context, because it reads the context's main looper here.
		this.handler = new Handler(context.getMainLooper());
		// Skip-button flag starts false for every new instance, including one built to replace an
		// earlier instance.
		this.advKeepSkipButtonHiddenAfterDelay = false;

	}

	/**
	 * Get the current instance of BDArenaConnectorCore class, null if class has
	 * not been initialized yet.
	 * 
	 * @return The current instance of the BDArenaConnectorCore class.
	 */
	public static BDArenaConnectorCore getInstance() {
		// Reads the instance under the same lock that hasInstance and observer registration use.
		synchronized (mLock) {
			if (mInstance == null)
				Log.d(TAG,
						"'BDArenaConnector' not initialized yet. To initialize BDArenaConnector, please call 'initializeWithApiKey' class method");
			// Returns null before initialization, after logging a hint instead of throwing.
			return mInstance;
		}
	}

	/**
	 * Checks for an instance without the log message that getInstance writes when none exists.
	 */
	public static boolean hasInstance() {
		synchronized (mLock) {
			return mInstance != null;
		}
	}

	/**
	 * Initializes the singleton. If an instance already exists and the
	 * application is not in background, the existing instance is returned
	 * unchanged; otherwise a new instance is created.
	 * 
	 * The param 'runInSandboxEnvironment' should be true only for test
	 * purposes.
	 * 
	 * @param context
	 *            Application or Activity context
	 * @param appKey
	 *            The application key for this application.
	 * @param runInSandboxEnvironment
	 *            True to run in the sandbox environment.
	 */

	public static BDArenaConnectorCore initializeWithAppKey(Context context, String appKey,
			boolean runInSandboxEnvironment) {
		// Logs the static background flag, which decides whether an existing instance is reused.
		Log.d(TAG, "isInBackground: " + BDArenaConnectorCore.isInBackground);
		// An existing instance is kept untouched when the app is not flagged as in background, so
		// later calls with a different appKey or sandbox flag have no effect. Otherwise a new
		// instance is built, with its own empty observer list, modules and alive thread, and
		// observers registered on the old instance are not carried over.
		if (BDArenaConnectorCore.mInstance != null && !isInBackground) {
		} else {
			// Sets the sandbox flag before initHiddenWithAppKey, which reads it to decide whether
			// to log its warning.
			BDArenaSettings.setRunInSandbox(runInSandboxEnvironment);
			// The new instance is published to the static field before initHiddenWithAppKey fills
			// in its modules and listeners.
			BDArenaConnectorCore.mInstance = new BDArenaConnectorCore(context);
			BDArenaConnectorCore.mInstance.initHiddenWithAppKey(context, appKey);
		}

		// Returns either the reused instance or the one just built.
		return BDArenaConnectorCore.mInstance;
	}

	/**
	 * You should call this method in order to start the authentication process.
	 * The authentication starts as soon as the device UDID is available. The
	 * result of this method will be notified through
	 * 'arenaConnectorAuthReceivedForLocalPlayerWithData:',
	 * 'arenaConnectorAuthFailedForLocalPlayerWithError:' methods
	 * {@link BDArenaConnectorListener}
	 */
	public void requestAuth() {
		// Sets the flag first, so that a UDID arriving later through onUDIDReceived calls
		// requestAuth again and auth still starts.
		isAuthRequested = true;
		// Without a UDID nothing else happens now. The generator callback either resumes auth or
		// reports it as failed.
		if (udid != null) {
			// Can run from the caller and from the UDID callback. authWithUDID keeps it to one
			// running auth loop.
			authWithUDID();
		}
	}

	/**
	 * Use this method to receive notifications of the events detected by the
	 * modules. The observer object must implement BDArenaConnectorListener.
	 * 
	 * @param observer
	 *            The object to observe events.
	 */
	public void registerEventsObserver(BDArenaConnectorListener observer) {
		// Holds mLock so that registration and removal are ordered with each other.
		synchronized (mLock) {
			// addIfAbsent ignores an observer that is already present, so registering the same
			// object twice still delivers each event to it once.
			this.listeners.addIfAbsent(observer);
		}
	}

	/**
	 * Use this method to detach a event observer.
	 * 
	 * @param observer
	 *            The observer to remove.
	 */
	public void unregisterEventsObserver(BDArenaConnectorListener observer) {
		synchronized (mLock) {
			// Removing an observer that was never registered leaves the list unchanged. Events
			// already posted still reach the observer if they were posted before the removal.
			this.listeners.remove(observer);
		}
	}

	/**
	 * This method return if LocalPlayer is authenticated
	 * 
	 * @return true if LocalPlayer is authenticated
	 */
	public boolean isLocalPlayerAuthenticated() {
		// Returns false instead of failing when the gate module has not been created yet.
		return gateConnector != null ? gateConnector.isLocalPlayerAuthenticated() : false;
	}

	/**
	 * Delegates to the gate without a null check, so it requires a completed initialization.
	 */
	public boolean isLocalPlayerRegistered() {
		return gateConnector.isLocalPlayerRegistered();

	}

	/**
	 * Returns whatever token the gate holds. Like the other gate getters, it needs initialization
	 * to have completed.
	 */
	public String getAccessToken() {
		return gateConnector.getAccessToken();
	}

	/**
	 * Returns the local player data held by the gate module.
	 * 
	 * @return The local player data.
	 */
	public BDArenaPlayerData getLocalPlayerData() {
		// Returns the gate's current local player data, which performDidAuthForLocalPlayer also
		// reads before reporting an auth.
		return gateConnector.getLocalPlayerData();
	}

	/**
	 * getDataForPlayerWithAuid requests the player's information for a given
	 * auid on a background thread. The callback will be
	 * arenaConnectorGetPlayerDataSuccessfullyCompletedWithData: or
	 * arenaConnectorGetPlayerDataFailedWithError:.
	 * 
	 * @param auid
	 *            Unique Player ID.
	 */
	public void getDataForPlayerWithAuid(int auid) {
		// The single-auid constructor leaves auids null, which makes run() call the single-player
		// request.
		GetInfoForPlayer getInfoForPlayerThread = new GetInfoForPlayer(context, auid);
		getInfoForPlayerThread.start();
	}

	/**
	 * getDataForPlayersWithAuid requests the information of a list of players
	 * for the given auids on a background thread. The callback will be
	 * arenaConnectorGetPlayersDataSuccessfullyCompletedWithArray or
	 * arenaConnectorGetPlayersDataFailedWithError:
	 * 
	 * @param auids
	 *            Unique Players ID.
	 */
	public void getDataForPlayersWithAuid(List<Integer> auids) {
		// The list constructor stores auids. If null is passed, run() falls back to the
		// single-player request with auid 0.
		GetInfoForPlayer getInfoForPlayerThread = new GetInfoForPlayer(context, auids);
		getInfoForPlayerThread.start();
	}

	/**
	 * Registers the local player's profile information. If success the
	 * callback arenaConnectorRegisterProfileSuccessForLocalPlayerWithData: is
	 * invoked, otherwise the callback
	 * arenaConnectorRegisterProfileFailedForLocalPlayerWithError:.
	 * 
	 * @param email
	 *            Email.
	 * @param nickname
	 *            Nickname.
	 * @param password
	 *            Password.
	 * @param dateOfBirth
	 *            Date of birth.
	 * @param isMale
	 *            True if Male, false if female.
	 * @param imageData
	 *            Profile image bytes.
	 */
	public void registerLocalPlayerProfileWithEmail(String email, String nickname, String password, int dateOfBirth,
			boolean isMale, byte[] imageData) {
		// RegisterProfile takes nickname, password and email in a different order from this
		// method's parameters, so the arguments are reordered here to match it.
		new RegisterProfile(nickname, password, email, imageData, isMale, dateOfBirth).execute();
	}

	/**
	 * Updates the local player's profile information. Null passwords are sent
	 * as empty strings. If success the callback
	 * arenaConnectorUpdateProfileSuccessForLocalPlayerWithData: is invoked,
	 * otherwise the callback
	 * arenaConnectorUpdateProfileFailedForLocalPlayerWithError:.
	 * 
	 * @param nickname
	 *            Nickname.
	 * @param newPassword
	 *            New password.
	 * @param oldPassword
	 *            Old password.
	 * @param dateOfBirth
	 *            Date of birth.
	 * @param isMale
	 *            True if Male, false if female.
	 * @param imageData
	 *            Profile image bytes.
	 */
	public void updateLocalPlayerProfileWithNickname(String nickname, String newPassword, String oldPassword,
			int dateOfBirth, boolean isMale, byte[] imageData) {
		// Runs as an AsyncTask. The result comes back through the gate callback's update-profile
		// methods, which notify chat and play on success.
		new UpdateProfile(nickname, newPassword, oldPassword, dateOfBirth, isMale, imageData).execute();
	}

	/**
	 * This method logs the local player in using its email address.
	 * 
	 * On failure the callback is
	 * arenaConnectorLoginFailedForLocalPlayerWithError, otherwise
	 * arenaConnectorLoginSuccessForLocalPlayerWithData.
	 * 
	 * @param email
	 *            Email.
	 * @param password
	 *            Password.
	 */
	public void loginWithEmail(String email, String password) {
		// A plain Thread carries the blocking gate login. Success or failure comes back through
		// ArenaGateCallback.
		LoginThread loginThread = new LoginThread(email, password);
		loginThread.start();
	}

	/**
	 * Logs the local player out. The result is notified through
	 * arenaConnectorLogoutSuccess or
	 * arenaConnectorLogoutFailedForLocalPlayerWithError.
	 */
	public void logout() {
		// The gate logout runs in an AsyncTask. On success, the next auth tells chat and play that
		// the profile changed.
		new Logout().execute();
	}

	/**
	 * Requests a password reset for the given email.
	 * 
	 * @param email
	 *            Email of the player.
	 */
	public void resetPassword(String email) {
		// The reset request runs on its own thread. The outcome is reported through the gate
		// callback's reset-password methods.
		new ResetPassThread(email).start();
	}

	/**
	 * Start ad banner rotation.
	 */
	public void advBannerStartRotation() {
		// Delegates directly to the ad module on the caller's thread. Like the other adv methods
		// here, it has no null check and needs initialization first.
		advConnector.startBannerRotation();
	}

	/**
	 * Stop ad banner rotation.
	 */
	public void advBannerStopRotation() {
		// Stops rotation in the ad module. Rotation can be restarted with advBannerStartRotation.
		advConnector.stopBannerRotation();
	}

	/**
	 * Enable a banner format rotation at runtime.
	 * 
	 * @param bannerformat
	 *            The banner format.
	 */
	public void advEnableRotationForBannerFormat(int bannerformat) {
		// Passes the format unchanged to the ad module, which decides whether the value is valid.
		advConnector.enableRotationForBannerFormat(bannerformat);
	}

	/**
	 * Disable a banner format rotation at runtime.
	 * 
	 * @param bannerformat
	 *            The banner format.
	 */
	public void advDisableRotationForBannerFormat(int bannerformat) {
		// Counterpart of advEnableRotationForBannerFormat, also passed through unchanged.
		advConnector.disableRotationForBannerFormat(bannerformat);
	}

	/**
	 * Returns whether a banner ad rotation is active
	 * 
	 * @return true if auto-rotation of banner ads is active
	 */
	public boolean advIsBannerRotationActive() {
		// Reports the ad module's own rotation state, so starting or stopping rotation elsewhere
		// in the module is reflected here.
		return advConnector.isAdvBannerRotationActive();
	}

	/**
	 * Returns the LinearLayout hosting the banner of the given format:
	 * 1 = 320x53, 2 = 300x250, 3 = 468x60, 4 = 728x90. Any other value
	 * returns null.
	 * 
	 * @return a LinearLayout instance for a given banner format
	 */
	public LinearLayout advGetBannerViewForAdFormat(int bannerFormat) {
		// Starts as null, so an unmatched format falls through to the default branch and the
		// method returns null.
		LinearLayout linear = null;

		// Each case asks the ad module for the view that holds that format's banner. The view is
		// filled after a matching advRequestBannerWithFormat call.
		switch (bannerFormat) {
		case BDArenaAdvConnector.BDArenaAdvBannerFormat.BDArenaAdvBannerFormat320x53:
			linear = advConnector.getBannerViewForFormat320x53();
			break;
			
		case BDArenaAdvConnector.BDArenaAdvBannerFormat.BDArenaAdvBannerFormat300x250:
			linear = advConnector.getBannerViewForFormat300x250();
			break;
			
		case BDArenaAdvConnector.BDArenaAdvBannerFormat.BDArenaAdvBannerFormat468x60:
			linear = advConnector.getBannerViewForFormat468x60();
			break;
			
		case BDArenaAdvConnector.BDArenaAdvBannerFormat.BDArenaAdvBannerFormat728x90:
			linear = advConnector.getBannerViewForFormat728x90();
			break;

		// Unknown formats are ignored here, and no error or log is produced.
		default:
			break;
		}
		return linear;
	}

	/**
	 * Returns the LinearLayout hosting the fullscreen banner for smartphone
	 * devices.
	 */
	public LinearLayout advGetFullscreenSmartphoneBannerView() {
		// Returns the holder that advRequestSmartphoneFullscreenBanner fills.
		return advConnector.getFullscreenSmartphoneBannerView();
	}

	/**
	 * Returns the LinearLayout hosting the fullscreen banner for tablet
	 * devices.
	 */
	public LinearLayout advGetFullscreenTabletBannerView() {
		// Returns the holder that advRequestTabletFullscreenBanner fills.
		return advConnector.getFullscreenTabletBannerView();
	}

	/**
	 * Requests a banner of the given format on a background thread. To display
	 * the banner after this call use advGetBannerViewForAdFormat with the same
	 * banner format.
	 * 
	 * @param bannerFormat
	 *            The banner format.
	 */
	public void advRequestBannerWithFormat(int bannerFormat) {
		// The request runs on a new thread, and the result arrives through the ad callback's
		// DidReceive or DidFail events.
		new AdvRequestBannerWithFormat(bannerFormat).start();
	}

	/**
	 * Requests a fullscreen banner for smartphone devices on a background
	 * thread. To display the banner after this call use
	 * advGetFullscreenSmartphoneBannerView.
	 */
	public void advRequestSmartphoneFullscreenBanner() {
		// Same background pattern as the tablet variant, with the smartphone fullscreen format
		// constant.
		new AdvRequestFullscreenBannerAdWithFormat(BDArenaAdvConnector.BDArenaAdvFullscreenBannerFormat.BDArenaAdvFullscreenBannerSmartphone).start();
	}

	/**
	 * Requests a fullscreen banner for tablet devices on a background thread.
	 * To display the banner after this call use
	 * advGetFullscreenTabletBannerView.
	 */
	public void advRequestTabletFullscreenBanner() {
		// Uses the tablet fullscreen format constant. Completion is reported through the
		// fullscreen banner callbacks.
		new AdvRequestFullscreenBannerAdWithFormat(BDArenaAdvConnector.BDArenaAdvFullscreenBannerFormat.BDArenaAdvFullscreenBannerTablet).start();
	}

	/**
	 * Requests a new AdClip into the given container on a background thread.
	 * 
	 * @param context
	 *            The context used for the request.
	 * @param containerView
	 *            The container of the clip.
	 * @param configData
	 *            The clip configuration.
	 */
	public void advRequestAdClipInView(Context context, RelativeLayout containerView, BDArenaAdClipConfigData configData) {
		// The context parameter hides the core's own field, and the one passed here is the one
		// used for the clip request.
		new AdvRequestAdClip(context, containerView, configData).start();
	}
	
	/**
	 * This method will start playing an ad clip asset in a RelativeLayout received from an 
	 * 'arenaAdvConnectorClipReadyToPlay' callback.
	 * 
	 * @param viewContainer
	 *            The container of the clip.
	 */
	public void advPlayAdClipInView(RelativeLayout viewContainer) {
		// Plays synchronously on the caller's thread. The container should be the one delivered by
		// the clip-ready callback.
		advConnector.playClipInView(viewContainer);
	}
	public void advResizeAdClipInView(RelativeLayout viewContainer,
			int width,
			int height){
		// Forwards the new size in pixels or units, as the ad module interprets them, for the clip
		// in that container.
		advConnector.resizeClipInView(viewContainer, width, height);
	}
	public void advRequestBannerInViewWithFormat(LinearLayout bannerHolder, int bannerFormat){
		// Unlike advRequestBannerWithFormat, this runs on the caller's thread and uses the custom
		// ad module. Events still go through the shared ad callback.
		customAdvConnector.requestCustomBannerWithFormat(bannerHolder, bannerFormat);
	}

	/**
	 * Returns the flag set by setAdvKeepSkipButtonHiddenAfterDelay.
	 */
	public boolean advKeepSkipButtonHiddenAfterDelay() {
		// Only stores the value. The behaviour tied to it is up to whoever reads it.
		return advKeepSkipButtonHiddenAfterDelay;
	}

	public void setAdvKeepSkipButtonHiddenAfterDelay(boolean advKeepSkipButtonHiddenAfterDelay) {
		// Overwrites the flag with no other side effect.
		this.advKeepSkipButtonHiddenAfterDelay = advKeepSkipButtonHiddenAfterDelay;
	}

	/**
	 * Returns the skip delay value for an AdClip coming from the "DEFAULT" slot
	 */
	public int getAdClipSkipDelayValue() {
		// Uses the slot id "DEFAULT" for the overload with an explicit slot.
		return getAdClipSkipDelayValue("DEFAULT");
	}

	/**
	 * Returns the skip delay value for an AdClip coming from a specific slot
	 * @param slotId the slot from where the adClip comes from
	 */
	public int getAdClipSkipDelayValue(String slotId) {
		// Reads from the frequency cap manager, whose values are loaded from app data in
		// appDataReceived. Before that, the result is whatever the manager returns by default.
		return BDArenaFrequencyCapManager.getInstance().getSkipAfterSecsValueForItemWithId(slotId);
	}
	
	/**
	 * Skips the AdClip playing in the given container.
	 * @param viewContainer the view container where the AdClip is located
	 */
	public void advSkipAdClipInView(RelativeLayout viewContainer){
		// Skips synchronously through the ad module, on the caller's thread.
		advConnector.skipClipInView(viewContainer);
	}

	/**
	 * Builds all per-instance state. The order matters: the callbacks have to exist before the
	 * module constructors receive them, and the UDID lookup comes last so that a quick callback
	 * finds the gate already in place.
	 */
	private void initHiddenWithAppKey(Context context, String appKey) {

		// The warning only goes to the debug log. It does not stop initialization.
		if (BDArenaSettings.isRunInSandbox())
			Log.d(TAG, "WARNING!! You are running ArenaDemon in SANDBOX environment."
					+ " Do not forget to set FALSE at 'runInSandboxEnvironment' parameter in the initialization call before publish the application.");

		// Assign unique application ID
		this.appKey = appKey;
		// Prepares the frequency cap manager with the key before any app data can arrive from the
		// gate.
		BDArenaFrequencyCapManager.initializeWithAppKey(appKey, context);

		// Initialize default values
		setOffline(true);
		// Starts empty, so the first profile report for each player always produces a
		// notification.
		profileUpdaterHashMap = new HashMap<String, Object>();

		// The alive thread starts polling right away, and its first tick sets aliveThreadEnabled.
		applicationAliveThread = new ApplicationAliveThread();
		applicationAliveThread.start();

		// Created only here, so observers can be registered only after initialization.
		listeners = new CopyOnWriteArrayList<BDArenaConnectorListener>();

		// One callback per module type. The adv callback instance is later shared by two modules.
		arenaGateCallback = new ArenaGateCallback();
		arenaChatCallback = new ArenaChatCallback();
		arenaPlayCallback = new ArenaPlayCallback();
		arenaAdvCallback = new ArenaAdvCallback();
		arenaLeaderboardsCallback = new ArenaLeaderboardsCallback();
		arenaAchievementsCallback = new ArenaAchievementsCallback();
		arenaPushCallback = new ArenaPushCallback();

		Log.d(TAG, "Allocate modules");
		// The modules are built in this order and all share the same context.
		gateConnector = new BDArenaGate(context, arenaGateCallback);
		chatConnector = new BDArenaChatConnector(context, arenaChatCallback);
		playConnector = new BDArenaPlayConnector(context, arenaPlayCallback);
		advConnector = new BDArenaAdvConnector(context, arenaAdvCallback);
		// Receives the same arenaAdvCallback as advConnector.
		customAdvConnector = new BDArenaCustomAdvConnector(context, arenaAdvCallback);
		leaderboardsConnector = new BDArenaLeaderboards(context, arenaLeaderboardsCallback);
		achievementsConnector = new BDArenaAchievements(context, arenaAchievementsCallback);
		pushConnector = new BDArenaPush(context, arenaPushCallback);

		// Utility singleton that either returns a stored UDID or generates one asynchronously.
		BDUniqueIdentifierUtils util = BDUniqueIdentifierUtils.getInstance();
		// A saved UDID is used at once. Otherwise generation is asynchronous and any pending auth
		// request waits for onUDIDReceived, or fails at onError.
		udid = util.getSavedUDID();
		if (udid == null)
			util.getBDUniqueIdentifier(new BDUniqueIdentifierUtils.UDIDGeneratorCallback() {

				@Override
				public void onUDIDReceived(String udid) {
					// Stores the generated value first, so the requestAuth call below passes its
					// null check.
					BDArenaConnectorCore.this.udid = udid;
					// Resumes auth only if requestAuth was called while the UDID was missing.
					if (isAuthRequested)
						requestAuth();
				}

				@Override
				public void onError() {
					// An auth request waiting for the UDID fails.
					if (isAuthRequested) {
						// Builds a failure with domain "ArenaErrorDomain" and code 500, the same
						// shape as the JSONException path.
						BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
						error.addParam("description", "Device identifier not available");
						// Routed through the gate callback, so observers get the usual auth-failed
						// event, isOffline becomes false and taskInProgress is reset.
						arenaGateCallback.authFailedForLocalPlayerWithError(error);
					}
				}
			});
	}

	/**
	 * Starts at most one gate auth loop at a time, even when the caller and the UDID callback
	 * reach it together.
	 */
	private void authWithUDID() {
		synchronized (authLock) {
			// Check-and-set under authLock. A second call while a loop is running does nothing.
			if (!gateConnector.isAuthLoopAlreadyInProgress()) {
				gateConnector.setAuthLoopAlreadyInProgress(true);
				// The current retry preference is handed to the gate for this loop.
				gateConnector.setForceAutoretryIfAuthFails(forceAutoretryIfAuthFails);
				// The gate's auth result comes back through performDidAuthForLocalPlayer or
				// authFailedForLocalPlayerWithError.
				gateConnector.authWithUDID(context);
			}
		}
	}

	/**
	 * Called by the alive thread on each tick while the app is in background and
	 * aliveThreadEnabled is true.
	 */
	private void applicationDidEnterBackground() {
	}

	/**
	 * Applies the offline flag at once, then does the rest on the main thread. It is reached from
	 * a Runnable already on the main thread, so this post runs on a later pass of the loop.
	 */
	private void authReceivedForLocalPlayerWithData(final BDArenaPlayerData localPlayerData,
			final boolean alreadyMet, final boolean isOffline) {
		setOffline(isOffline);

		// GCM registration starts before observers are notified, so each successful auth asks for
		// a registration.
		handler.post(new Runnable() {

			@Override
			public void run() {
				(new GCMRegister(context)).startGCMRegistration();
				// Notify arenaGate auth to all listeners
				for (BDArenaConnectorListener listener : listeners) {
					// Every observer receives the player data together with the alreadyMet and
					// isOffline values from the gate.
					listener.arenaConnectorAuthReceivedForLocalPlayerWithData(localPlayerData, alreadyMet, isOffline);
				}

				// True only after a logout success. This makes the first auth after logout refresh
				// chat and play.
				if (notifyProfileDidUpdateAfterAuth) {
					if (chatConnector != null)
						chatConnector.arenaConnectorLocalPlayerDidUpdateProfileInfo();

					if (playConnector != null)
						playConnector.arenaConnectorLocalPlayerDidUpdateProfileInfo();

					// Cleared so that later auths do not repeat the refresh.
					notifyProfileDidUpdateAfterAuth = false;
				}
				// Reset Task
				taskInProgress = 0;
				// The core listener is called last, after observers and after taskInProgress has
				// been reset to 0.
				coreListener.authReceivedForLocalPlayerWithData(localPlayerData, alreadyMet, isOffline);
			}
		});
	}

	/**
	 * Drops repeated profile notifications by comparing encoded profiles per auid. For example,
	 * the first report for auid 42 stores its encoding and notifies, a second report with the same
	 * encoding does nothing, and a report with a changed nickname replaces the stored value and
	 * notifies again.
	 */
	protected void profileDidChangeForPlayer(final BDArenaPlayerData playerData) {
		// Encodes outside the lock. Only the map lookup and update need to be serialized.
		String hashString = playerData.encodeProfileData();
		boolean doNotify = false;
		// Locks the map itself, so concurrent reports for the same auid cannot both decide to
		// notify.
		synchronized (profileUpdaterHashMap) {
			// The key is the decimal string of the auid, so auid 42 is stored under "42".
			String key = String.valueOf(playerData.getAuid());
			String hashValue = (String) profileUpdaterHashMap.get(key);
			// A known player notifies only when its encoding differs from the stored one.
			if (hashValue != null) {
				// Notify only if the profile changed since the stored hash
				if (!hashValue.equals(hashString)) {
					// Remove followed by put leaves the same map state that a single put would.
					profileUpdaterHashMap.remove(key);
					profileUpdaterHashMap.put(key, hashString);
					doNotify = true;
				}
			} else {
				// The first report for an auid is always stored and notified.
				profileUpdaterHashMap.put(key, hashString);
				doNotify = true;
			}
			// The post is queued while the lock is held, but observers run later on the main
			// thread.
			if (doNotify)
				arenaConnectorProfileDidChangeForPlayer(playerData);
		}
	}

	/**
	 * Fans the change out on the main thread to every observer.
	 */
	private void arenaConnectorProfileDidChangeForPlayer(final BDArenaPlayerData playerData) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (BDArenaConnectorListener listener : listeners) {
					listener.arenaConnectorProfileDidChangeForPlayer(playerData);
				}
			}
		});
	}

	/**
	 * The app key given at initialization, unless setAppKey replaced it.
	 */
	public String getAppKey() {
		return appKey;
	}

	/**
	 * Changes only the stored key. The frequency cap manager keeps the key it was initialized
	 * with.
	 */
	protected void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * Returns the id last set by didStartTask, or 0 after any callback that resets it.
	 */
	public int getTaskInProgress() {
		return taskInProgress;
	}

	/**
	 * Used by callbacks, often from inside a posted Runnable on the main thread.
	 */
	protected void setTaskInProgress(int task) {
		taskInProgress = task;
	}

	/**
	 * True from initialization until an auth result or failure sets it.
	 */
	public boolean isOffline() {
		return isOffline;
	}

	protected void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	/**
	 * Starts a countdown instead of enabling at once. The alive thread adds 500 per tick and
	 * enables once the total passes 2000, which happens on the fifth tick at 2500 ms.
	 */
	public void enableAliveThread() {
		aliveThreadEnabling = true;
	}

	/**
	 * Clears the flag and counter. A pending countdown keeps running from 0, and the next tick
	 * with the app in foreground sets the flag back to true, so it stays off only while the app is
	 * in background.
	 */
	public void disableAliveThread() {
		enablingTimeout = 0;
		aliveThreadEnabled = false;
	}

	/**
	 * Null until a saved or generated UDID is available.
	 */
	public String getUDID() {
		return udid;
	}

	/**
	 * Returns the stored preference, which may differ from the value the running gate loop was
	 * given.
	 */
	public boolean isForceAutoretryIfAuthFails() {
		return forceAutoretryIfAuthFails;
	}

	/**
	 * Takes effect on the next auth loop started by authWithUDID.
	 */
	public void setForceAutoretryIfAuthFails(boolean forceAutoretryIfAuthFails) {
		this.forceAutoretryIfAuthFails = forceAutoretryIfAuthFails;
	}

	/**
	 * Direct access to the play module, for calls not wrapped by this class.
	 */
	public BDArenaPlayConnector getPlayConnector() {
		return playConnector;
	}

	/**
	 * Direct access to the chat module, whose host and port come from app data.
	 */
	public BDArenaChatConnector getChatConnector() {
		return chatConnector;
	}

	/**
	 * Direct access to the leaderboard module. Its results reach observers through
	 * ArenaLeaderboardsCallback.
	 */
	public BDArenaLeaderboards getLeaderboardsConnector() {
		return leaderboardsConnector;
	}

	/**
	 * Direct access to the achievement module. Its results reach observers through
	 * ArenaAchievementsCallback.
	 */
	public BDArenaAchievements getAchievementsConnector() {
		return achievementsConnector;
	}

	/**
	 * Direct access to the push module, whose sender id may be set from app data.
	 */
	public BDArenaPush getPushConnector() {
		return pushConnector;
	}

	/**
	 * Reads the global sandbox flag set by initializeWithAppKey.
	 */
	public boolean isRunningInSandbox() {
		return BDArenaSettings.isRunInSandbox();
	}

	/**
	 * Polls every 500 ms, advancing the enable countdown and checking whether the app has moved to
	 * background.
	 */
	private class ApplicationAliveThread extends Thread {
		/**
		 * The loop runs until cancel() sets this or an interrupt arrives during the sleep.
		 */
		private boolean stop;

		public ApplicationAliveThread() {
			stop = false;
		}

		@Override
		public void run() {
			// Enabled at start, so background detection is active from the first tick.
			aliveThreadEnabled = true;
			while (!stop) {
				try {
					// The sleep comes before the checks, so the first evaluation happens 500 ms
					// after start.
					Thread.sleep(500L);

					// Countdown started by enableAliveThread. With ticks of 500, the counter reads
					// 500, 1000, 1500, 2000 and 2500, and it ends at 2500.
					if (aliveThreadEnabling) {
						enablingTimeout += 500;
						if (enablingTimeout > 2 * 1000) {
							enablingTimeout = 0;
							aliveThreadEnabling = false;
							aliveThreadEnabled = true;
						}
					}

					// Asks the gate, on every tick, whether the app context is currently in
					// background.
					if (BDArenaGate.isApplicationSentToBackground(context)) {
						if (aliveThreadEnabled) {
							// Called on every background tick while enabled, not just once per
							// transition.
							applicationDidEnterBackground();
						}
					} else {
						// Returning to foreground re-enables background detection.
						if (!aliveThreadEnabled) {
							aliveThreadEnabled = true;
						}
					}
				} catch (InterruptedException e) {
					// An interrupt during the sleep ends the loop after the current iteration.
					stop = true;
				}
			}
		}

		/**
		 * The thread exits after its current sleep, up to 500 ms later.
		 */
		public void cancel() {
			stop = true;
		}
	}

	/**
	 * @return the currentLanguage
	 */
	public String getCurrentLanguage() {
		// The language code stored on this instance, "en" by default.
		return currentLanguage;
	}

	/**
	 * @param currentLanguage
	 *            the currentLanguage to set
	 */
	public void setCurrentLanguage(String currentLanguage) {
		// Stores the value with no validation and no notification.
		this.currentLanguage = currentLanguage;
	}

	/**
	 * Replaces any previous core listener. Only one can be set.
	 */
	public void setCoreListener(BDArenaConnectorCoreListener listener) {
		this.coreListener = listener;
	}

	/**
	 * Runs on the caller's thread and is not posted, unlike the achievement notice below.
	 */
	protected void showAdvActivity(String url) {
		coreListener.onShowAdvActivity(url);
	}

	/**
	 * Posted to the main thread before reaching the core listener.
	 */
	protected void showNotificationForAchievements(final String title) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Reads coreListener when the Runnable runs, so a listener set after the post is
				// the one that gets called.
				coreListener.onShowNotificationForEarnedAchievement(title);
			}
		});

	}

	/**
	 * Relays gate results to observers on the main thread and keeps taskInProgress in step. Most
	 * completions reset it to 0, some on the reporting thread and some inside the posted Runnable.
	 */
	private class ArenaGateCallback implements BDArenaGateListener {

		@Override
		public void didStartTask(final int task) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorDidStartTask(task);
				}
			});
			setTaskInProgress(task);
		}

		@Override
		public void appDataReceived(JSONObject app_data) {
			// Cap values are applied first, so they take effect even if parsing the host keys
			// below fails.
			BDArenaFrequencyCapManager.getInstance().setValuesFromAppData(app_data);
			try {
				// getString and getInt throw when a key is missing. The catch then skips the
				// remaining assignments, so a missing chat_host leaves play configured and the
				// chat port and push sender id unset.
				playConnector.setHost(app_data.getString("play_host"));
				playConnector.setPort(app_data.getInt("play_port"));
				chatConnector.setHost(app_data.getString("chat_host"));
				chatConnector.setPort(app_data.getInt("chat_port"));
				// The sender id is optional, so its presence is checked and it is read with
				// optString.
				if (app_data.has("android_push_sender_id"))
					pushConnector.setGCMSenderID(app_data.optString("android_push_sender_id"));
			} catch (JSONException e) {
				// Parse errors are only printed, and observers are not told.
				e.printStackTrace();
			}
		}

		@Override
		public void logoutFailedForLocalPlayerWithError(final BDArenaError error) {
			// Failure notification for logout. taskInProgress is reset immediately, before
			// observers run.
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorLogoutFailedForLocalPlayerWithError(error);
				}
			});

			setTaskInProgress(0);
		}

		@Override
		public void arenaGateLogoutSuccess() {
			// Logout success sets the refresh flag inside the Runnable, so it is in place before
			// any later auth Runnable on the same main thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorLogoutSuccess();

					// Makes the next authReceivedForLocalPlayerWithData tell chat and play that
					// the profile changed.
					notifyProfileDidUpdateAfterAuth = true;
					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void registerProfileFailedForLocalPlayerWithError(final BDArenaError error) {
			// Registration failure. The reset below happens on the reporting thread, before
			// observers run.
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorRegisterProfileFailedForLocalPlayerWithError(error);

				}
			});

			setTaskInProgress(0);
		}

		@Override
		public void registerProfileSuccessForLocalPlayerWithData(final BDArenaPlayerData localPlayerData) {
			// After a successful registration, observers run first and then chat and play are told
			// that the local profile changed.
			handler.post(new Runnable() {

				@Override
				public void run() {

					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorRegisterProfileSuccessForLocalPlayerWithData(localPlayerData);

					// Null checks allow for a module that was never assigned.
					if (chatConnector != null)
						chatConnector.arenaConnectorLocalPlayerDidUpdateProfileInfo();

					if (playConnector != null)
						playConnector.arenaConnectorLocalPlayerDidUpdateProfileInfo();

					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void updateProfileFailedForLocalPlayerWithError(final BDArenaError error) {
			// Update failure resets taskInProgress inside the Runnable, after observers have run.
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorUpdateProfileFailedForLocalPlayerWithError(error);

					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void updateProfileSuccessForLocalPlayerWithData(final BDArenaPlayerData localPlayerData) {
			// Mirrors the register-success flow: observers, then a chat and play refresh, then a
			// task reset.
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorUpdateProfileSuccessForLocalPlayerWithData(localPlayerData);

					if (chatConnector != null)
						chatConnector.arenaConnectorLocalPlayerDidUpdateProfileInfo();

					if (playConnector != null)
						playConnector.arenaConnectorLocalPlayerDidUpdateProfileInfo();

					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void loginFailedForLocalPlayerWithError(final BDArenaError error) {
			// Login failure is relayed, and the task is reset on the main thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorLoginFailedForLocalPlayerWithError(error);

					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void loginSuccessForLocalPlayerWithData(final BDArenaPlayerData localPlayerData) {
			// A successful login refreshes chat and play in the same way as register and update.
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorLoginSuccessForLocalPlayerWithData(localPlayerData);

					if (chatConnector != null)
						chatConnector.arenaConnectorLocalPlayerDidUpdateProfileInfo();

					if (playConnector != null)
						playConnector.arenaConnectorLocalPlayerDidUpdateProfileInfo();

					setTaskInProgress(0);
				}
			});
		}

		@Override
		public void resetPasswordSuccessForPlayerWithEmail(final String email) {
			// The email is passed back so observers can tell which reset succeeded.
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorResetPasswordSuccessForPlayerWithEmail(email);

					setTaskInProgress(0);
				}
			});
		}

		@Override
		public void resetPasswordFailedForPlayerWithError(final BDArenaError error) {
			// Failure of the reset request. The error comes straight from the gate.
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaConnectorResetPasswordFailedForPlayerWithError(error);

					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void performDidAuthForLocalPlayer(final boolean alreadyMet, final boolean isOffline) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					// If the gate holds no player data, the auth is dropped: observers, the core
					// listener and taskInProgress are all left untouched.
					if (gateConnector.getLocalPlayerData() != null)
						authReceivedForLocalPlayerWithData(gateConnector.getLocalPlayerData(), alreadyMet, isOffline);
				}
			});
		}

		@Override
		public void authFailedForLocalPlayerWithError(JSONException e) {
			BDArenaError error = new BDArenaError("ArenaErrorDomain", 500);
			error.addParam("description", "JSONException");
			authFailedForLocalPlayerWithError(error);
		}

		@Override
		public void authFailedForLocalPlayerWithError(final BDArenaError error) {

			// A failed auth marks the core as not offline before notifying.
			setOffline(false);
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners) {
						// Every observer receives the same error object.
						listener.arenaConnectorAuthFailedForLocalPlayerWithError(error);
					}
				}
			});

			// Reset on the reporting thread, which can be before the posted notifications run.
			setTaskInProgress(0);
		}

		@Override
		public void getPlayerInfoFailedWithError(final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners) {
						listener.arenaConnectorGetPlayerDataFailedWithError(error);
					}
				}
			});
			setTaskInProgress(0);

		}

		@Override
		public void getPlayerInfoSuccessfullyCompletedWithData(final BDArenaPlayerData playerdata) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners) {
						listener.arenaConnectorGetPlayerDataSuccessfullyCompletedWithData(playerdata);
					}
					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void getPlayersInfoFailedWithError(final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners) {
						listener.arenaConnectorGetPlayersDataFailedWithError(error);
					}
					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void getPlayersInfoSuccessfullyCompletedWithArray(final List<BDArenaPlayerData> players) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners) {
						listener.arenaConnectorGetPlayersDataSuccessfullyCompletedWithArray(players);
					}
					setTaskInProgress(0);
				}
			});

		}
	}

	/**
	 * Pure relay for chat events. It posts each event to the main thread and never touches
	 * taskInProgress.
	 */
	private class ArenaChatCallback implements BDArenaChatConnectorListener {

		@Override
		public void arenaChatConnectionFailedWithError(final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatConnectionFailedWithError(error);
				}
			});
		}

		@Override
		public void arenaChatConnectionEstabilished() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatConnectionEstabilished();
				}
			});
		}

		@Override
		public void arenaChatConnectionDidClose() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatConnectionDidClose();
				}
			});
		}

		@Override
		public void arenaChatRequestDidFail(final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatRequestDidFail(error);
				}
			});
		}

		@Override
		public void arenaChatRoomAlreadyJoined(final String roomName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatRoomAlreadyJoined(roomName);
				}
			});
		}

		@Override
		public void arenaChatRoomJoined(final String roomName, final int numberOfPlayers,
				final ArrayList<BDArenaPlayerData> players) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatRoomJoined(roomName, numberOfPlayers, players);
				}
			});
		}

		@Override
		public void arenaChatRoomJoined(final String roomName, final int numberOfPlayers,
				final ArrayList<BDArenaPlayerData> players, final int localPlayerAdministrationRole,
				final int localPlayerRestrictionMask) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatRoomJoined(roomName, numberOfPlayers, players, localPlayerAdministrationRole,
								localPlayerRestrictionMask);
				}
			});
		}

		@Override
		public void arenaChatRoomLeft(final String roomName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatRoomLeft(roomName);
				}
			});
		}

		@Override
		public void arenaChatPlayersListReceivedForRoom(final String roomName,
				final ArrayList<BDArenaPlayerData> players) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners) {
						listener.arenaChatPlayersListReceivedForRoom(roomName, players);
					}
				}
			});
		}

		@Override
		public void arenaChatMessageSuccessfullySentInRoom(final String roomName) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners) {
						listener.arenaChatMessageSuccessfullySentInRoom(roomName);
					}
				}
			});
		}

		@Override
		public void arenaChatMessageSuccessfullySentToPlayer(final int destUpid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners) {
						listener.arenaChatMessageSuccessfullySentToPlayer(destUpid);
					}
				}
			});
		}

		@Override
		public void arenaChatRoomsListReceived(final ArrayList<BDArenaRoomData> rooms) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners) {
						listener.arenaChatRoomsListReceived(rooms);
					}
				}
			});
		}

		@Override
		public void arenaChatRoomsListReceivedForPlayer(final ArrayList<BDArenaRoomData> rooms, final int playerAuid) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners) {
						listener.arenaChatRoomsListReceivedForPlayer(rooms, playerAuid);
					}
				}
			});
		}

		@Override
		public void arenaChatNewMessageReceivedInRoomFromPlayer(final String msg, final String roomName,
				final BDArenaPlayerData playerData) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatNewMessageReceivedInRoomFromPlayer(msg, roomName, playerData);
				}
			});
		}

		@Override
		public void arenaChatNewPrivateMessageReceivedFromPlayer(final String msg, final BDArenaPlayerData playerData) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatNewPrivateMessageReceivedFromPlayer(msg, playerData);
				}
			});
		}

		@Override
		public void arenaChatNumberOfPlayersInRoom(final int numberOfPlayers, final String roomName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatNumberOfPlayersInRoom(numberOfPlayers, roomName);
				}
			});
		}

		@Override
		public void arenaChatNumberOfPlayersGlobal(final int numberOfPlayers) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatNumberOfPlayersGlobal(numberOfPlayers);
				}
			});
		}

		@Override
		public void arenaChatPlayerJoinedRoom(final BDArenaPlayerData playerData, final String roomName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatPlayerJoinedRoom(playerData, roomName);
				}
			});
		}

		@Override
		public void arenaChatPlayerLeftRoom(final BDArenaPlayerData playerData, final String roomName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatPlayerLeftRoom(playerData, roomName);
				}
			});
		}

		@Override
		public void arenaChatLocalPlayerDidLoginFromDifferentDevice() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatLocalPlayerDidLoginFromDifferentDevice();
				}
			});
		}

		@Override
		public void arenaChatStatusReceivedForPlayerWithAuid(final int playerAuid, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatStatusReceivedForPlayerWithAuid(playerAuid, status);
				}
			});
		}

		@Override
		public void arenaChatMessageFailedToSendBecauseLocalPlayerIsIgnoredByPlayerWithAuid(final int targetAuid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatMessageFailedToSendBecauseLocalPlayerIsIgnoredByPlayerWithAuid(targetAuid);
				}
			});
		}

		@Override
		public void arenaChatStartIgnoringMessageDidSucceedForPlayerWithAuid(final int auid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatStartIgnoringMessageDidSucceedForPlayerWithAuid(auid);
				}
			});
		}

		@Override
		public void arenaChatStartIgnoringMessageAlreadySetForPlayerWithAuid(final int auid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatStartIgnoringMessageAlreadySetForPlayerWithAuid(auid);
				}
			});
		}

		@Override
		public void arenaChatStartIgnoringMessageFromPlayerWithAuidDidFail(final int auid, final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatStartIgnoringMessageFromPlayerWithAuidDidFail(auid, error);
				}
			});
		}

		@Override
		public void arenaChatEndIgnoringMessageDidSucceedForPlayerWithAuid(final int auid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatEndIgnoringMessageDidSucceedForPlayerWithAuid(auid);
				}
			});
		}

		@Override
		public void arenaChatEndIgnoringMessageAlreadySetForPlayerWithAuid(final int auid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatEndIgnoringMessageAlreadySetForPlayerWithAuid(auid);
				}
			});
		}

		@Override
		public void arenaChatEndIgnoringMessageFromPlayerWithAuidDidFail(final int auid, final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatEndIgnoringMessageFromPlayerWithAuidDidFail(auid, error);
				}
			});
		}

		@Override
		public void arenaChatIgnoredPlayersListReceived(final ArrayList<BDArenaPlayerData> ignoredPlayers) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatIgnoredPlayersListReceived(ignoredPlayers);
				}
			});
		}

		@Override
		public void arenaChatNotificationStartIgnoringMessagesReceivedFromPlayer(final BDArenaPlayerData player) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatNotificationStartIgnoringMessagesReceivedFromPlayer(player);
				}
			});
		}

		@Override
		public void arenaChatNotificationEndIgnoringMessagesReceivedFromPlayer(final BDArenaPlayerData player) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatNotificationEndIgnoringMessagesReceivedFromPlayer(player);
				}
			});
		}

		@Override
		public void arenaChatRestrictionMaskAlreadySet(final int restrictionMask, final int playerAuid,
				final String roomName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatRestrictionMaskAlreadySet(restrictionMask, playerAuid, roomName);
				}
			});
		}

		@Override
		public void arenaChatRestrictionMaskDidFailWithError(final int restrictionMask, final int playerAuid,
				final String roomName, final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatRestrictionMaskDidFailWithError(restrictionMask, playerAuid, roomName, error);
				}
			});
		}

		@Override
		public void arenaChatRestrictionMaskReceivedForPlayer(final int restrictionMask, final int playerAuid,
				final String roomName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatRestrictionMaskReceivedForPlayer(restrictionMask, playerAuid, roomName);
				}
			});
		}

		@Override
		public void arenaChatRestrictionsReceivedForRoomsGlobal(
				final TreeMap<String, ArrayList<BDArenaPlayerData>> restrictions) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatRestrictionsReceivedForRoomsGlobal(restrictions);
				}
			});
		}

		@Override
		public void arenaChatRestrictionMaskSuccessfullyUpdated(final int oldRestrictionMask,
				final int newRestrictionMask, final int playerAuid, final String roomName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatRestrictionMaskSuccessfullyUpdated(oldRestrictionMask, newRestrictionMask,
								playerAuid, roomName);
				}
			});
		}

		@Override
		public void arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForLocalPlayer(
				final int oldRestrictionMask, final int newRestrictionMask, final String roomName,
				final BDArenaPlayerData administratorData) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForLocalPlayer(
								oldRestrictionMask, newRestrictionMask, roomName, administratorData);
				}
			});
		}

		@Override
		public void arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForPlayer(
				final int oldRestrictionMask, final int newRestrictionMask, final BDArenaPlayerData targetPlayerData,
				final String roomName, final BDArenaPlayerData administratorData) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatNotificationRestrictionMaskSuccessfullyUpdatedToMaskForPlayer(
								oldRestrictionMask, newRestrictionMask, targetPlayerData, roomName, administratorData);
				}
			});
		}

		@Override
		public void arenaChatJoinRoomDidFailWithError(final String roomName, final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatJoinRoomDidFailWithError(roomName, error);
				}
			});
		}

		@Override
		public void arenaChatMessageFailedToSendBecauseLocalPlayerIsRestrictedInRoom(final String roomName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaChatMessageFailedToSendBecauseLocalPlayerIsRestrictedInRoom(roomName);
				}
			});
		}
	}

	/**
	 * Pure relay for play events. Each event keeps the connector reference so observers know its
	 * source, and taskInProgress is never touched.
	 */
	private class ArenaPlayCallback implements BDArenaPlayConnectorListener {

		@Override
		public void arenaPlayRequestDidFail(final BDArenaPlayConnector connector, final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayRequestDidFail(connector, error);
				}
			});
		}

		@Override
		public void arenaPlayConnectionEstablished() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayConnectionEstablished();
				}
			});
		}

		@Override
		public void arenaPlayConnectionDidClose() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayConnectionDidClose();
				}
			});
		}

		@Override
		public void arenaPlayConnectionFailed(final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayConnectionFailed(error);
				}
			});
		}

		@Override
		public void arenaPlayDidRemoveTableTableWithId(final BDArenaPlayConnector connector, final String tableID) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayDidRemoveTableTableWithId(connector, tableID);
				}
			});
		}

		@Override
		public void arenaPlayTablesListReceived(final BDArenaPlayConnector connector, final List<BDArenaTableData> tables,
				final int activeMatches, final int activePlayers) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayTablesListReceived(connector, tables, activeMatches, activePlayers);
				}
			});
		}

		@Override
		public void arenaPlayParamReceivedForTable(final BDArenaPlayConnector connector, final String param,
				final String tableId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayParamReceivedForTable(connector, param, tableId);
				}
			});
		}

		@Override
		public void arenaPlayRegistrationToTableSuccessfullyCompleted(final BDArenaPlayConnector connector,
				final String tableId, final String matchId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayRegistrationToTableSuccessfullyCompleted(connector, tableId, matchId);
				}
			});
		}

		@Override
		public void arenaPlayAlreadyRegisteredToTable(final BDArenaPlayConnector connector, final String tableId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayAlreadyRegisteredToTable(connector, tableId);
				}
			});
		}

		@Override
		public void arenaPlayUnregistrationSuccessfullyCompletedFromTable(final BDArenaPlayConnector connector,
				final String tableId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayUnregistrationSuccessfullyCompletedFromTable(connector, tableId);
				}
			});
		}

		@Override
		public void arenaPlayUnregistrationFailedFromTable(final BDArenaPlayConnector connector, final String tableId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayUnregistrationFailedFromTable(connector, tableId);
				}
			});
		}

		@Override
		public void arenaPlayNotRegisteredToTable(final BDArenaPlayConnector connector, final String tableId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayNotRegisteredToTable(connector, tableId);
				}
			});
		}

		@Override
		public void arenaPlayPlayersListReceived(final BDArenaPlayConnector connector,
				final List<BDArenaPlayerData> players, final String tableId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayPlayersListReceived(connector, players, tableId);
				}
			});
		}

		@Override
		public void arenaPlayStatusReceivedForPlayer(final BDArenaPlayConnector connector, final int status,
				final int playerAuid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayStatusReceivedForPlayer(connector, status, playerAuid);
				}
			});
		}

		@Override
		public void arenaPlayMatchDidStart(final BDArenaPlayConnector connector, final BDArenaMatchData matchInfo) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayMatchDidStart(connector, matchInfo);
				}
			});
		}

		@Override
		public void arenaPlayMessageSuccessfullySentInMatch(final BDArenaPlayConnector connector, final String message,
				final int matchId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayMessageSuccessfullySentInMatch(connector, message, matchId);
				}
			});
		}

		@Override
		public void arenaPlayNewMessageReceivedInMatch(final BDArenaPlayConnector connector, final String message,
				final BDArenaPlayerData fromPlayer, final int matchId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayNewMessageReceivedInMatch(connector, message, fromPlayer, matchId);
				}
			});
		}

		@Override
		public void arenaPlayMessageSuccessfullySentInMatch(final BDArenaPlayConnector connector, final String message,
				final int toPlayerAuid, final int matchId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayMessageSuccessfullySentInMatch(connector, message, toPlayerAuid, matchId);
				}
			});
		}

		@Override
		public void arenaPlayMatchSuccessfullyLeft(final BDArenaPlayConnector connector, final int matchId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayMatchSuccessfullyLeft(connector, matchId);
				}
			});
		}

		@Override
		public void arenaPlayPlayerLeftMatch(final BDArenaPlayConnector connector, final int playerAuid,
				final int matchId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayPlayerLeftMatch(connector, playerAuid, matchId);
				}
			});
		}

		@Override
		public void arenaPlayPlayersListReceivedForMatch(final BDArenaPlayConnector connector,
				final List<BDArenaPlayerData> players, final int matchId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayPlayersListReceivedForMatch(connector, players, matchId);
				}
			});
		}

		@Override
		public void arenaPlayChallengeCreationFailed(final BDArenaPlayConnector connector, final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayChallengeCreationFailed(connector, error);
				}
			});
		}

		@Override
		public void arenaPlayChallengeCreationSuccessfullyCompleted(final BDArenaPlayConnector connector,
				final String challengeId, final String challengeName, final String param,
				final List<BDArenaPlayerData> players, final int matchId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayChallengeCreationSuccessfullyCompleted(connector, challengeId, challengeName,
								param, players, matchId);
				}
			});
		}

		@Override
		public void arenaPlayChallengeCancellationFailed(final BDArenaPlayConnector connector,
				final String challengeId, final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayChallengeCancellationFailed(connector, challengeId, error);
				}
			});
		}

		@Override
		public void arenaPlayChallengeCancellationSuccessfullyCompleted(final BDArenaPlayConnector connector,
				final String challengeId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayChallengeCancellationSuccessfullyCompleted(connector, challengeId);
				}
			});
		}

		@Override
		public void arenaPlayChallengeCancelled(final BDArenaPlayConnector connector, final String challengeId,
				final int reason) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayChallengeCancelled(connector, challengeId, reason);
				}
			});
		}

		@Override
		public void arenaPlayChallengeInvitationReceivedFromPlayer(final BDArenaPlayConnector connector,
				final BDArenaPlayerData organizer, final String challengeId, final String challengeName,
				final String param, final List<BDArenaPlayerData> players, final int matchId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayChallengeInvitationReceivedFromPlayer(connector, organizer, challengeId,
								challengeName, param, players, matchId);
				}
			});
		}

		@Override
		public void arenaPlayPlayerLeftChallenge(final BDArenaPlayConnector connector, final int playerAuid,
				final String challengeId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayPlayerLeftChallenge(connector, playerAuid, challengeId);
				}
			});
		}

		@Override
		public void arenaPlayInvitationToChallengeRefusedByPlayer(final BDArenaPlayConnector connector,
				final String challengeId, final int playerAuid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayInvitationToChallengeRefusedByPlayer(connector, challengeId, playerAuid);
				}
			});
		}

		@Override
		public void arenaPlayInvitationToChallengeAcceptedByPlayer(final BDArenaPlayConnector connector,
				final String challengeId, final int playerAuid) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayInvitationToChallengeAcceptedByPlayer(connector, challengeId, playerAuid);
				}
			});
		}

		@Override
		public void arenaPlayInvitationToChallengeSuccessfullyRefused(final BDArenaPlayConnector connector,
				final String challengeId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayInvitationToChallengeSuccessfullyRefused(connector, challengeId);
				}
			});
		}

		@Override
		public void arenaPlayInvitationRefusalToChallengeDidFail(final BDArenaPlayConnector connector,
				final String challengeId, final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayInvitationRefusalToChallengeDidFail(connector, challengeId, error);
				}
			});
		}

		@Override
		public void arenaPlayInvitationToChallengeSuccessfullyAccepted(final BDArenaPlayConnector connector,
				final String challengeId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayInvitationToChallengeSuccessfullyAccepted(connector, challengeId);
				}
			});
		}

		@Override
		public void arenaPlayInvitationAcceptanceToChallengeDidFail(final BDArenaPlayConnector connector,
				final String challengeId, final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayInvitationAcceptanceToChallengeDidFail(connector, challengeId, error);
				}
			});
		}

		@Override
		public void arenaPlayLeaveChallengeDidFail(final BDArenaPlayConnector connector, final String challengeId,
				final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayLeaveChallengeDidFail(connector, challengeId, error);
				}
			});
		}

		@Override
		public void arenaPlayChallengeSuccessfullyLeft(final BDArenaPlayConnector connector, final String challengeId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayChallengeSuccessfullyLeft(connector, challengeId);
				}
			});
		}

		@Override
		public void arenaPlayReadyToStartChallenge(final BDArenaPlayConnector connector, final String challengeId,
				final String challengeName, final int matchId, final String param,
				final List<BDArenaPlayerData> players, final BDArenaPlayerData organizer) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayReadyToStartChallenge(connector, challengeId, challengeName, matchId, param,
								players, organizer);
				}
			});
		}

		@Override
		public void arenaPlayStartChallengeDidFail(final BDArenaPlayConnector connector, final String challengeId,
				final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayStartChallengeDidFail(connector, challengeId, error);
				}
			});
		}

		@Override
		public void arenaPlayLeaveMatchWithIdDidFailWithError(final BDArenaPlayConnector connector, final int matchID,
				final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayLeaveMatchWithIdDidFailWithError(connector, matchID, error);
				}
			});
		}

		@Override
		public void arenaPlayLocalPlayerDidLoginFromDifferentDevice() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPlayLocalPlayerDidLoginFromDifferentDevice();
				}
			});
		}
	}

	/**
	 * Relays events from both ad modules to observers on the main thread and never changes
	 * taskInProgress.
	 */
	private class ArenaAdvCallback implements BDArenaAdvConnectorListener {

		@Override
		public void arenaAdvConnectorWillStartRequestForFullscreenBannerView(final LinearLayout fullscreenBannerView) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorWillStartRequestForFullscreenBannerView(fullscreenBannerView);
				}
			});
		}

		@Override
		public void arenaAdvConnectorWillStartRequestForBannerViewWithParams(final LinearLayout targetView) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorWillStartRequestForBannerViewWithParams(targetView);
				}
			});

		}

		@Override
		public void arenaAdvConnectorWillPresentLandingScreen(final WebView webView) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorWillPresentLandingScreen(webView);
				}
			});

		}

		@Override
		public void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(final LinearLayout targetView,
				final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(targetView, error);
				}
			});
		}

		@Override
		public void arenaAdvConnectorDidFailToReceiveAdForFullscreenBannerViewWithError(final LinearLayout targetView,
				final BDArenaError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorDidFailToReceiveAdForFullscreenBannerViewWithError(targetView, error);
				}
			});
		}

		@Override
		public void arenaAdvConnectorDidReceiveAdForBannerView(final LinearLayout targetView) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorDidReceiveAdForBannerView(targetView);

				}
			});
		}

		@Override
		public void arenaAdvConnectorDidReceiveAdForFullscreenBannerView(final LinearLayout targetView) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorDidReceiveAdForFullscreenBannerView(targetView);

				}
			});
		}

		@Override
		public void arenaAdvConnectorClipReadyToPlay(final RelativeLayout clipContainerView) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorClipReadyToPlay(clipContainerView);

				}
			});
		}

		@Override
		public void arenaAdvConnectorClipDidUpdateAdPlaybackTimeAndDuration(
				final RelativeLayout clipContainerView, final double playbackTime,
				final double duration) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorClipDidUpdateAdPlaybackTimeAndDuration(
								clipContainerView, playbackTime, duration);

				}
			});
		}

		@Override
		public void arenaAdvConnectorClipDidFailToReceiveAd(
				final RelativeLayout clipContainerView, final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorClipDidFailToReceiveAd(
								clipContainerView, error);

				}
			});
		}

		@Override
		public void arenaAdvConnectorClipDidFinishPlayback(final RelativeLayout clipContainerView,
				final int reason) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorClipDidFinishPlayback(clipContainerView, reason);

				}
			});
		}
		
		@Override
		public void arenaAdvConnectorClipReadyToSkip(
				final RelativeLayout clipContainerView) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAdvConnectorClipReadyToSkip(clipContainerView);

				}
			});
		}

	}

	/**
	 * Relays leaderboard results. Most of them reset taskInProgress inside the Runnable, after
	 * observers run.
	 */
	private class ArenaLeaderboardsCallback implements BDArenaLeaderboardsListener {

		@Override
		public void arenaLeaderboardsGetLeaderboardsDidFailWithError(final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsGetLeaderboardsDidFailWithError(error);

					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void arenaLeaderboardsPostScoreToLeaderboardWithIdDidFailWithError(final int leaderboardId,
				final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsPostScoreToLeaderboardWithIdDidFailWithError(leaderboardId, error);

					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(final int leaderboardId) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(leaderboardId);

				}
			});

		}

		@Override
		public void arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(final int leaderboardId,
				final int postedScore, final int newScore, final int placement) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsPostScoreSuccessfullyCompletedToLeaderboardWithId(leaderboardId,
								postedScore, newScore, placement);

					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(
				final List<BDArenaLeaderboardData> leaderboardsArray) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsGetLeaderboardsSuccessfullyCompletedWithArray(leaderboardsArray);

					setTaskInProgress(0);
				}
			});
		}

		@Override
		public void arenaLeaderboardsGetScoreForLeaderboardWithIdDidFailWithError(final int leaderboardId,
				final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsGetScoreForLeaderboardWithIdDidFailWithError(leaderboardId, error);

					setTaskInProgress(0);
				}
			});
		}

		@Override
		public void arenaLeaderboardsGetScoreForLeaderboardWithIdSuccessfullyCompletedWithArray(
				final int leaderboardId, final List<BDArenaScoreData> scoresArray) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsGetScoreForLeaderboardWithIdSuccessfullyCompletedWithArray(
								leaderboardId, scoresArray);

					setTaskInProgress(0);
				}
			});
		}

		@Override
		public void arenaLeaderboardsGetScoreForPlayerWithAuidDidFailWithError(final int auid,
				final int leaderboardId, final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsGetScoreForPlayerWithAuidDidFailWithError(auid, leaderboardId, error);

					setTaskInProgress(0);
				}
			});
		}

		@Override
		public void arenaLeaderboardsGetScoreForPlayerWithAuidSuccessfullyCompleted(final int auid,
				final int score, final int placement, final BDArenaPlayerData playerData, final int leaderboardId) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsGetScoreForPlayerWithAuidSuccessfullyCompleted(auid, score, placement,
								playerData, leaderboardId);

					setTaskInProgress(0);
				}
			});
		}

		@Override
		public void arenaLeaderboardsSetScoreToLeaderboardWithIdDidFailWithError(final int leaderboardId,
				final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsSetScoreToLeaderboardWithIdDidFailWithError(leaderboardId, error);

					setTaskInProgress(0);
				}
			});
		}

		@Override
		public void arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(final int leaderboardId) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(leaderboardId);

				}
			});
		}

		@Override
		public void arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(final int leaderboardId,
				final int score, final int placement) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsSetScoreSuccessfullyCompletedToLeaderboardWithId(leaderboardId, score,
								placement);

					setTaskInProgress(0);
				}
			});
		}

		@Override
		public void arenaLeaderboardsSetHighscoreToLeaderboardWithIdDidFailWithError(final int leaderboardId,
				final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsSetHighscoreToLeaderboardWithIdDidFailWithError(leaderboardId, error);

					setTaskInProgress(0);
				}
			});
		}

		@Override
		public void arenaLeaderboardsSetHighscoreSuccessfullyCompletedToLeaderboardWithId(final int leaderboardId,
				final int oldHighscore, final int score, final int placement, final boolean didOverwrite) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaLeaderboardsSetHighscoreSuccessfullyCompletedToLeaderboardWithId(leaderboardId,
								oldHighscore, score, placement, didOverwrite);

					setTaskInProgress(0);
				}
			});
		}
	}

	/**
	 * Relays achievement results on the main thread, resetting taskInProgress for most events.
	 */
	private class ArenaAchievementsCallback implements BDArenaAchievementsListener {

		@Override
		public void arenaAchievementsLoadAchievementsDidFailWithError(final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAchievementsLoadAchievementsDidFailWithError(error);

					setTaskInProgress(0);
				}
			});

		}

		@Override
		public void arenaAchievementsReportAchievementDidFailWithError(final BDArenaError error) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAchievementsReportAchievementDidFailWithError(error);
				}
			});

		}

		@Override
		public void arenaAchievementsReportAchievementDidFailWithError(final BDArenaError error,
				final int achievementId) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAchievementsReportAchievementDidFailWithError(error, achievementId);

					setTaskInProgress(0);
				}
			});

		}
		
		@Override
		public void arenaAchievementsReportAchievementSuccessfullyCompletedWithData(final BDArenaAchievementData achievement) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAchievementsReportAchievementSuccessfullyCompletedWithData(achievement);
					setTaskInProgress(0);
				}
			});

		}
		
		@Override
		public void arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(final List<BDArenaAchievementData> achievementsArray) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaAchievementsLoadAchievementsSuccessfullyCompletedWithData(achievementsArray);
					setTaskInProgress(0);
				}
			});

		}
	}
	
	/**
	 * Relays push module results to observers on the main thread. None of them touch
	 * taskInProgress.
	 */
	private class ArenaPushCallback implements BDArenaPushListener {
		/**
		 * The registration id is passed through with the module reference.
		 */
		public void arenaPushRegisterDeviceDidSucceed(final BDArenaPush pushConnector, final String regID){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushRegisterDeviceDidSucceed(pushConnector, regID);
				}
			});

		}
		/**
		 * The failure carries the registration id that was being registered.
		 */
		public void arenaPushRegisterDeviceTokenDidFail(final BDArenaPush pushConnector, final String regID, final BDArenaError error){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushRegisterDeviceTokenDidFail(pushConnector, regID, error);
				}
			});

		}
		/**
		 * Push to a player, identified by the target auid.
		 */
		public void arenaPushSendPushDidSucceed(final BDArenaPush pushConnector, final String pushIdentifier, final int targetPlayerAuid){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushSendPushDidSucceed(pushConnector, pushIdentifier, targetPlayerAuid);
				}
			});

		}
		public void arenaPushSendPushDidFail(final BDArenaPush pushConnector, final String pushIdentifier, final int targetPlayerAuid, final BDArenaError error){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushSendPushDidFail(pushConnector, pushIdentifier, targetPlayerAuid, error);
				}
			});

		}
		/**
		 * Push to a named channel, with its own success and failure events.
		 */
		public void arenaPushSendPushToChannelDidSucceed(final BDArenaPush pushConnector, final String pushIdentifier, final String channelName){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushSendPushToChannelDidSucceed(pushConnector, pushIdentifier, channelName);
				}
			});

		}
		public void arenaPushSendPushToChannelDidFail(final BDArenaPush pushConnector, final String pushIdentifier, final String channelName, final BDArenaError error){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushSendPushToChannelDidFail(pushConnector, pushIdentifier, channelName, error);
				}
			});

		}
		/**
		 * Subscription list retrieval. The channels list reaches observers as the module built it.
		 */
		public void arenaPushGetSubcriptionsDidFail(final BDArenaPush pushConnector, final BDArenaError error){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushGetSubcriptionsDidFail(pushConnector, error);
				}
			});

		}
		public void arenaPushGetSubcriptionsDidSucceed(final BDArenaPush pushConnector, final List<String> channels){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushGetSubcriptionsDidSucceed(pushConnector, channels);
				}
			});

		}
		/**
		 * alreadySubscribed tells whether the subscription already existed.
		 */
		public void arenaPushSubscriptionToChannelDidSucceed(final BDArenaPush pushConnector, final String channelName, final boolean alreadySubscribed){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushSubscriptionToChannelDidSucceed(pushConnector, channelName, alreadySubscribed);
				}
			});

		}
		public void arenaPushSubscriptionToChannelDidFail(final BDArenaPush pushConnector, final String channelName, final BDArenaError error){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushSubscriptionToChannelDidFail(pushConnector, channelName, error);
				}
			});

		}
		/**
		 * foundInChannel tells whether the device was in the channel when it unsubscribed.
		 */
		public void arenaPushUnsubscriptionToChannelDidSucceed(final BDArenaPush pushConnector, final String channelName, final boolean foundInChannel){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushUnsubscriptionToChannelDidSucceed(pushConnector, channelName, foundInChannel);
				}
			});

		}
		public void arenaPushUnsubscriptionToChannelDidFail(final BDArenaPush pushConnector, final String channelName, final BDArenaError error){
			handler.post(new Runnable() {

				@Override
				public void run() {
					for (BDArenaConnectorListener listener : listeners)
						listener.arenaPushUnsubscriptionToChannelDidFail(pushConnector, channelName, error);
				}
			});

		}
		
		
	}

	/**
	 * Carries the credentials onto a background thread for the blocking gate login.
	 */
	private class LoginThread extends Thread {
		private String email;
		private String password;

		protected LoginThread(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		public void run() {
			// Uses the core's context. The outcome arrives through ArenaGateCallback.
			gateConnector.loginWithEmail(context, email, password);
		}
	}

	/**
	 * AsyncTask with no progress or result. All the work is the gate logout call.
	 */
	private class Logout extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The result is reported by the gate through its logout callbacks, not through
			// onPostExecute.
			gateConnector.logout(context);
			return null;
		}

	}

	/**
	 * Background thread for the gate's password reset request.
	 */
	private class ResetPassThread extends Thread {
		private String email;

		protected ResetPassThread(String email) {
			this.email = email;
		}

		@Override
		public void run() {
			// The email goes to the gate unchanged. Validating it is left to the gate or the
			// server.
			gateConnector.resetPassword(context, email);
		}
	}

	/**
	 * Background task that packages the registration fields into BDParams for the gate.
	 */
	private class RegisterProfile extends AsyncTask<Void, Void, Void> {
		private String nickname;
		private String email;
		private String password;
		private int dateOfBirth;
		private boolean isMale;
		private byte[] image;

		/**
		 * Parameter order here is nickname, password, email, image, isMale, dateOfBirth.
		 */
		protected RegisterProfile(String nickname, String password, String email, byte[] image, boolean isMale,
				int dateOfBirth) {
			this.nickname = nickname;
			this.email = email;
			this.password = password;
			this.image = image;
			this.dateOfBirth = dateOfBirth;
			this.isMale = isMale;

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each value goes under a named key. Null strings or a null image go in as they are.
			BDParams infos = new BDParams();
			infos.put("email", email);
			infos.put("nickname", nickname);
			infos.put("password", password);
			infos.put("image", image);
			infos.put("isMale", isMale);
			infos.put("dateOfBirth", dateOfBirth);
			// The gate reports the outcome through the register-profile callbacks.
			gateConnector.registerLocalPlayerProfileInfo(context, infos);
			return null;
		}

	}

	/**
	 * Background task that packages profile update fields for the gate.
	 */
	private class UpdateProfile extends AsyncTask<Void, Void, Void> {
		private String nickname;
		private String newPassword;
		private String oldPassword;
		private int dateOfBirth;
		private boolean isMale;
		private byte[] image;

		protected UpdateProfile(String nickname, String newPassword, String oldPassword, int dateOfBirth,
				boolean isMale, byte[] image) {
			this.nickname = nickname;
			this.newPassword = newPassword;
			this.oldPassword = oldPassword;
			this.dateOfBirth = dateOfBirth;
			this.isMale = isMale;
			this.image = image;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The replacement happens on the worker thread and overwrites the task's own fields,
			// so BDParams never holds a null password.
			if (newPassword == null)
				newPassword = "";
			if (oldPassword == null)
				oldPassword = "";

			// Only the two passwords are defaulted. nickname and image go in even if they are
			// null.
			BDParams infos = new BDParams();
			infos.put("newPassword", newPassword);
			infos.put("nickname", nickname);
			infos.put("oldPassword", oldPassword);
			infos.put("dateOfBirth", dateOfBirth);
			infos.put("isMale", isMale);
			infos.put("image", image);
			// The outcome arrives through the update-profile callbacks on ArenaGateCallback.
			gateConnector.updateLocalPlayerProfileInfo(context, infos);
			return null;
		}

	}

	/**
	 * One thread class serves both single and multiple player lookups. Which fields are set
	 * chooses the request.
	 */
	private class GetInfoForPlayer extends Thread {

		/**
		 * This field hides the core's context, and it is the value passed to the constructor.
		 */
		private Context context;
		private int auid;
		private List<Integer> auids;

		public GetInfoForPlayer(Context context, int auid) {
			this.context = context;
			this.auid = auid;
		}

		public GetInfoForPlayer(Context context, List<Integer> auids) {
			this.context = context;
			this.auids = auids;
		}

		@Override
		public void run() {
			// A null auids list selects the single lookup with the stored auid.
			if (auids == null)
				gateConnector.getDataForPlayerWithAuid(context, auid);
			else
				gateConnector.getDataForPlayersWithAuid(context, auids);
		}
	}

	/**
	 * Runs one banner request on its own thread so the caller is not blocked.
	 */
	private class AdvRequestBannerWithFormat extends Thread{
		private int bannerFormat;
		public AdvRequestBannerWithFormat(int bannerFormat){
			this.bannerFormat = bannerFormat;
		}
		
		@Override
		public void run(){
			advConnector.requestBannerWithFormat(bannerFormat);
		}
	}
	
	/**
	 * Runs one fullscreen request, with the smartphone or tablet format chosen by the caller.
	 */
	private class AdvRequestFullscreenBannerAdWithFormat extends Thread{
		private int bannerFormat;
		public AdvRequestFullscreenBannerAdWithFormat(int bannerFormat){
			this.bannerFormat = bannerFormat;
		}
		
		@Override
		public void run(){
			advConnector.requestFullscreenBannerAdWithFormat(bannerFormat);
		}
	}
	
	/**
	 * Runs one clip request on its own thread with the caller's context, container and
	 * configuration.
	 */
	private class AdvRequestAdClip extends Thread{
		private RelativeLayout containerView;
		private BDArenaAdClipConfigData configData;
		/**
		 * Context supplied with the request, kept separate from the core's own context.
		 */
		private Context _context;
		public AdvRequestAdClip(Context _context, RelativeLayout containerView, BDArenaAdClipConfigData configData){
			this._context = _context;
			this.containerView = containerView;
			this.configData = configData;
		}
		
		@Override
		public void run(){
			advConnector.requestAdClip(_context, containerView, configData);
		}
	}

}
