package com.calterio.util.vast;

import android.content.Context;
import android.os.AsyncTask;

import com.calterio.misc.CacheService;
import com.calterio.util.AsyncTasks;
import com.peltevel.android.model.OISconfig;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvast2;

/**
 * Turns a VAST document into a VastVideoConfiguration: parses it with OISvast2 (which follows the
 * wrappers), takes its video media file into the disk cache, then tells the listener once, on the
 * main thread; null when there is nothing to play.
 */
public class VastManager {

	public interface VastManagerListener {
		void onVastVideoConfigurationPrepared(VastVideoConfiguration vastVideoConfiguration);
	}

	private Context mContext;

	public VastManager(Context context) {
		mContext = context;
	}

	/**
	 * The listener hears null on a parse error, for a media type other than video, or when caching
	 * returns no path.
	 */
	public void prepareVastVideoConfiguration(String vastXml, final VastManagerListener listener) {
		// OISvast2 fetches wrappers and trackers with OIShttp, which reads the Context from OISmodel.
		OISmodel.setContext(mContext);
		final OISvast2 vast = new OISvast2(new OISconfig());
		vast.setParserListener(new OISvast2.ParserListener() {
			@Override
			public void onParseComplete() {
				if ("video".equals(vast.getMediaType())) {
					// The media file URL is the only param; doInBackground reads it back as
					// urls[0].
					AsyncTasks.safeExecuteOnExecutor(new CacheMediaTask(vast, listener), vast.getMediaFile());
				} else {
					listener.onVastVideoConfigurationPrepared(null);
				}
			}

			@Override
			public void onParseError() {
				listener.onVastVideoConfigurationPrepared(null);
			}
		});
		vast.parseFromString(vastXml, "");
	}

	/**
	 * Downloads off the main thread; onPostExecute runs on the main thread, so the listener is
	 * called there.
	 */
	private static class CacheMediaTask extends AsyncTask<String, Void, String> {

		private final OISvast2 mVast;
		private final VastManagerListener mListener;

		CacheMediaTask(OISvast2 vast, VastManagerListener listener) {
			mVast = vast;
			mListener = listener;
		}

		@Override
		protected String doInBackground(String... urls) {
			return CacheService.getOrDownload(urls[0]);
		}

		@Override
		protected void onPostExecute(String path) {
			// A null path from the cache ends the same way as having no video: a null
			// configuration.
			mListener.onVastVideoConfigurationPrepared(path == null ? null : new VastVideoConfiguration(mVast, path));
		}
	}
}
