package com.calterio.misc;

import org.apache.http.client.methods.HttpGet;

public class HttpClient {

	/** The GET for a URL; DownloadTask runs it. */
	public static HttpGet initializeHttpGet(String url) {
		// A plain GET with no headers added; nothing is sent until it is executed.
		return new HttpGet(url);
	}
}
