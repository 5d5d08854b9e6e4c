package com.calterio.misc;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Disk cache of the video files, in the app's cache directory, one file per URL.
 */
public class CacheService {

	/**
	 * Null until initializeDiskCache has succeeded; getOrDownload needs it set.
	 */
	private static File sDiskCacheDir;

	public static boolean initializeDiskCache(Context context) {
		// Checked on every call: the system may clear the cache directory at any time.
		File dir = new File(context.getCacheDir(), "mtk-video-cache");
		if (dir.isDirectory() || dir.mkdirs()) {
			sDiskCacheDir = dir;
			return true;
		}
		return false;
	}

	/**
	 * Path of the cached copy of the URL, downloaded first when it is not cached yet; null when
	 * the download fails. Blocks: call it off the main thread.
	 */
	public static String getOrDownload(String url) {
		HttpURLConnection connection = null;
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
			// The hex SHA-1 of the URL gives each URL its own file name.
			File file = new File(sDiskCacheDir, new BigInteger(1, digest).toString(16));
			// length() is 0 for a missing file too, so an empty file is downloaded again.
			if (file.length() > 0) {
				return file.getPath();
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// Written under another name first, so a broken download never counts as cached.
			File part = new File(sDiskCacheDir, file.getName() + ".part");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// An empty download or a failed rename gives null instead of a path.
			return part.length() > 0 && part.renameTo(file) ? file.getPath() : null;
		} catch (Exception e) {
			// Any failure, on the network or on disk, gives null.
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
