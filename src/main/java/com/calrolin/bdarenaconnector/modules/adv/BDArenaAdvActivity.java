package com.calrolin.bdarenaconnector.modules.adv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

public class BDArenaAdvActivity extends FragmentActivity implements BDArenaAdvWebFragment.BDArenaWebFragmentListener {
	
	private static boolean isRunning;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Static flag shared by every instance; it is set here and on resume, and cleared on pause
		// or on the market hand-off, so it reports only whether an instance is in the foreground.
		isRunning = true;
		// The no-title feature has to be requested before setContentView, because window features
		// cannot be added once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Layout and view IDs are looked up by name at run time, so these names must exist in the
		// host app's package; otherwise getIdentifier returns 0.
		int resID = getResources().getIdentifier("bdarenaconnector_adv_activity_layout", "layout", getPackageName());
		setContentView(resID);
		
		String url = getIntent().getExtras().getString("url");
		
		if (url.startsWith("market://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			isRunning = false;
			finish();
		} else {
			resID = getResources().getIdentifier("content", "id", getPackageName());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			BDArenaAdvWebFragment fragment = BDArenaAdvWebFragment.newInstance(url);
			ft.replace(resID, fragment);
			ft.commit();
		}
	}
	
	/**
	 * Static, so callers can query it without holding an instance; it reflects the latest
	 * lifecycle callback of any instance.
	 */
	public static boolean isRunning() {
		return isRunning;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isRunning = false;
	}
	
	@Override
	public void onClose() {
		finish();
	}
}
