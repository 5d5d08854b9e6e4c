package com.lannorio.paroleintrecciate;

import android.app.Application;
import android.content.Context;

import com.db.DatabaseAccessor;

/**
 * Opens the word list database when the app starts, before any screen queries it.
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so getAppContext returns null if called before the application is created.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		try {
			// Failures are only printed, so startup goes on even when the database could not be
			// opened.
			DatabaseAccessor.initDB(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Context getAppContext() {
		return context;
	}
}
