/*
 * Drives one ad at a time through loading, an optional wait, playback and teardown. The vast field
 * points at the current ad, while video, countdown and close are non-null only while it plays.
 * Parse callbacks compare their ad with vast, so results for an ad that was skipped or replaced
 * are ignored. During playback a main-looper Runnable runs every 250 ms to fire quartile trackers,
 * refresh the countdown, reveal the close button and report progress. Every view put into the
 * holder goes through add, so removeViews can take them all out again, and a listener must be set
 * before onBeforeContent because loadNext and the video callbacks call it directly.
 */
package com.peltevel.android.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISvast2;

import java.util.ArrayList;

/**
 * Plays the prerolls of its config in the ad holder, one after the other. Each is loaded with
 * OISvast2; a linear video ad is announced with linearPreparedToPlay and waits for startLinearAd
 * (or starts at once with linear autostart). An ad without a video is passed over. When the last
 * preroll has played, been closed or skipped, or had no ad, the listener gets proceedStart.
 */
public class OISinstreamController {

	/**
	 * updateDimensions returns {width, height} for the video; handleClickThru returns true when
	 * the host opens the URL itself, which skips the built-in dialog.
	 */
	public interface ResponseListener {
		void didFailLoad();
		void linearPreparedToPlay();
		void proceedStart();
		boolean handleClickThru(String url);
		void proceedEnd();
		void willShowAd();
		void midrollIsActive(boolean active);
		void pauseContent(boolean pause);
		int[] updateDimensions(int width, int height);
		void updateProgress(int duration, int position, int buffer);
		void showControls();
		void hideControls();
	}

	private static final int TICK_MS = 250;
	/**
	 * Index 0 is fired when playback starts; the tick fires indexes 1 to 3 at 1/4, 2/4 and 3/4 of
	 * the duration.
	 */
	private static final String[] QUARTILES = {"start", "firstQuartile", "midpoint", "thirdQuartile"};

	private final Context context;
	private final RelativeLayout adHolder;
	private final OISconfig config = new OISconfig();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Every view this controller added to adHolder, so teardown removes only its own views.
	 */
	private final ArrayList<View> views = new ArrayList<View>();
	private ResponseListener listener;
	/**
	 * Copy of the config's list, consumed from the front as each preroll is loaded.
	 */
	private ArrayList<String> prerolls = new ArrayList<String>();
	private OISvast2 vast; // the preroll being loaded or played
	private VideoView video;
	private TextView countdown;
	private Button close;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			int position = video.getCurrentPosition();
			// VideoView reports no positive duration until it knows one; until then the VAST
			// duration in seconds is used.
			int duration = video.getDuration() > 0 ? video.getDuration() : vast.getDuration() * 1000;
			// Fires every quartile already reached: with duration 20000 and position 10500 it
			// calls firstQuartile (5000) and midpoint (10000), then stops at thirdQuartile
			// (15000); the calls repeat on later ticks.
			for (int i = 1; duration > 0 && i < QUARTILES.length && position >= duration * i / 4; i++) {
				vast.callTrackerAndDelete(QUARTILES[i]);
			}
			if (countdown != null && duration > 0) {
				// Seconds left, rounded up: with the numbers above, 9.5 s shows as 10 and the
				// percent as 100*10500/20000 = 52; the long multiply keeps large positions from
				// overflowing int.
				int remaining = (int) Math.ceil((duration - position) / 1000.0);
				countdown.setText(config.getCountdownText().replace("[remaining]", String.valueOf(Math.max(0, remaining)))
						.replace("[percent]", String.valueOf(100L * position / duration)));
			}
			// The delay is in seconds: a negative value never shows the button, and 5 shows it
			// from 5000 ms.
			if (config.getLinearCloseButtonDelay() >= 0 && position >= config.getLinearCloseButtonDelay() * 1000) {
				close.setVisibility(View.VISIBLE);
			}
			listener.updateProgress(duration, position, video.getBufferPercentage());
			// Reposts itself until finishAd removes it.
			handler.postDelayed(this, TICK_MS);
		}
	};

	public OISinstreamController(Context context, RelativeLayout adHolder) {
		this.context = context;
		this.adHolder = adHolder;
	}

	public void setResponseListener(ResponseListener listener) {
		this.listener = listener;
	}

	public OISconfig config() {
		return config;
	}

	public RelativeLayout getAdHolder() {
		return adHolder;
	}

	/** Loads the prerolls; call before the content starts. */
	public void onBeforeContent() {
		// The copy lets loadNext consume the queue without touching the config's list.
		prerolls = new ArrayList<String>(config.getPrerolls());
		loadNext();
	}

	private void loadNext() {
		if (prerolls.isEmpty()) {
			// Clearing vast makes startLinearAd and skipAllAds do nothing once the queue is done.
			vast = null;
			listener.proceedStart();
			return;
		}
		if (config.isShowLoadingView()) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			add(new ProgressBar(context), lp);
		}
		final OISvast2 ad = new OISvast2(config);
		// Set before parsing starts, so the callbacks' guard sees this ad as the current one.
		vast = ad;
		ad.setParserListener(new OISvast2.ParserListener() {
			@Override
			public void onParseComplete() {
				// An ad replaced in the meantime, for example by skipAllAds, is ignored.
				if (vast != ad) return;
				// Takes away the loading spinner, if one was shown.
				removeViews();
				if (!"video".equals(ad.getMediaType())) {
					loadNext();
				} else if (config.isLinearAutostart()) {
					startLinearAd();
				} else {
					listener.linearPreparedToPlay();
				}
			}

			@Override
			public void onParseError() {
				if (vast != ad) return;
				removeViews();
				loadNext();
			}
		});
		// The URL leaves the queue before parsing, so a failing preroll is not tried again.
		ad.parseFromUri(prerolls.remove(0));
	}

	/** Plays the loaded linear ad. */
	public void startLinearAd() {
		// Only a loaded video ad that is not already playing can start.
		if (vast == null || video != null || !"video".equals(vast.getMediaType())) return;
		listener.willShowAd();
		video = new VideoView(context);
		add(video, videoParams());
		// Listeners are set before setVideoURI at the end, so no event arrives before its listener
		// is in place.
		video.setOnPreparedListener(mp -> {
			video.start();
			vast.callTrackerAndDelete("impression");
			vast.callTrackerAndDelete("creativeView");
			vast.callTrackerAndDelete("start");
			// The progress loop starts only once playback runs.
			handler.post(tick);
		});
		video.setOnCompletionListener(mp -> {
			vast.callTrackerAndDelete("complete");
			finishAd();
			// Moves on to the next preroll, or to proceedStart when none is left.
			loadNext();
		});
		video.setOnErrorListener((mp, what, extra) -> {
			// Uses callTracker, not callTrackerAndDelete, and clears vast, so the rest of the
			// queue is not loaded; the host hears didFailLoad instead of proceedStart. Returning
			// true marks the error as handled, so MediaPlayer does not also call the completion
			// listener.
			vast.callTracker("error");
			finishAd();
			vast = null;
			listener.didFailLoad();
			return true;
		});
		video.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					clickThru();
				}
				// Consumes the touch, so only the click-through reacts.
				return true;
			}
		});

		if (config.isCountdownEnabled()) {
			countdown = new TextView(context);
			countdown.setTextColor(Color.WHITE);
			countdown.setBackgroundColor(0x99000000);
			countdown.setPadding(8, 4, 8, 4);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			add(countdown, lp);
		}
		close = new Button(context);
		close.setText("Close");
		// Stays hidden until the tick reaches the configured delay.
		close.setVisibility(View.GONE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vast.callTrackerAndDelete("close");
				finishAd();
				loadNext();
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		add(close, lp);

		video.setVideoURI(Uri.parse(vast.getMediaFile()));
	}

	/** Ends the ad now and drops the prerolls still to come. */
	public void skipAllAds() {
		if (vast == null) return;
		// Emptied first so the loadNext below ends in proceedStart.
		prerolls.clear();
		// An ad still parsing or waiting for startLinearAd has no video, so no close tracker fires
		// for it; loadNext then clears vast, and its callbacks are dropped.
		if (video != null) {
			vast.callTrackerAndDelete("close");
			finishAd();
		}
		// Removes the loading spinner when the ad had not started.
		removeViews();
		loadNext();
	}

	/** Sizes the video again from the listener's dimensions. */
	public void resize() {
		if (video != null) {
			video.setLayoutParams(videoParams());
		}
	}

	private RelativeLayout.LayoutParams videoParams() {
		int[] size = listener.updateDimensions(adHolder.getWidth(), adHolder.getHeight());
		// The holder has no size before its first layout: then the video fills it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size[0] > 0 ? size[0] : ViewGroup.LayoutParams.MATCH_PARENT,
				size[1] > 0 ? size[1] : ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return lp;
	}

	private void clickThru() {
		final String url = vast.getClickThrough();
		// An empty URL means no click-through, and a listener returning true has handled it.
		if (video == null || url.length() == 0 || listener.handleClickThru(url)) return;
		video.pause();
		// Kept so dismissal resumes only this video, and not one that replaced it or an ad that
		// has finished.
		final VideoView playing = video;
		new AlertDialog.Builder(context)
				.setTitle(config.getClickThruAlertTitle())
				.setMessage(config.getClickThruAlertMessage())
				.setPositiveButton(config.getClickThruAlertOpenButtonTitle(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						vast.callTrackerAndDelete("click");
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				})
				.setNegativeButton(config.getClickThruAlertCancelButtonTitle(), null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Runs after either button, so the ad also resumes once the click-through
						// dialog closes.
						if (video == playing) playing.start();
					}
				})
				.show();
	}

	private void finishAd() {
		// The tick is stopped first, since it reads video, close and vast.
		handler.removeCallbacks(tick);
		if (video != null) {
			video.stopPlayback();
		}
		removeViews();
		// Clearing video lets startLinearAd accept the next ad.
		video = null;
		countdown = null;
		close = null;
	}

	private void add(View view, RelativeLayout.LayoutParams lp) {
		adHolder.addView(view, lp);
		views.add(view);
	}

	private void removeViews() {
		for (View v : views) {
			adHolder.removeView(v);
		}
		views.clear();
	}
}
