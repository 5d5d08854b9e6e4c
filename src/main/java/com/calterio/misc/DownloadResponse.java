/*
 * Reads the status code and the whole body of an Apache HTTP response once, when constructed; a
 * response without an entity gives an empty array instead of null.
 */
package com.calterio.misc;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Status code and body of a finished download.
 */
public class DownloadResponse {

	private int statusCode;
	private byte[] bytes;

	public DownloadResponse(HttpResponse response) throws IOException {
		statusCode = response.getStatusLine().getStatusCode();
		bytes = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getByteArray() {
		return bytes;
	}
}
