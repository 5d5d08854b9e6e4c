/*
 * Screen that lists other apps read from app_list.json, with a banner ad above the list. onCreate
 * shows the ad, binds the inner adapter to the list and then parses the JSON array into AppInfo
 * entries in items, which both the adapter and the item click handler read by position. Tapping an
 * entry plays the button sound and opens its url. The close button and the back key both store the
 * current time under key_time_start before finishing the screen.
 */
package com.lannorio.paroleintrecciate;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsActivity extends Activity implements View.OnClickListener  {

	private LinearLayout adLayout;
	private ListView listView;
	/**
	 * Filled once by setListItem; positions in the list map directly to indices here.
	 */
	private List<AppInfo> items;
	private EfficientAdapter adapter;
	private ImageButton closeButton;
	private AdView adView;
	/**
	 * Starts true but is overwritten from the saved key_sound setting before each sound is played.
	 */
	private boolean isSound = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_list);
		
		showAd();
		
		items = new ArrayList<AppInfo>();
		
        closeButton = (ImageButton) findViewById(R.id.closeButton);
    	closeButton.setOnClickListener(this);
   
		listView = (ListView) findViewById(R.id.listView);
		adapter = new EfficientAdapter(this);
		listView.setAdapter(adapter);
		setListItem();
		
		
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	      {
	    	  isSound = Utils.getSoundValue(AppsActivity.this, "key_sound");
	    	  Utils.playButtonSound(AppsActivity.this, isSound);
	    	  Utils.loadSiteURL(AppsActivity.this, items.get(position).url);  	  
	      }
	    });  
	}
	
	private void showAd() {
		adLayout = (LinearLayout)findViewById(R.id.adLayout);
        // Create the adView
	    adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    adLayout.addView(adView);		   
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);  
	}
	
	
	/**
	 * Each JSON object needs app_name, description, icon and url; a missing key throws, parsing
	 * stops in the catch, and entries added before the failure stay in items.
	 */
	private void setListItem() {
		try {
				
			byte[] data = Utils.getFileData(this, "app_list.json");
			JSONArray appList = new JSONArray(new String(data));
			
			for(int i = 0; i < appList.length(); ++i) {
				JSONObject app = appList.getJSONObject(i);
				items.add(new AppInfo(
						app.getString("app_name"), 
						app.getString("description"),
						app.getString("icon"), 
						app.getString("url"))  
				);
			}
			// The adapter was bound before parsing, so it is told that items changed.
			adapter.notifyDataSetChanged();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	@Override
	public void onClick(View v) {
		
		// The sound setting is reread on each click, here and in the list click handler.
		isSound =  Utils.getSoundValue(this, "key_sound");
		Utils.playButtonSound(this, isSound);

    	switch(v.getId()) {
    	
    	case R.id.closeButton:

			// Records the time this screen is left, as the back key handler does too.
			Utils.putLong(this, "key_time_start", System.currentTimeMillis());
			finish();
    	
		    break;
    	}	
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {   
			Utils.putLong(this, "key_time_start", System.currentTimeMillis());
			finish();
            // Returning true consumes the back key so the default handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	class AppInfo {
		
		String name, description, image, url;
		public AppInfo(String name, String description, String image, String url) {
			this.name = name;
			this.description = description;
			this.image = image;
			this.url = url;
		}
	}


	public class EfficientAdapter extends BaseAdapter { 	 
		private LayoutInflater mInflater;
		ViewHolder holder;
		private Context context;

		public EfficientAdapter(Context context) {
			 this.mInflater = LayoutInflater.from(context);
			 this.context = context;	  
		}

		public int getCount() {	   
				return items.size();
		}
	
		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * Every row reports id 0; the click handler uses the position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView and its tagged ViewHolder when one is passed in, so layouts are
		 * inflated only for rows without a recycled view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_container, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
				// The description is shown in the view whose id is numberView.
				holder.descriptionView = (TextView) convertView.findViewById(R.id.numberView);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {			    
				holder = (ViewHolder) convertView.getTag();
			}
			AppInfo item = items.get(position); 
			holder.nameView.setText(item.name);
			
			String image = item.image;
			// Resolves the icon name as a raw resource in the package of this adapter class; a
			// name with no matching resource gives 0, and the image is then left unset.
			int id = context.getResources().getIdentifier(image, "raw", this.getClass().getPackage().getName());
			if(id != 0) {			
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), id));
			}
			holder.descriptionView.setText(item.description);
			return convertView;
		}

		class ViewHolder {    		
			TextView nameView;
			ImageView imageView;
			TextView descriptionView;
		}
	}
}
