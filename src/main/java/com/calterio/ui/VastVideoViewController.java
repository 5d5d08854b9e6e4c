/*
 * Builds the video view, overlay text and hidden skip button inside the given layout, then sets
 * the video path so playback starts once prepared. A main-thread tick, started on prepare, updates
 * the overlay and skip button, fires quartile trackers and reports progress. Completion, error and
 * skip each call end(), which sets mStopped and stops the tick. Each then fires its own tracker
 * and tells the listener. A touch pauses the video and asks, in an alert, whether to open the
 * click-through page.
 */
package com.calterio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrolin.bdarenaconnector.modules.adv.BDArenaAdvActivity;
import com.calterio.config.VastPlayerConfiguration;
import com.calterio.util.vast.VastVideoConfiguration;

/**
 * Plays a prepared VAST video in the container as soon as it is built: the video, the overlay
 * text with [remaining] seconds and [percent] played, a skip button after the configured delay
 * (-1 = none) and, on a touch, the alert that leads to the click-through page. Fires the VAST
 * trackers and reports the playback time every 250 ms.
 */
public class VastVideoViewController extends BaseVideoViewController {

	private static final int TICK_MS = 250;
	private static final String[] QUARTILES = {"start", "firstQuartile", "midpoint", "thirdQuartile"};

	private final VastVideoConfiguration mVideoConfig;
	private final VastPlayerConfiguration mPlayerConfig;
	private final VideoView mVideoView;
	private final TextView mOverlay;
	private final Button mSkipButton;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set only by end(); once true, preparing does not start playback, and a skip or a touch does
	 * nothing.
	 */
	private boolean mStopped;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			int position = mVideoView.getCurrentPosition();
			int duration = mVideoView.getDuration();
			// Quarters played; the long product avoids int overflow on long videos. Position 7500
			// of 20000 ms gives 30000 / 20000 = 1.
			int quartile = duration > 0 ? Math.min(4, (int) (4L * position / duration)) : 0;
			// Starting at 1 skips "start", which the prepared listener fires. Quartile 4 has no
			// name in the array; completion fires "complete".
			for (int i = 1; i <= quartile && i < QUARTILES.length; i++) {
				mVideoConfig.callTracker(QUARTILES[i]);
			}
			if (duration > 0) {
				// Rounds up: 12500 ms left shows 13, and [percent] shows 37 for 7500 of 20000.
				int remaining = (int) Math.ceil((duration - position) / 1000.0);
				mOverlay.setText(mPlayerConfig.getOverlayTitle().replace("[remaining]", String.valueOf(Math.max(0, remaining)))
						.replace("[percent]", String.valueOf(100L * position / duration)));
			}
			int skipDelay = mPlayerConfig.getSkipButtonDelay();
			// The delay is in seconds and the position in milliseconds: a delay of 5 shows the
			// button from 5000 ms, and -1 never shows it.
			if (skipDelay >= 0 && position >= skipDelay * 1000) {
				mSkipButton.setVisibility(View.VISIBLE);
			}
			mListener.onUpdatePlaybackTime(position, duration, quartile);
			// Reposts itself until end() removes it.
			mHandler.postDelayed(this, TICK_MS);
		}
	};

	public VastVideoViewController(Context context, VastVideoConfiguration vastVideoConfiguration, VastPlayerConfiguration vastPlayerConfiguration,
			RelativeLayout layout, BaseVideoViewControllerListener listener) {
		super(context, layout, listener);
		mVideoConfig = vastVideoConfiguration;
		mPlayerConfig = vastPlayerConfiguration;

		mVideoView = new VideoView(context);
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mVideoView, videoParams);

		mOverlay = new TextView(context);
		mOverlay.setTextColor(Color.WHITE);
		mOverlay.setBackgroundColor(0x99000000);
		mOverlay.setPadding(8, 4, 8, 4);
		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		overlayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		overlayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.addView(mOverlay, overlayParams);

		mSkipButton = new Button(context);
		mSkipButton.setText("Skip");
		mSkipButton.setVisibility(View.GONE);
		mSkipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlayer();
			}
		});
		RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(mSkipButton, skipParams);

		mVideoView.setOnPreparedListener(mp -> {
			// A skip or landing stop before the video was prepared keeps it from starting and
			// firing impression trackers.
			if (mStopped) return;
			mVideoView.start();
			mVideoConfig.callTracker("impression");
			mVideoConfig.callTracker("creativeView");
			mVideoConfig.callTracker("start");
			mHandler.post(mTick);
		});
		mVideoView.setOnCompletionListener(mp -> {
			end();
			mVideoConfig.callTracker("complete");
			mListener.onFinish(false);
		});
		mVideoView.setOnErrorListener((mp, what, extra) -> {
			end();
			mVideoConfig.callTracker("error");
			mListener.onError();
			// Returning true marks the error handled, so VideoView neither shows its own error
			// dialog nor calls the completion listener, and onFinish is not reported after
			// onError.
			return true;
		});
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showClickAlert();
				}
				// Consuming the touch lets the ACTION_UP of the same gesture reach this listener.
				return true;
			}
		});
		// Set last, after all listeners, so the prepared, completion and error callbacks are in
		// place before loading begins.
		mVideoView.setVideoPath(mVideoConfig.getDiskMediaFileUrl());
	}

	private void showClickAlert() {
		final String url = mVideoConfig.getClickThroughUrl();
		// Without a click-through URL, or after the ad ended, a touch neither pauses the video nor
		// shows the alert.
		if (mStopped || url == null || url.length() == 0) return;
		mVideoView.pause();
		new AlertDialog.Builder(mContext)
				.setTitle(mPlayerConfig.getClickAlertTitle())
				.setMessage(mPlayerConfig.getClickAlertMessage())
				.setPositiveButton(mPlayerConfig.getClickAlertOkButton(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mVideoConfig.callTracker("click");
						Bundle extras = new Bundle();
						extras.putString("url", url);
						mListener.onStartActivityForResult(BDArenaAdvActivity.class, 0, extras);
					}
				})
				.setNegativeButton(mPlayerConfig.getClickAlertCancelButton(), null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Runs whichever way the alert closes, so playback resumes unless the ad
						// ended meanwhile.
						if (!mStopped) mVideoView.start();
					}
				})
				.show();
	}

	private void end() {
		mStopped = true;
		mHandler.removeCallbacks(mTick);
		mVideoView.stopPlayback();
	}

	/** Ends the ad as skipped. */
	public void stopPlayer() {
		// Keeps a skip after completion or error from reporting a second finish.
		if (mStopped) return;
		end();
		mVideoConfig.callTracker("close");
		mListener.onFinish(true);
	}

	/** Stops playback without telling the listener: the player reports the landing screen itself. */
	public void stopPlayerForLanding() {
		// No mStopped check and no tracker, so it can run after the ad already ended.
		end();
	}
}
