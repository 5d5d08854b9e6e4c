package com.calrolin.bdarenaconnector.modules.adv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class BDArenaAdvWebFragment extends Fragment implements OnClickListener {

	private WebView webView;
	private ImageView back;
	private ImageView forward;
	private ImageView close;
	private ProgressBar loaderView;
	
	private BDArenaWebFragmentListener fragmentListener;
	
	/**
	 * Stores the URL in the argument bundle so it survives the framework recreating the fragment;
	 * onCreateView reads it back under the same "url" key.
	 */
	public static BDArenaAdvWebFragment newInstance(String url) {
		BDArenaAdvWebFragment fragment = new BDArenaAdvWebFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The cast error is rethrown with a message naming the activity, so a host without the
			// listener interface fails as soon as the fragment is attached.
			fragmentListener = (BDArenaWebFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(new StringBuilder(activity.toString())
            .append(" must implement BDArenaWebFragmentListener").toString());
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		int resID = getResources().getIdentifier("bdarenaconnector_adv_web_fragment_layout", "layout", getActivity().getPackageName());
		RelativeLayout mainview = (RelativeLayout)inflater.inflate(resID, container, false);
		resID = getResources().getIdentifier("webview_activity_indicator", "id", getActivity().getPackageName());
		loaderView = (ProgressBar)mainview.findViewById(resID);
		resID = getResources().getIdentifier("webview", "id", getActivity().getPackageName());
		webView = (WebView)mainview.findViewById(resID);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		// A wide viewport plus overview mode lays the page out at its declared width, then zooms
		// out until that width fits the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				
				boolean handled = false;
				
				if (url.startsWith("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					fragmentListener.onClose();
					handled = true;
				} else {
					view.loadUrl(url);
				}
				
				return handled;
			}
			
			@Override
	     	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            // loaderView is assigned in onCreateView before this client is attached, so these
	            // callbacks always find it set.
	            loaderView.setVisibility(View.VISIBLE);
	        }
			
	        @Override
	     	public void onPageFinished(WebView view, String url) {
	            loaderView.setVisibility(View.INVISIBLE);
	        }
		});
		// load the url
		webView.loadUrl(this.getArguments().getString("url"));
		// navigation buttons
		resID = getResources().getIdentifier("backButton", "id", getActivity().getPackageName());
		back = (ImageView)mainview.findViewById(resID);
		back.setOnClickListener(this);
		resID = getResources().getIdentifier("forwardButton", "id", getActivity().getPackageName());
		forward = (ImageView)mainview.findViewById(resID);
		forward.setOnClickListener(this);
		resID = getResources().getIdentifier("closeButton", "id", getActivity().getPackageName());
		close = (ImageView)mainview.findViewById(resID);
		close.setOnClickListener(this);
		
		return mainview;
	}
	
	@Override
	public void onClick(View view) {
		// Views are matched by identity against the fields set in onCreateView. Back and forward
		// do nothing when the history has no entry in that direction.
		if (view == back) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (view == forward) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		} else if (view == close) {
			fragmentListener.onClose();
		}
	}
	
	public interface BDArenaWebFragmentListener {
		void onClose();
	}
}
