/*
 * A WebView for ads with scroll bars hidden, network loads and images allowed, and JavaScript on,
 * which logs page console output. It also holds a frequency-cap slot identifier, which is only
 * stored here.
 */
package com.calrolin.bdarenaconnector.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BDArenaAdvWebView extends WebView {

	/**
	 * Null until set.
	 */
	private String frequencyCapSlotIdentifier = null;

	public BDArenaAdvWebView(Context context) {
		super(context);
		init(context);
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		
		getSettings().setBlockNetworkImage(false);
		getSettings().setBlockNetworkLoads(false);
		// Required for ad content that runs scripts; the lint warning about enabling JavaScript is
		// suppressed on init.
		getSettings().setJavaScriptEnabled(true);

		setWebChromeClient(new WebChromeClient() {
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d("ArenaWebView", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
				// Returning true marks the message as handled after logging it with its source
				// line and URL.
				return true;
			}
		});
	}

	public String getFrequencyCapSlotIdentifier() {
		return frequencyCapSlotIdentifier;
	}

	public void setFrequencyCapSlotIdentifier(String frequencyCapSlotIdentifier) {
		this.frequencyCapSlotIdentifier = frequencyCapSlotIdentifier;
	}

}
