package com.calrolin.bdarenaconnector.ui.images;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

/**
 * The console's shared loader for single images at a given size (the ME avatar), with a memory
 * cache only. Set up by BDArenaConsoleActivity; BDCircleImageView loads through it.
 */
public class ImageManager {

	private static ImageManager instance;

	private final ImageFetcher fetcher;

	private ImageManager(Context context) {
		// Size 0 until loadImage sets it on each call.
		fetcher = new ImageFetcher(context, 0);
	}

	/**
	 * Must run before createMemoryCache and getInstance; until then the instance is null.
	 */
	public static void createImageManager(Context context) {
		instance = new ImageManager(context);
	}

	/**
	 * Gives the manager a memory cache of the given share of the heap, kept across rotations.
	 */
	public static void createMemoryCache(Context context, FragmentManager fragmentManager, float memCacheSizePercent) {
		// A null name means memory only, with no disk folder.
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(context, null);
		params.setMemCacheSizePercent(memCacheSizePercent);
		instance.fetcher.addImageCache(fragmentManager, params);
	}

	public static ImageManager getInstance() {
		return instance;
	}

	public void setLoadingImage(int resId) {
		fetcher.setLoadingImage(resId);
	}

	/**
	 * Loads the URL's image into the view, decoded to about width x height.
	 */
	public void loadImage(String url, ImageView imageView, int width, int height) {
		// The larger side bounds the decode: 96 x 64 loads at about 96. The fetcher copies the
		// size during loadImage, so the next call may change it.
		fetcher.setImageSize(Math.max(width, height));
		fetcher.loadImage(url, imageView);
	}
}
