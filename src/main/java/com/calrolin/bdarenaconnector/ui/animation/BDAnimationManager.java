package com.calrolin.bdarenaconnector.ui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Static helpers that start view animations; every helper uses setFillAfter so the view keeps its
 * final animated state after the animation ends.
 */
public class BDAnimationManager {

	/**
	 * Perform an alpha animation on a view. If the button will be visible at the end of the animation pass visibleAtEnd as true
	 * @param v 
	 * @param duration the duration of the animation, in milliseconds
	 * @param visibleAtEnd
	 */
	public static void doAlphaAnimation(View v, long duration,
			boolean visibleAtEnd) 
	{
		AlphaAnimation aanim;		
		if(visibleAtEnd)
		{
			aanim = new AlphaAnimation(0f, 1f);
		}

		else
		{
			aanim = new AlphaAnimation(1f, 0f);
		}
		aanim.setDuration(duration);
		aanim.setFillAfter(true);
		aanim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {
				// A view fading in is made visible when the animation starts; otherwise it would
				// stay hidden for the whole fade.
				if(visibleAtEnd)
				{
					v.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The view is set to GONE only after the fade-out has finished, so the fade itself
				// stays visible on screen.
				if(!visibleAtEnd)
				{
					v.setVisibility(View.GONE);
				}

			}
		});
		v.startAnimation(aanim);
	}

	/**
	 * Perform an alpha animation on a view. If the button will be visible at the end of the animation pass visibleAtEnd as true
	 * @param v 
	 * @param duration the duration of the animation, in milliseconds
	 * @param delay time before starting the animation, in milliseconds
	 * @param visibleAtEnd
	 */
	public static void doAlphaAnimation(View v, long duration, long delay, boolean visibleAtEnd) {
		AlphaAnimation aanim;
		if(visibleAtEnd)
		{
			aanim = new AlphaAnimation(0f, 1f);
		}
		else
		{
			aanim = new AlphaAnimation(1f, 0f);
		}
		aanim.setDuration(duration);
		// The delay only postpones the start; onAnimationStart fires after the offset, so a view
		// fading in stays hidden until then.
		aanim.setStartOffset(delay);
		aanim.setFillAfter(true);
		aanim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {
				if(visibleAtEnd)
				{
					v.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(!visibleAtEnd)
				{
					v.setVisibility(View.GONE);
				}

			}
		});
		v.startAnimation(aanim);
	}

	/**
	 * Perform an alpha animation on a view. If the button will be visible at the end of the animation pass visibleAtEnd as true
	 * @param v 
	 * @param duration the duration of the animation, in milliseconds
	 * @param visibleAtEnd
	 * @param setGone if true the view will be set to GONE, if false it will be hided (and it will use its layout spaces)
	 */
	public static void doAlphaAnimation(final View v, long duration,
			final boolean visibleAtEnd, final boolean setGone) 
	{
		AlphaAnimation aanim;		
		if(visibleAtEnd)
		{
			aanim = new AlphaAnimation(0f, 1f);
		}

		else
		{
			aanim = new AlphaAnimation(1f, 0f);
		}
		aanim.setDuration(duration);
		aanim.setFillAfter(true);
		aanim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {
				if(visibleAtEnd)
				{
					v.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(!visibleAtEnd)
				{
					// GONE releases the view's layout space, while INVISIBLE keeps the space
					// reserved.
					if(setGone)
					{
						v.setVisibility(View.GONE);
					}
					else
					{
						v.setVisibility(View.INVISIBLE);
					}
				}
				// Clearing the animation drops the filled-after alpha; without it, a view made
				// visible later would keep the alpha it ended with.
				v.clearAnimation();

			}
		});
		v.startAnimation(aanim);
	}

	/**
	 * Perform an alpha animation on a view. If the button will be visible at the end of the animation pass visibleAtEnd as true
	 * @param v 
	 * @param duration the duration of the animation, in milliseconds
	 * @param delay time before starting the animation, in milliseconds
	 * @param visibleAtEnd
	 * @param setGone if true the view will be set to GONE, if false it will be hided (and it will use its layout spaces)
	 */
	public static void doAlphaAnimation(final View v, long duration, long delay,
			final boolean visibleAtEnd, final boolean setGone) {
		AlphaAnimation aanim;
		if(visibleAtEnd)
		{
			aanim = new AlphaAnimation(0f, 1f);
		}
		else
		{
			aanim = new AlphaAnimation(1f, 0f);
		}
		aanim.setDuration(duration);
		aanim.setStartOffset(delay);
		aanim.setFillAfter(true);
		aanim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {
				if(visibleAtEnd)
				{
					v.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(!visibleAtEnd)
				{
					if(setGone)
					{
						v.setVisibility(View.GONE);
					}
					else
					{
						v.setVisibility(View.INVISIBLE);
					}
				}
				v.clearAnimation();
			}
		});
		v.startAnimation(aanim);
	}
	
	/**
	 * Perform a vertical translation animation on a view, with positions relative to the view's own size
	 * @param v the object to which we want to apply the vertical translation animation
	 * @param duration
	 * @param from
	 * @param to
	 */
	public static void doVerticalTranslateAnimation(View v, long duration,
			float from, float to) 
	{
	    // Only Y moves, and it is measured in multiples of the view's own height: a from of 1 and
	    // a to of 0 slide the view up by one full height into place.
	    TranslateAnimation tanim = new TranslateAnimation(Animation.ABSOLUTE, 0,
	            Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, from,
	            Animation.RELATIVE_TO_SELF, to);
	    tanim.setDuration(duration);
	    tanim.setFillAfter(true);
	    v.startAnimation(tanim);
	}
	
	/**
	 * Perform a horizontal translation animation on a view, with absolute positions
	 * @param v the object to which we want to apply the horizontal translation animation
	 * @param duration
	 * @param from
	 * @param to
	 */
	public static void doHorizontalTranslateAnimation(View v, long duration,
			float from, float to) 
	{
	    // X is given in pixels, while Y stays fixed.
	    TranslateAnimation tanim = new TranslateAnimation(Animation.ABSOLUTE, from,
	            Animation.ABSOLUTE, to, Animation.ABSOLUTE, 0,
	            Animation.ABSOLUTE, 0);
	    tanim.setDuration(duration);
	    tanim.setFillAfter(true);
	    v.startAnimation(tanim);
	}
	
	/**
	 * Perform a horizontal translation animation on a view, with absolute positions
	 * @param v the object to which we want to apply the horizontal translation animation
	 * @param duration
	 * @param from
	 * @param to
	 * @param listener when the animation is completed it will launch this listener methods
	 */
	public static void doHorizontalTranslateAnimation(View v, long duration,
			float from, float to, Animation.AnimationListener listener) 
	{
	    TranslateAnimation tanim = new TranslateAnimation(Animation.ABSOLUTE, from,
	            Animation.ABSOLUTE, to, Animation.ABSOLUTE, 0,
	            Animation.ABSOLUTE, 0);
	    tanim.setDuration(duration);
	    tanim.setFillAfter(true);
	    // The caller's listener receives the callbacks; this helper changes no visibility itself.
	    tanim.setAnimationListener(listener);
	    v.startAnimation(tanim);
	}
}
