/*
 * Lists the sub-categories of the category passed in the launching intent, each row showing its
 * name, the category's color and image, the stored time and a star rating derived from it. Rows
 * come from DatabaseAccessor.getSubCategory and are reloaded in onResume, so a time saved by a
 * finished game appears on return. Tapping a row starts WordSearchActivity with the category,
 * sub-category, color, image and an interstitial flag that is true for odd positions. The inner
 * adapter reads the activity's items, color and resId fields directly.
 */
package com.lannorio.paroleintrecciate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.db.DatabaseAccessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryActivity extends Activity implements AdapterView.OnItemClickListener
{
	private String category;
	private EfficientAdapter adapter;
	private TextView titleView;
	private Context context;
	
	/**
	 * color is a hex string without the leading '#', which getView prepends before
	 * Color.parseColor; image is a drawable resource name.
	 */
	private String color, image;
	
	/**
	 * Each entry holds the sub-category name at index 0 and its saved time in seconds, as a
	 * numeric string, at index 1.
	 */
	private List<String[]> items;
	
	private ListView listView;
	
	private AdView adView;
	private LinearLayout adLayout;
	
	private boolean isSound = true;
	private int resId;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.layout_sub_category);
		
		setIdAndListener();
	}
	
	private void setIdAndListener()
	{
		context = this;
		
		category = getIntent().getStringExtra("key_category");
		color = getIntent().getStringExtra("key_color");
		image = getIntent().getStringExtra("key_image");
		
		// Resolves the drawable name to an id once for all rows; getIdentifier returns 0 when no
		// drawable has that name.
		resId = getResources().getIdentifier(image, "drawable", getPackageName());
				
		titleView = (TextView)findViewById(R.id.titleView);
		titleView.setText(category);
		
		listView = (ListView)findViewById(R.id.listView);
		
		// Starts empty so the adapter can be attached before the first query; getCount reads this
		// field on every call.
		items = new ArrayList<String[]>();
		
		adapter = new EfficientAdapter(this);
		listView.setAdapter(adapter);
				
		// Called here and again in onResume, which follows onCreate, so the list is queried twice
		// on first launch.
		setListItem();
				
		showAd();
	}
	
	private void showAd()
	{
		adLayout = (LinearLayout)findViewById(R.id.adLayout);
		
		// Create the adView.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adLayout.addView(adView);
				
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Start loading the ad.
		adView.loadAd(adRequest);
	}
		
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		setListItem();
	}
	
	private void setListItem()
	{
		// Replaces the list reference rather than filling it; the adapter sees the new list
		// because it reads the items field each time, and notifyDataSetChanged makes the ListView
		// redraw.
		items = DatabaseAccessor.getSubCategory(category);
		adapter.notifyDataSetChanged();
	}
	
	public class EfficientAdapter extends BaseAdapter 
	{
		private Context context;
		
		/**
		 * holder is a field shared by all getView calls; each call reassigns it before use, so it
		 * carries nothing from one row to the next.
		 */
		ViewHolder holder;
		private LayoutInflater mInflater;
		public EfficientAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Inflates and caches the row views only when the ListView has no recycled view to
			// offer; recycled rows carry their ViewHolder in the tag.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.subcategory_container, null);
	 
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
				holder.numView = (TextView) convertView.findViewById(R.id.numberView);
				holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
				holder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nameView.setText(items.get(position)[0]);
			holder.imageView.setBackgroundColor(Color.parseColor("#"+color));
			holder.imageView.setImageResource(resId);
			
			// A time of 0 hides the label; otherwise seconds become m:ss, e.g. 125 gives mins 2
			// and secs 5, shown as 2:05. parseInt throws if index 1 is not an integer string.
			int time = Integer.parseInt(items.get(position)[1]);
			if(time != 0)
			{
				int mins = Math.abs(time/60);
				int secs = Math.abs(time%60);
				
				holder.numView.setText(mins+":"+String.format("%02d", secs));
				holder.numView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.numView.setVisibility(View.GONE);
			}
			
			
			// The rating is set in half-star steps from Utils.getRating for the same time, and the
			// bar is disabled so it only displays.
			holder.ratingBar.setStepSize(0.5f);
			holder.ratingBar.setRating(Utils.getRating(SubCategoryActivity.this, time));
			holder.ratingBar.setEnabled(false);
						
			// A new listener is attached on every bind so it captures the current position, which
			// matters because recycled views move between positions.
			convertView.setOnClickListener
			(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) 
				{
					// Odd positions set the flag: the second and fourth rows pass true, the first
					// and third false.
					boolean isInterstitial = position%2==1;
					
					isSound = Utils.getSoundValue(SubCategoryActivity.this, "key_sound");
					Utils.playButtonSound(context, isSound);
					
					Intent intent = new Intent(SubCategoryActivity.this,WordSearchActivity.class);
					intent.putExtra("key_category", category);
					intent.putExtra("key_sub_category", items.get(position)[0]);
					intent.putExtra("key_color", color);
					intent.putExtra("key_image", image);
					intent.putExtra("key_interestitial", isInterstitial);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	 
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		@Override
		public int getCount() 
		{
			return items.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return items.get(position);
		}
		
		class ViewHolder 
		{
			TextView nameView,numView;
			ImageView imageView;
			RatingBar ratingBar;
		}
	}
	/**
	 * Builds the same intent as the row click listener inside the adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		isSound = Utils.getSoundValue(SubCategoryActivity.this, "key_sound");
		Utils.playButtonSound(context, isSound);
		
		boolean isInterstitial = position%2==1;
		
		Intent intent = new Intent(this, WordSearchActivity.class);
		intent.putExtra("key_category", category);
		intent.putExtra("key_sub_category", items.get(position)[0]);
		intent.putExtra("key_color", color);
		intent.putExtra("key_image", image);
		intent.putExtra("key_interestitial", isInterstitial);
		startActivity(intent);
	}
}
