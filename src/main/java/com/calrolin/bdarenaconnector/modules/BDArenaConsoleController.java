/*
 * Gives a single shared entry point that launches the console activity and reports, through its
 * static isRunning flag, whether the console is showing.
 */
package com.calrolin.bdarenaconnector.modules;

import android.content.Context;
import android.content.Intent;

public class BDArenaConsoleController {
	private static BDArenaConsoleController instance;
	
	private BDArenaConsoleController(){}
	
	public static BDArenaConsoleController getInstance(){
		if (instance == null)
			instance = new BDArenaConsoleController();
		
		return instance;
	}
	
	public boolean isVisible(){
		return BDArenaConsoleActivity.isRunning;
	}
	
	/**
	 * Skips launching while the console is in the foreground; FLAG_ACTIVITY_NEW_TASK allows a
	 * context that is not an activity to start it.
	 */
	public void initArenaConsole(Context context){
		if (!BDArenaConsoleActivity.isRunning) {
			Intent intent = new Intent(context, BDArenaConsoleActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
