package com.calrolin.bdarenaconnector.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrolin.bdarenaconnector.ui.images.ImageFetcher;
import com.calrolin.bdarenaconnector.ui.images.ImageManager;
import com.calrolin.bdarenaconnector.utils.BDImageFactory;

/**
 * Round avatar of the ME screens (layout bdarenaconnector_circle_image_layout): the picture
 * cropped to a circle inside a coloured ring, optionally with a "change picture" hint. The
 * picture comes from a URL (through ImageManager), a drawable or a picked bitmap.
 */
public class BDCircleImageView extends FrameLayout {

	private BDRoundedImageView photoImageView;
	private View changePhotoTextView;
	private GradientDrawable ring;
	private int ringColor = Color.WHITE;
	private int ringWidth;
	private int defaultImage;

	public BDCircleImageView(Context context) {
		super(context);
		init();
	}

	public BDCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		String packageName = getContext().getPackageName();
		int resID = getResources().getIdentifier("bdarenaconnector_circle_image_layout", "layout", packageName);
		LayoutInflater.from(getContext()).inflate(resID, this, true);

		resID = getResources().getIdentifier("photoImageView", "id", packageName);
		photoImageView = (BDRoundedImageView) findViewById(resID);
		photoImageView.setRingborder(false);

		resID = getResources().getIdentifier("changePhotoTextView", "id", packageName);
		changePhotoTextView = findViewById(resID);

		ring = new GradientDrawable();
		ring.setShape(GradientDrawable.OVAL);
		ring.setColor(Color.TRANSPARENT);
		setRingSize(3);
		resID = getResources().getIdentifier("photoCircle", "id", packageName);
		((ImageView) findViewById(resID)).setImageDrawable(ring);
	}

	/**
	 * @param color a resolved colour (not a resource id)
	 */
	public void setCircleColor(int color) {
		ringColor = color;
		ring.setStroke(ringWidth, ringColor);
	}

	/**
	 * @param size ring thickness in dp
	 */
	public void setRingSize(int size) {
		ringWidth = Math.round(size * getResources().getDisplayMetrics().density);
		ring.setStroke(ringWidth, ringColor);
	}

	/** Shows the "change picture" hint over the avatar. */
	public void enableChange() {
		changePhotoTextView.setVisibility(View.VISIBLE);
	}

	/** Loads the URL's image in the background at about width x height. */
	public void setImageUrl(String url, int width, int height) {
		ImageManager.getInstance().loadImage(url, photoImageView, width, height);
	}

	public void setDefaultImage(int drawableResId) {
		defaultImage = drawableResId;
		ImageFetcher.cancelWork(photoImageView);
		photoImageView.setImageResource(drawableResId);
	}

	/**
	 * Shows a picked or decoded bitmap, scaled down to about width x height; null (a deleted
	 * picture) shows the default image.
	 */
	public void setImageFromPath(Bitmap bitmap, int width, int height) {
		ImageFetcher.cancelWork(photoImageView);
		if (bitmap == null) {
			photoImageView.setImageResource(defaultImage);
			return;
		}
		int size = Math.min(width, height);
		if (size > 0 && Math.min(bitmap.getWidth(), bitmap.getHeight()) > size) {
			bitmap = BDImageFactory.getResizedBitmap(bitmap, size, false);
		}
		photoImageView.setImageBitmap(bitmap);
	}
}
