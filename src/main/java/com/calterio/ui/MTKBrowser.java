package com.calterio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Landing screen of a video ad: shows the click-through page.
 */
public class MTKBrowser extends Activity {

	public static final String DESTINATION_URL_KEY = "URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(DESTINATION_URL_KEY));
	}
}
