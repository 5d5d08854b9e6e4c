/*
 * Shows each achievement as a list row: name, description, a fixed points label and either a
 * progress ring with a percentage or an earned badge. The constructor keeps the same list it hands
 * to ArrayAdapter, so rows come from that list and add writes straight into it. getView inflates a
 * row layout only when no recycled view is offered, caches its child views in a ViewHolder stored
 * as the view's tag, then refills them from the item. Views whose look depends on the item are
 * reset in both branches, because a recycled row still holds the previous row's state. Images with
 * a URL are loaded through the shared ImageFetcher.
 */
package com.calrolin.bdarenaconnector.modules.achievements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.data.BDArenaAchievementData;
import com.calrolin.bdarenaconnector.ui.BDRingImageView;
import com.calrolin.bdarenaconnector.ui.BDRoundedImageView;
import com.calrolin.bdarenaconnector.ui.images.ImageFetcher;
import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.util.List;

public class BDAchievementsAdapter extends ArrayAdapter<BDArenaAchievementData> {

	/* view holder for layout reusage */
	private class ViewHolder{
		public ImageView backgroundImageView;
		public TextView nameTextView,
						descriptionTextView,
						pointTextView,
						achievementPercTV;
		public BDRoundedImageView photoImageView;
		public BDRingImageView ringachievementIV;
		public ImageView topAchievementImageView;
 	}
	
	/**
	 * Shared with other users of the fetcher; getView changes its loading image and size before
	 * each load, so those settings last only until the next call.
	 */
	private ImageFetcher fetcher;
	/**
	 * The same list instance given to super, so adding to it changes what getItem and getCount
	 * see.
	 */
	private List<BDArenaAchievementData> values;
	
	public BDAchievementsAdapter(Context context,ImageFetcher fetcher,
                                 List<BDArenaAchievementData> values)
	{
		// The layout is found by name at run time. getView resolves the same name itself when
		// inflating, so this id only reaches the superclass.
		super(context, context.getResources().getIdentifier(
                "bdarenaconnector_achievements_item_layout",
                "layout",
                context.getPackageName()), values);
		
		this.values = values;
		
		this.fetcher = fetcher;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BDArenaAchievementData item = getItem(position);
        ViewHolder viewHolder;
        
        /* check if we can reuse */
		if (convertView == null) {
            // Runs only for a freshly inflated row; each child view is found once here and kept in
            // the holder.
            viewHolder = new ViewHolder();
            
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int resID = getContext().getResources().getIdentifier(
                    "bdarenaconnector_achievements_item_layout",
                    "layout",
                    getContext().getPackageName());
            
            convertView = inflater.inflate(resID, null);
            
            resID = getContext().getResources().getIdentifier(
                    "nameTextView",
                    "id",
                    getContext().getPackageName());
            
            viewHolder.nameTextView = (TextView) convertView.findViewById(resID);

            // Typeface and colour depend only on UI settings and not on the item, so they are
            // applied once here and a recycled row keeps them.
            viewHolder.nameTextView.setTypeface(BDArenaUISettings.getBoldTypeface());

            viewHolder.nameTextView.setTextColor(getContext().getResources()
                                              .getColor(BDArenaUISettings.getTextColorResource()));
            
            resID = getContext().getResources().getIdentifier(
                    "descriptionTextView",
                    "id",
                    getContext().getPackageName());
            
            viewHolder.descriptionTextView =
                    (TextView) convertView.findViewById(resID);
            
            viewHolder.descriptionTextView.setTypeface(BDArenaUISettings.getNormalTypeface());
            viewHolder.descriptionTextView.setTextColor(getContext().getResources()
                                                        .getColor(BDArenaUISettings.getTextColorResource()));
            
            resID = getContext().getResources().getIdentifier(
                    "pointsTextView",
                    "id",
                    getContext().getPackageName());
            
            viewHolder.pointTextView = (TextView) convertView.findViewById(resID);
            viewHolder.pointTextView.setTypeface(BDArenaUISettings.getNormalTypeface());
            viewHolder.pointTextView.setTextColor(getContext().getResources()
                                                  .getColor(BDArenaUISettings.getTextColorResource()));
            
            resID = getContext().getResources().getIdentifier(
                    "achievementPercTV",
                    "id",
                    getContext().getPackageName());
            
            viewHolder.achievementPercTV = (TextView) convertView.findViewById(resID);
            viewHolder.achievementPercTV.setTypeface(BDArenaUISettings.getNormalTypeface());
            
            resID = getContext().getResources().getIdentifier(
                    "achievementIV",
                    "id",
                    getContext().getPackageName());
            
            // The ring border is turned off once; the ring around the icon is drawn by the
            // separate ring view.
            viewHolder.photoImageView = (BDRoundedImageView) convertView.findViewById(resID);
            viewHolder.photoImageView.setRingborder(false);
            
            resID = getContext().getResources().getIdentifier(
                    "ringachievementIV",
                    "id",
                    getContext().getPackageName());
            
            viewHolder.ringachievementIV = (BDRingImageView) convertView.findViewById(resID);
            
            resID = getContext().getResources().getIdentifier(
                    "borderachievementIV",
                    "id",
                    getContext().getPackageName());
            
            viewHolder.backgroundImageView = (ImageView) convertView.findViewById(resID);
            
            resID = getContext().getResources().getIdentifier(
                    "topachievementIV",
                    "id",
                    getContext().getPackageName());
            
            viewHolder.topAchievementImageView = (ImageView) convertView.findViewById(resID);
 
            // The holder travels with the view, so the else branch gets the cached children back
            // without calling findViewById again.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
		/* set values */
		viewHolder.nameTextView.setText(item.getAchievementTitle());
		
		int resID = getContext().getResources().getIdentifier(
				"achievements_points",
				"string",
                getContext().getPackageName());
		
		// The points caption is one string resource, the same on every row, and nothing here reads
		// a point value from the item.
		viewHolder.pointTextView.setText(getContext().getResources().getString(resID));
		
		viewHolder.descriptionTextView.setText(item.getAchievementDescription());
		
		/* default border image resource */
		resID = getContext().getResources().getIdentifier(
				"bdarenaconnector_console_achievement_icon",
				"drawable",
                getContext().getPackageName());
		
		// Resetting to the default icon before branching clears any image left from the row this
		// view showed before.
		viewHolder.photoImageView.setImageResource(resID);
		
		// The ring gets the raw float, while the label text later casts it to int, which
		// truncates: 42.7 shows as "42 %". Only exactly 100f counts as won, so 99.9 still takes
		// the progress branch.
		float perc = item.getPercentComplete();
		
		viewHolder.ringachievementIV.setPerc(perc);

		/* check to see if the achievement has been won */
		if(perc == 100f)
		{
            /* set empty perc TV and hide the ring */
			viewHolder.achievementPercTV.setVisibility(View.INVISIBLE);
            viewHolder.ringachievementIV.setVisibility(View.INVISIBLE);

            /* change the top achievement dimensions for won achievement*/
			viewHolder.topAchievementImageView.getLayoutParams().height =
                    (int)BDUtils.convertDpToPixel(64f,getContext());

            // Both the badge and the background view are sized in each branch, 64 dp here and 60
            // dp in the other, because a recycled row may keep the size the other branch set.
            viewHolder.topAchievementImageView.getLayoutParams().width =
                    (int)BDUtils.convertDpToPixel(64f,getContext());

            viewHolder.backgroundImageView.getLayoutParams().height =
                    (int)BDUtils.convertDpToPixel(64f,getContext());

            viewHolder.backgroundImageView.getLayoutParams().width =
                    (int)BDUtils.convertDpToPixel(64f,getContext());
            
            /* show the image and hide the background achievement icon */
            viewHolder.topAchievementImageView.setVisibility(View.VISIBLE);
            // The background view is hidden here, so the earned drawable for a row with no URL
            // goes into the photo view, as a fetched image does.
            viewHolder.backgroundImageView.setVisibility(View.INVISIBLE);
            
            /* if there is no image set default */
            if(item.getAchievementImageUrl() == null)
            {
            	// With no URL the earned drawable is set directly on the photo view.
            	resID = getContext().getResources().getIdentifier(
                        "bdarenaconnector_console_achievement_icon_earned",
                        "drawable",
                        getContext().getPackageName());
            	
            	viewHolder.photoImageView.setImageResource(resID);
            }
            else
            {
                /* load the image */
            	resID = getContext().getResources().getIdentifier(
                        "bdarenaconnector_console_achievement_icon_earned",
                        "drawable",
                        getContext().getPackageName());
            	
            	// The earned drawable serves as the placeholder while the image downloads; loading
            	// image and size are set on the shared fetcher just before this row's load so they
            	// apply to it.
            	fetcher.setLoadingImage(resID);
            	fetcher.setImageSize((int) BDUtils.convertDpToPixel(60f, getContext()));
            	
            	fetcher.loadImage(item.getAchievementImageUrl(), viewHolder.photoImageView);
                
            	viewHolder.photoImageView.setVisibility(View.VISIBLE);
            }
		}
		else
		{
            /* if not, display perc, ring and icon, hide top achievement icon */
			viewHolder.achievementPercTV.setText((int)perc+" %");
			viewHolder.achievementPercTV.setVisibility(View.VISIBLE);
			
			viewHolder.ringachievementIV.setVisibility(View.VISIBLE);
			
			// The badge is hidden and the sizes below restored to 60 dp so a row that last showed
			// a won achievement does not keep its larger frame.
			viewHolder.topAchievementImageView.setVisibility(View.INVISIBLE);

			viewHolder.topAchievementImageView.getLayoutParams().height =
                    (int)BDUtils.convertDpToPixel(60f,getContext());

            viewHolder.topAchievementImageView.getLayoutParams().width =
                    (int)BDUtils.convertDpToPixel(60f,getContext());

            viewHolder.backgroundImageView.getLayoutParams().height =
                    (int)BDUtils.convertDpToPixel(60f,getContext());

            viewHolder.backgroundImageView.getLayoutParams().width =
                    (int)BDUtils.convertDpToPixel(60f,getContext());
            
            /* set the default icon */
            resID = getContext().getResources().getIdentifier(
                    "bdarenaconnector_console_achievement_icon",
                    "drawable",
                    getContext().getPackageName());
            
            // In progress rows the default icon is drawn by the background view, with the ring and
            // percentage shown over it.
            viewHolder.backgroundImageView.setImageResource(resID);
		}

		return convertView;
	}
	
	@Override
	public void add(BDArenaAchievementData item){
		// Appends directly to the backing list, so the list view picks up the new item only after
		// notifyDataSetChanged is called.
		values.add(item);
	}

}
