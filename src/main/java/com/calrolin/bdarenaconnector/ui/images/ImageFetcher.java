package com.calrolin.bdarenaconnector.ui.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.calrolin.bdarenaconnector.utils.BDImageFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews in the background: memory cache first, then the disk
 * cache, then the network. The image is decoded down to about the requested size. The loading
 * image shows meanwhile, and for a null or empty URL.
 */
public class ImageFetcher {

	/**
	 * Shared by all fetchers: at most two images load at once and the rest queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	/**
	 * The last request made for each view, read back on the main thread when a load ends: a
	 * recycled row shows only its newest image.
	 */
	private static final Map<ImageView, String> pendingRequests = new WeakHashMap<ImageView, String>();

	/**
	 * Results are posted here so the check and the view update run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ImageCache imageCache;
	private int imageSize;
	private int loadingImage;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		this.loadingImage = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/**
	 * Forgets the pending request of this view, so a load still running does not replace what
	 * the view shows next.
	 */
	public static void cancelWork(ImageView imageView) {
		pendingRequests.remove(imageView);
	}

	/**
	 * Shows the image of the URL (data.toString()) in imageView. Size and loading image are the
	 * ones set at the time of this call.
	 */
	public void loadImage(Object data, final ImageView imageView) {
		final String url = data == null ? "" : data.toString();
		// Size and cache are copied now, so a later setImageSize does not change this load.
		final int size = imageSize;
		// The size is part of the key: one URL at 120 and at 60 px gives two entries, "url#120"
		// and "url#60".
		final String key = url + "#" + size;
		final ImageCache cache = imageCache;

		// Recorded before any early return, so a load still running for an older URL no longer
		// shows.
		pendingRequests.put(imageView, key);

		Bitmap bitmap = (url.length() == 0 || cache == null) ? null : cache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}

		// Shown only on a memory miss, so a cached image appears without the loading image
		// flashing first.
		imageView.setImageResource(loadingImage);
		if (url.length() == 0) {
			return;
		}

		EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = fetchBitmap(cache, url, size);
				handler.post(new Runnable() {
					public void run() {
						if (loaded == null) {
							return;
						}
						if (cache != null) {
							// Cached even when the view has moved on, so the next request for it
							// is a memory hit.
							cache.addBitmapToCache(key, loaded);
						}
						if (key.equals(pendingRequests.get(imageView))) {
							pendingRequests.remove(imageView);
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Runs off the main thread; null when the image cannot be had or decoded.
	 */
	private static Bitmap fetchBitmap(ImageCache cache, String url, int size) {
		// The disk cache is keyed by URL only, so one file serves every decode size.
		byte[] bytes = cache == null ? null : cache.getBytesFromDiskCache(url);
		if (bytes == null) {
			bytes = download(url);
			if (bytes == null) {
				return null;
			}
			if (cache != null) {
				cache.addBytesToDiskCache(url, bytes);
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size > 0) {
			// The first pass reads only the dimensions. Size 0 decodes at full size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			options.inSampleSize = BDImageFactory.getInstance().calculateInSampleSize(options, size, size);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	private static byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status but 200 gives null, and nothing is written to disk.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return ImageCache.readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
