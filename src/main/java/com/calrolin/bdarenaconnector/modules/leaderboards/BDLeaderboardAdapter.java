/*
 * Renders leaderboard rows, each showing the player's name, a rank taken from the list position, a
 * points label and a rounded avatar loaded through the shared ImageFetcher. Each row view is
 * inflated once and reused through a ViewHolder stored as its tag. Lookups, typefaces and colours
 * from BDArenaUISettings are applied only at inflation, while texts and the image are reset on
 * every bind. The list given to the constructor is the adapter's backing list, so a caller can
 * fill it directly and then call notifyDataSetChanged.
 */
package com.calrolin.bdarenaconnector.modules.leaderboards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.ui.BDRoundedImageView;
import com.calrolin.bdarenaconnector.ui.images.ImageFetcher;

import java.util.List;

public class BDLeaderboardAdapter extends ArrayAdapter<BDLeaderboardDetailItem> {
	
	private ImageFetcher fetcher;
	private List<BDLeaderboardDetailItem> values;
		
	public BDLeaderboardAdapter(final Context context, final ImageFetcher fetcher, List<BDLeaderboardDetailItem> values) {
		// The layout passed to super is only the default resource; getView inflates its own rows.
		super(context, context.getResources().getIdentifier("bdarenaconnector_leaderboard_item_layout", "layout", context.getPackageName()), values);
		this.values = values;
		this.fetcher = fetcher;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final BDLeaderboardDetailItem item = getItem(position);
		ViewHolder	viewHolder;
		
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// children are looked up once. Otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			viewHolder	= new ViewHolder();
			
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int resID = getContext().getResources().getIdentifier("bdarenaconnector_leaderboard_item_layout", "layout", getContext().getPackageName());
			convertView = inflater.inflate(resID, null);
			
			resID = getContext().getResources().getIdentifier("nameTextView", "id", getContext().getPackageName());
			viewHolder.nameTextView = (TextView) convertView.findViewById(resID);
			viewHolder.nameTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
			viewHolder.nameTextView.setTextColor(getContext().getResources().getColor(BDArenaUISettings.getTextColorResource()));
			
			resID = getContext().getResources().getIdentifier("positionTextView", "id", getContext().getPackageName());
			viewHolder.positionTextView = (TextView) convertView.findViewById(resID);
			viewHolder.positionTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
			viewHolder.positionTextView.setTextColor(getContext().getResources().getColor(BDArenaUISettings.getTextColorResource()));
			
			resID = getContext().getResources().getIdentifier("pointsTextView", "id", getContext().getPackageName());
			viewHolder.pointTextView = (TextView) convertView.findViewById(resID);
			viewHolder.pointTextView.setTypeface(BDArenaUISettings.getNormalTypeface());
			viewHolder.pointTextView.setTextColor(getContext().getResources().getColor(BDArenaUISettings.getTextColorResource()));
			
			resID = getContext().getResources().getIdentifier("imageImageView", "id", getContext().getPackageName());
			viewHolder.photoImageView = (BDRoundedImageView) convertView.findViewById(resID);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The rank is the zero-based position plus one, so position 0 shows "1"; rows are taken to
		// be in rank order.
		int pos = position + 1;
		viewHolder.nameTextView.setText(item.getName());
		
		// Custom words are used only when both the singular and the plural are set. For example, 1
		// point gives "1 " plus the singular word, while 0 or 7 points take the plural. Otherwise
		// the leaderboards_score_points plurals resource picks the form for the locale and formats
		// the count into it.
		if (BDArenaUISettings.getLeaderboardsStringForPoint() != null && BDArenaUISettings.getLeaderboardsStringForPoints() != null) {
			if (item.getPoints() == 1) {
				viewHolder.pointTextView.setText(new StringBuilder(String.valueOf(item.getPoints())).append(" ").append(BDArenaUISettings.getLeaderboardsStringForPoint()).toString());
			} else {
				viewHolder.pointTextView.setText(new StringBuilder(String.valueOf(item.getPoints())).append(" ").append(BDArenaUISettings.getLeaderboardsStringForPoints()).toString());
			}
		} else {
			int resID = getContext().getResources().getIdentifier("leaderboards_score_points", "plurals", getContext().getPackageName());
			viewHolder.pointTextView.setText(getContext().getResources().getQuantityString(resID, item.getPoints(), item.getPoints()));
		}

		viewHolder.positionTextView.setText(pos+"");

		viewHolder.photoImageView.setBorderColorId(BDArenaUISettings.getAvatarImageBorderColorResource());
		
		int resID;
		
		// A value of -1 means no default avatar is configured, so the bundled
		// bdarenaconnector_profile_image_default drawable becomes the placeholder.
		if (BDArenaUISettings.getDefaultAvatarImageResource() != -1) {
			resID = BDArenaUISettings.getDefaultAvatarImageResource();
		} else {
			resID = getContext().getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", getContext().getPackageName());
		}
		// The placeholder is set on the shared fetcher before each load. It shows while this row's
		// avatar is fetched into an image view that may have been recycled.
		fetcher.setLoadingImage(resID);
		fetcher.loadImage(item.getUrl(),viewHolder.photoImageView);
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		public TextView nameTextView;
		public TextView positionTextView;
		public TextView pointTextView;
		public BDRoundedImageView photoImageView;
	}
	
	@Override
	public void add(BDLeaderboardDetailItem object) {
		values.add(object);
	}
}
