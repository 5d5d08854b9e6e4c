/*
 * Callback set for ad events across three kinds of view: banner and fullscreen-banner layouts, a
 * landing-screen WebView, and a video-clip layout. For clips it covers readiness, playback
 * progress as time and duration, and the end of playback with an integer status.
 */
package com.calrolin.bdarenaconnector.core;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.exception.BDArenaError;

public interface BDArenaAdvConnectorListener {

	void arenaAdvConnectorDidReceiveAdForBannerView(LinearLayout bannerView);
	void arenaAdvConnectorDidFailToReceiveAdForBannerViewWithError(LinearLayout bannerView, BDArenaError error);
	void arenaAdvConnectorWillPresentLandingScreen(WebView landingScreen);
	
	/**
	 * The fullscreen flow has a start callback, a failure callback and a receive callback; banners
	 * have the same set through the method declared further down.
	 */
	void arenaAdvConnectorWillStartRequestForFullscreenBannerView(LinearLayout fullscreenBannerView);
	void arenaAdvConnectorDidFailToReceiveAdForFullscreenBannerViewWithError(LinearLayout fullscreenBannerView, BDArenaError error);
	void arenaAdvConnectorDidReceiveAdForFullscreenBannerView(LinearLayout fullscreenBannerView);
	
	void arenaAdvConnectorWillStartRequestForBannerViewWithParams(LinearLayout bannerView);
	
	void arenaAdvConnectorClipReadyToSkip(RelativeLayout videoView);
	void arenaAdvConnectorClipReadyToPlay(RelativeLayout videoView);
	void arenaAdvConnectorClipDidFailToReceiveAd(RelativeLayout videoView, BDArenaError error);
	void arenaAdvConnectorClipDidUpdateAdPlaybackTimeAndDuration(RelativeLayout videoView, double time, double duration);
	void arenaAdvConnectorClipDidFinishPlayback(RelativeLayout videoView, int status);
	
}
