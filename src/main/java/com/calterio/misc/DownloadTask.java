package com.calterio.misc;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs one request off the main thread and hands the response to the listener on the main
 * thread; a request that fails gives a null response.
 */
public class DownloadTask extends AsyncTask<HttpUriRequest, Void, DownloadResponse> {

	public interface DownloadTaskListener {
		void onComplete(String url, DownloadResponse downloadResponse);
	}

	private final DownloadTaskListener mListener;
	private String mUrl;

	public DownloadTask(DownloadTaskListener listener) {
		mListener = listener;
	}

	@Override
	protected DownloadResponse doInBackground(HttpUriRequest... requests) {
		// Only the first request is run.
		HttpUriRequest request = requests[0];
		mUrl = request.getURI().toString();
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			return new DownloadResponse(client.execute(request));
		} catch (Exception e) {
			return null;
		} finally {
			// Each task has its own client, shut down so its connection is released on success and
			// on failure.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(DownloadResponse response) {
		// AsyncTask makes mUrl, set on the worker thread, visible here. The response is null if
		// the request failed.
		mListener.onComplete(mUrl, response);
	}
}
