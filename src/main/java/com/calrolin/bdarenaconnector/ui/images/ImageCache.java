package com.calrolin.bdarenaconnector.ui.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Memory cache of decoded bitmaps plus an optional disk cache of the downloaded bytes. The
 * instance is kept by a retained fragment, so it outlives a rotation of the activity.
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	private final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;

	private ImageCache(ImageCacheParams params) {
		// Sized in kilobytes.
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// At least 1 KB, so even a tiny bitmap counts against the limit.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		diskCacheDir = params.diskCacheDir;
	}

	/**
	 * Returns the cache kept under the params' name in the given FragmentManager, creating it
	 * (and the retained fragment holding it) the first time.
	 */
	public static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
		// One fragment per cache name, so caches with different names stay apart.
		String tag = TAG + ":" + params.name;
		RetainFragment retainFragment = (RetainFragment) fm.findFragmentByTag(tag);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			// commitAllowingStateLoss does not throw when this runs after the activity has saved
			// its state.
			fm.beginTransaction().add(retainFragment, tag).commitAllowingStateLoss();
		}
		// After a rotation the retained fragment still holds its cache, and the params passed now
		// are ignored.
		if (retainFragment.cache == null) {
			retainFragment.cache = new ImageCache(params);
		}
		return retainFragment.cache;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	/**
	 * The bytes stored on disk for this URL, or null when there is no disk cache or no entry.
	 * Called off the main thread.
	 */
	public byte[] getBytesFromDiskCache(String url) {
		if (diskCacheDir == null) {
			return null;
		}
		// The MD5 hex of the URL gives a fixed-length file name for any URL.
		File file = new File(diskCacheDir, BDUtils.md5(url));
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An unreadable file counts as no entry, so the caller downloads again.
			return null;
		}
	}

	/**
	 * Stores the downloaded bytes for this URL; a failed write only means a later download.
	 */
	public void addBytesToDiskCache(String url, byte[] bytes) {
		// The directory is made again here, as the system may clear the cache directory.
		if (diskCacheDir == null || (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs())) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(diskCacheDir, BDUtils.md5(url)));
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Reads to the end of the stream; the caller closes it.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Settings of a cache: memory size and the name of its folder under the app's cache
	 * directory (null: memory only).
	 */
	public static class ImageCacheParams {
		private String name;
		private File diskCacheDir;
		/**
		 * In kilobytes: 5 MB.
		 */
		private int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String diskCacheDirName) {
			name = diskCacheDirName;
			if (diskCacheDirName != null) {
				diskCacheDir = new File(context.getCacheDir(), diskCacheDirName);
			}
		}

		/**
		 * Memory cache size as a share (0.05 to 0.8) of the heap the app may use.
		 */
		public void setMemCacheSizePercent(float percent) {
			// In kilobytes, like sizeOf: 0.1 of a 64 MB heap gives 6554.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/**
	 * Headless fragment that keeps the cache across configuration changes.
	 */
	public static class RetainFragment extends Fragment {
		private ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
