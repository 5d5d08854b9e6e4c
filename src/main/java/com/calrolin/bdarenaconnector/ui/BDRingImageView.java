package com.calrolin.bdarenaconnector.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.utils.BDUtils;

public class BDRingImageView extends ImageView
{

	private ShapeDrawable progressArc;
	private Paint paint, paintBorder, innerpaint;
	private PorterDuffXfermode xferMode;

	/**
	 * default constructor
	 * @param context
	 */
	public BDRingImageView(Context context)
	{
		super(context);
		// Only this constructor assigns xferMode, to the default transfer mode that the other two
		// get by leaving it null, so the inner circle is painted over the arc in every case.
		xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
		initBorder();
	}

	/**
	 * initialize the paint objects to draw the pie chart / ring
	 */
	private void initBorder()
	{
		paintBorder = new Paint();
		paint = new Paint();
		innerpaint = new Paint();
		
		// Starts with a zero sweep so onDraw has a drawable to paint before setPerc is ever
		// called.
		progressArc = new ShapeDrawable(
				new ArcShape(270f,
							0));

		
		paintBorder.setAntiAlias(true);
	}
	
	/**
	 * set percentage of the pie chart / ring
	 * @param perc
	 */
	public void setPerc(float perc){
		// perc is a percentage on a 0..100 scale, turned into a sweep in degrees: 25 gives 90
		// degrees, 100 gives a full 360-degree circle.
		float angle = 3.6f * perc;

		// The arc starts at 270 degrees, the top of the circle, and sweeps clockwise, so the
		// filled slice grows from twelve o'clock.
		ArcShape arc = new ArcShape(270f,angle);
		progressArc = new ShapeDrawable(arc);
		invalidate();
	}

	/**
	 * secondary constructor
	 * @param context
	 * @param attrs
	 */
	public BDRingImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initBorder();
	}

	/**
	 * tertiary contructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public BDRingImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initBorder();

	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		// Skips drawing before layout has given the view a size, because every radius below is
		// derived from the width.
		if (getWidth() == 0 || getHeight() == 0)
		{
			// no view
			return;
		}
		int widthPixels = getWidth();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.GRAY);
		// Drawing uses the width for both axes, so the gray disc and the arc assume a square view;
		// extra height is left unused.
		canvas.drawCircle(widthPixels / 2, widthPixels / 2,
				widthPixels / 2, paint);


		// draw the ring using a shapedrawable
		progressArc.setIntrinsicHeight(widthPixels);
		progressArc.setIntrinsicWidth(widthPixels);
		// Bounds are reset on every draw because setPerc replaces progressArc with a new drawable that
		// has no bounds of its own.
		progressArc.setBounds(0, 0, widthPixels, widthPixels);
		progressArc.getPaint().setColor(getContext().getResources().getColor(BDArenaUISettings.getAchievementsPercentageRingColorResource()));
		progressArc.draw(canvas);

		
		// draw inner circle to create ring
		innerpaint.setXfermode(xferMode);

		innerpaint.setAntiAlias(true);
		innerpaint.setARGB(255, 255, 255, 0);
		innerpaint.setStrokeWidth(20);
		innerpaint.setStyle(Paint.Style.FILL);
		
		// The inner disc is 3dp smaller in radius than the outer one, so only a 3dp band of the
		// arc and gray background stays visible as the ring.
		canvas.drawCircle(widthPixels / 2, widthPixels / 2,
				(widthPixels / 2) - BDUtils.convertDpToPixel(3, getContext()), innerpaint);
	}
}
