/*
 * Plays a VAST video ad in a given layout and reports its progress to an MTKVastPlayerListener.
 * loadPlayer downloads the VAST document on a background task; onComplete initializes the disk
 * cache and hands the text to a VastManager, and the prepared configuration makes the player
 * ready. showPlayer then builds a VastVideoViewController in the container, and that controller's
 * callbacks clear the layout and forward finish, skip, error, progress and landing events. Every
 * failure path reports an MTKError with code 500 and a description parameter.
 */
package com.calterio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.calterio.config.VastPlayerConfiguration;
import com.calterio.exceptions.MTKError;
import com.calterio.logging.MTKLog;
import com.calterio.misc.CacheService;
import com.calterio.misc.DownloadResponse;
import com.calterio.misc.DownloadTask;
import com.calterio.misc.HttpClient;
import com.calterio.ui.BaseVideoViewController;
import com.calterio.ui.VastVideoViewController;
import com.calterio.util.AsyncTasks;
import com.calterio.util.Intents;
import com.calterio.util.vast.VastManager;
import com.calterio.util.vast.VastVideoConfiguration;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class MTKVastPlayer implements DownloadTask.DownloadTaskListener, VastManager.VastManagerListener,BaseVideoViewController.BaseVideoViewControllerListener {

	private Context mContext;
	private String mVastURL;
	private String mVastResponse;
	private VastManager mVastManager;
	private RelativeLayout mClipContainerLayout;
	private VastPlayerConfiguration mVastPlayerConfiguration;
	/**
	 * Stays null until VastManager delivers a configuration; isReady and showPlayer both test it.
	 */
	private VastVideoConfiguration mVastVideoConfiguration;
	/**
	 * Created only by showPlayer; onError, onFinish and onStartActivityForResult dereference it,
	 * so they depend on showPlayer having run.
	 */
	private VastVideoViewController mVastVideoViewController;
	private MTKVastPlayerListener mListener;
	
	//----------------------------------------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------------------------------------

	public MTKVastPlayer(Context context,String vastURL,VastPlayerConfiguration vastPlayerConfig,RelativeLayout clipContainerLayout,MTKVastPlayerListener listener) {
		super();
		mContext = context;
		mVastURL = vastURL;
		mClipContainerLayout = clipContainerLayout;
		mVastPlayerConfiguration = vastPlayerConfig;
		mListener = listener;
	}
	
	//----------------------------------------------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------------------------------------------

	public void loadPlayer(){
		final HttpGet httpGet = HttpClient.initializeHttpGet(mVastURL);
        DownloadTask vastDownloadTask = new DownloadTask(this);
        // The download runs through AsyncTasks on an executor, and its result comes back to
        // onComplete because this object is the task's listener.
        AsyncTasks.safeExecuteOnExecutor(vastDownloadTask, new HttpUriRequest[]{httpGet});
	}
	
	public void showPlayer(){
		if(mVastVideoConfiguration==null){
			MTKLog.d("Vast not ready");
			return;
		}
		// Only constructs the controller, passing it the container and this object as listener, so
		// its playback events return to the callbacks below.
		mVastVideoViewController = new VastVideoViewController(mContext, mVastVideoConfiguration, mVastPlayerConfiguration, mClipContainerLayout, this);
	}
	
	public boolean isReady(){
		return mVastVideoConfiguration!=null;
	}
	
	public void stopPlayer(){
		// Before showPlayer there is no controller, and the call does nothing.
		if(mVastVideoViewController!=null){
			mVastVideoViewController.stopPlayer();
		}
	}
	
	public RelativeLayout getClipContainerLayout(){
		return mClipContainerLayout;
	}
	
	//----------------------------------------------------------------------------------------------------------
	// DownloadTaskListener Methods
	//----------------------------------------------------------------------------------------------------------

	@Override
	public void onComplete(String url, DownloadResponse downloadResponse) {
		// A null response and any status other than 200 take the same path: a 404, for example,
		// ends in onPlayerError with "Vast download error".
		if(downloadResponse!=null && downloadResponse.getStatusCode()==HttpStatus.SC_OK){
			// The bytes are decoded with the platform's default charset.
			mVastResponse = new String(downloadResponse.getByteArray());
			// Cache
			if (!CacheService.initializeDiskCache(mContext)) {
				MTKLog.d("Cache init error");
				final MTKError error = new MTKError(500);
				error.addParam("description", "Cache init error");
				mListener.onPlayerError(error);
			} else {
				// VastManager
				mVastManager = new VastManager(mContext);
				mVastManager.prepareVastVideoConfiguration(mVastResponse, this);
			}
		}else{
			MTKLog.d("Vast download error");
			final MTKError error = new MTKError(500);
			error.addParam("description", "Vast download error");
			mListener.onPlayerError(error);
		}
	}

	//----------------------------------------------------------------------------------------------------------
	// VastManagerListener Methods
	//----------------------------------------------------------------------------------------------------------

	@Override
	public void onVastVideoConfigurationPrepared(VastVideoConfiguration vastVideoConfiguration) {
		// A null configuration is reported as a passback rather than an error, and
		// mVastVideoConfiguration keeps its previous value.
		if(vastVideoConfiguration==null){
			MTKLog.d("Vast passback");
			mListener.onPlayerPassback();
		}else{
			mVastVideoConfiguration = vastVideoConfiguration;
			mListener.onPlayerReady();
		}
	}
	
	//----------------------------------------------------------------------------------------------------------
	// BaseVideoViewControllerListener Methods
	//----------------------------------------------------------------------------------------------------------

	@Override
	public void onError() {
		mVastVideoViewController.getLayout().removeAllViews();
		final MTKError error = new MTKError(500);
		error.addParam("description", "Video player error");
		mListener.onPlayerError(error);
	}

	@Override
	public void onFinish(boolean isSkip) {
		mVastVideoViewController.getLayout().removeAllViews();
		if(isSkip){
			mListener.onPlayerDidSkip();
		}else{
			mListener.onPlayerDidFinishPlayback();
		}
	}

	@Override
	public void onStartActivityForResult(Class<? extends Activity> clazz, int activityResultRequestCode, Bundle extras) {
		if (clazz != null) {
			final Intent intent = Intents.getStartActivityIntent(mContext, clazz, extras);
			
			try {
				((Activity) mContext).startActivityForResult(intent, activityResultRequestCode);
				
				// The player is stopped and the layout cleared only after the activity has
				// started; when ActivityNotFoundException is thrown, the video stays and only a
				// log line is written.
				mVastVideoViewController.stopPlayerForLanding();
				mVastVideoViewController.getLayout().removeAllViews();
				
				mListener.onPresentingLandingScreen();
				
			} catch (final ActivityNotFoundException e) {
				MTKLog.d("Activity " + clazz.getName() + " not found. Did you declare it in your AndroidManifest.xml?");
			}
		}
	}
	
	@Override
	public void onUpdatePlaybackTime(double currentTime,double videoDuration,int quartileIndexReached) {
		mListener.onPlayerUpdatePlaybackTime(currentTime,videoDuration,quartileIndexReached);
	}

}
