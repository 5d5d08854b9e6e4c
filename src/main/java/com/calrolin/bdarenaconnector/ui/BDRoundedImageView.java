/*
 * Draws the view's drawable as a circle, optionally with a stroked ring on top. The drawable is
 * rendered once into a square bitmap, scaled to fill it with the excess cropped evenly, and that
 * bitmap becomes a shader. Later draws reuse the shader until the drawable or the square side
 * changes. The border colour and ring setters only change paint state and request a redraw.
 */
package com.calrolin.bdarenaconnector.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to a circle, with a ring around it unless the ring is
 * switched off.
 */
public class BDRoundedImageView extends ImageView {

	private Paint bitmapPaint, borderPaint;
	/**
	 * True by default, so a ring is drawn until setRingborder(false).
	 */
	private boolean ringBorder = true;

	/**
	 * The drawable and square side that bitmapPaint's shader was built from; a mismatch with
	 * either rebuilds the shader.
	 */
	private Drawable shaderDrawable;
	private int shaderSize;

	public BDRoundedImageView(Context context) {
		super(context);
		init();
	}

	public BDRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BDRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		// Ring width of 2 dp in pixels, e.g. 4 px at density 2; onDraw also insets the image by
		// this width.
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		borderPaint.setColor(Color.WHITE);
	}

	/**
	 * @param colorResId a colour resource id
	 */
	public void setBorderColorId(int colorResId) {
		borderPaint.setColor(getResources().getColor(colorResId));
		invalidate();
	}

	/**
	 * @param ringBorder false draws the image without the ring
	 */
	public void setRingborder(boolean ringBorder) {
		this.ringBorder = ringBorder;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int size = Math.min(getWidth(), getHeight());
		// With no drawable, or a zero width or height, nothing is drawn at all.
		if (drawable == null || size == 0) {
			return;
		}
		// The image is scaled to fill the square (centre crop) once per image and size.
		if (drawable != shaderDrawable || size != shaderSize) {
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			int dw = drawable.getIntrinsicWidth();
			int dh = drawable.getIntrinsicHeight();
			// Drawables without an intrinsic size, such as plain colours, are stretched over the
			// whole square.
			if (dw <= 0 || dh <= 0) {
				dw = size;
				dh = size;
			}
			// The larger factor makes the image cover the square. For size 100 and a 200x100
			// image, scale is max(0.5, 1) = 1, and the shift is (-50, 0), so 50 px are cut from
			// each side.
			float scale = Math.max((float) size / dw, (float) size / dh);
			bitmapCanvas.translate((size - dw * scale) / 2f, (size - dh * scale) / 2f);
			bitmapCanvas.scale(scale, scale);
			drawable.setBounds(0, 0, dw, dh);
			drawable.draw(bitmapCanvas);
			bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			shaderDrawable = drawable;
			shaderSize = size;
		}

		float radius = size / 2f;
		float border = ringBorder ? borderPaint.getStrokeWidth() : 0;
		canvas.save();
		// Centres the square in a non-square view, so the circle sits in the middle.
		canvas.translate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
		canvas.drawCircle(radius, radius, radius - border, bitmapPaint);
		if (ringBorder) {
			// A stroke is centred on its path, so with size 100 and border 4 the ring spans radius
			// 46 to 50, just outside the image circle of radius 46.
			canvas.drawCircle(radius, radius, radius - border / 2f, borderPaint);
		}
		canvas.restore();
	}
}
