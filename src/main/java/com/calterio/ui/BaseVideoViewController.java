package com.calterio.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * A video player shown in a layout, telling its listener about playback and its end.
 */
public abstract class BaseVideoViewController {

	public interface BaseVideoViewControllerListener {
		void onError();

		/**
		 * isSkip is true when the viewer skipped, and false when the video played to its end.
		 */
		void onFinish(boolean isSkip);

		/**
		 * The host starts the activity; the controller only passes the class, the request code and
		 * the extras.
		 */
		void onStartActivityForResult(Class<? extends Activity> clazz, int requestCode, Bundle extras);

		/** Times in milliseconds; quartileIndexReached counts the quarters played (0-4). */
		void onUpdatePlaybackTime(double currentTime, double videoDuration, int quartileIndexReached);
	}

	protected final Context mContext;
	protected final BaseVideoViewControllerListener mListener;
	private final RelativeLayout mLayout;

	protected BaseVideoViewController(Context context, RelativeLayout layout, BaseVideoViewControllerListener listener) {
		mContext = context;
		mLayout = layout;
		mListener = listener;
	}

	public RelativeLayout getLayout() {
		return mLayout;
	}
}
