/*
 * Runs a full-screen console made of a nav bar, a tab bar with up to three tabs, and a content
 * area that holds one fragment at a time. onCreate finds every view by resource name, sets up the
 * image caches and bar colours, then initTabBar uses BDArenaUISettings to decide which tabs exist
 * and which fragment loads first. Tab clicks go through onClick, then onTabItemClicked, then
 * switchTab, which sets the section background and replaces the fragment. The currentFragment
 * field ties the class together: it is saved and restored across recreation, it drives the back
 * button, and it decides where photos picked in chooseImage end up through onActivityResult and
 * loadPhoto.
 */
package com.calrolin.bdarenaconnector.modules;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.modules.achievements.BDAchievementsFragment;
import com.calrolin.bdarenaconnector.modules.leaderboards.BDLeaderboardsFragment;
import com.calrolin.bdarenaconnector.modules.me.BDMeEditProfileFragment;
import com.calrolin.bdarenaconnector.modules.me.BDMeFragment;
import com.calrolin.bdarenaconnector.modules.me.BDProfileRegistrationFragment;
import com.calrolin.bdarenaconnector.ui.BDCircleImageView;
import com.calrolin.bdarenaconnector.ui.images.ImageCache;
import com.calrolin.bdarenaconnector.ui.images.ImageFetcher;
import com.calrolin.bdarenaconnector.ui.images.ImageManager;
import com.calrolin.bdarenaconnector.utils.BDImageFactory;
import com.calrolin.bdarenaconnector.utils.BDUriHelper;
import com.calrolin.bdarenaconnector.utils.BDUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class BDArenaConsoleActivity extends FragmentActivity implements  View.OnClickListener{
	
	public static final String TAG = "BDArenaConsoleActivity";
	
	public static final String IMAGE_CACHE_DIR = "images";
	
	/**
	 * Read once when the class loads and compared against version codes to pick between old and
	 * new platform calls.
	 */
	public static final int SDK = android.os.Build.VERSION.SDK_INT;
	
	//Tabs
	public static final String SECTION_ME = "ME";
	/**
	 * These keys are the values held in the tab title fields and matched by updateBackground and
	 * onTabItemClicked.
	 */
	public static final String SECTION_LEADERBOARDS = "LEADERBOARDS";
	public static final String SECTION_ACHIEVEMENTS = "ACHIEVEMENTS";
	
	//Images Picker.
	public static final int PICK_FROM_CAMERA = 1;
	/**
	 * onActivityResult checks only for PICK_FROM_FILE and treats every other request code as a
	 * camera result.
	 */
	public static final int PICK_FROM_FILE = 2;
	
	//Screen orientation.
	public static int orientation = -1;
	
	//Current tab selected.
	public static String selectedSection = "LEFT";
	
	private RelativeLayout navBar;
	/**
	 * Set true in onResume and false in onPause and onStop, so it is true only while the console
	 * is in the foreground; BDArenaConsoleController reads it to avoid starting a second copy.
	 */
	public static boolean isRunning = false;
	
	private TextView leftBTN;
	private TextView rightBTN;
	private TextView centerTV;
	
	private RelativeLayout contentFragment;
	
	//Tab bar control.
	private LinearLayout tabBar;
	private LinearLayout tabItemLeft;
	private LinearLayout tabItemRight;
	private LinearLayout tabItemCenter;
	
	/**
	 * The fragment most recently passed to switchTab or restored from the saved state; it is the
	 * target for photo results and for the back button.
	 */
	private Fragment currentFragment;
	
	/**
	 * The tab item that currently has the selection overlay; onTabItemClicked clears this one
	 * before it highlights the new item.
	 */
	private LinearLayout selectedTabItem;
	private int selectionOverlay;
	/**
	 * Section key for each tab slot, filled by initTabBar; a slot that gets no section keeps the
	 * empty string.
	 */
	private String leftSectionTitle = "";
	private String centerSectionTitle = "";
	private String rightSectionTitle = "";
	
	public static ProgressDialog progressDialog;
	
	private GradientDrawable gd;
	
	//Bitmap caching.
	public ImageFetcher mImageFetcher;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // Layouts and ids are looked up by name at run time; getIdentifier returns 0 for a name it
	    // cannot find.
	    int resID = getResources().getIdentifier("bdarenaconnector_console_activity_layout", "layout", getPackageName());
		setContentView(resID);
		
		resID = getResources().getIdentifier("content_fragment", "id", getPackageName());
		contentFragment = (RelativeLayout)findViewById(resID);
		
		resID = getResources().getIdentifier("nav_bar", "id", getPackageName());
		navBar = (RelativeLayout)findViewById(resID);	
		navBar.setBackgroundResource(BDArenaUISettings.getBackgroundResource());
		
		resID = getResources().getIdentifier("left_btn", "id", getPackageName());
		leftBTN = (TextView)findViewById(resID);
		leftBTN.setTypeface(BDArenaUISettings.getNormalTypeface());
		
		resID = getResources().getIdentifier("right_btn", "id", getPackageName());
		rightBTN = (TextView)findViewById(resID);
		rightBTN.setTypeface(BDArenaUISettings.getNormalTypeface());
		
		resID = getResources().getIdentifier("center_tv", "id", getPackageName());
		centerTV = (TextView)findViewById(resID);
		centerTV.setTypeface(BDArenaUISettings.getBoldTypeface());
	
		resID = getResources().getIdentifier("tab_bar", "id", getPackageName());
		tabBar = (LinearLayout)findViewById(resID);
		tabBar.setBackgroundResource(BDArenaUISettings.getBackgroundResource());

		resID =  getResources().getIdentifier("tab_item_left", "id", getPackageName());
		tabItemLeft = (LinearLayout)findViewById(resID);
		tabItemLeft.setOnClickListener(this);
		
		resID =  getResources().getIdentifier("tab_item_center", "id", getPackageName());
		tabItemCenter = (LinearLayout)findViewById(resID);
		tabItemCenter.setOnClickListener(this);
		
		resID =  getResources().getIdentifier("tab_item_right", "id", getPackageName());
		tabItemRight = (LinearLayout)findViewById(resID);
		tabItemRight.setOnClickListener(this);
		
		// The colour string is ARGB, so this is white at alpha 0x33, a faint highlight laid over
		// the bar colour.
		selectionOverlay = Color.parseColor("#33ffffff");
		// selectedSection is static, so after recreation the highlight goes back to the tab that
		// was last clicked.
		if(selectedSection.equals("LEFT"))
			selectedTabItem = tabItemLeft;
		else if(selectedSection.equals("CENTER"))
			selectedTabItem = tabItemCenter;
		else if(selectedSection.equals("RIGHT"))
			selectedTabItem = tabItemRight;
		
		selectedTabItem.setBackgroundColor(selectionOverlay);	
		
		int imageSize = 0;
		
		ImageManager.createImageManager(this);
		ImageManager.createMemoryCache(this, getSupportFragmentManager(), 0.15f);
		
		//Use default image if specified in options.
		if (BDArenaUISettings.getDefaultAvatarImageResource() != -1)
			resID = BDArenaUISettings.getDefaultAvatarImageResource();
		else
			resID = getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", getPackageName());
		
		ImageManager.getInstance().setLoadingImage(resID);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		
		// Pixel size of the 40 dp thumbnails, passed to the fetcher.
		imageSize = (int)BDUtils.convertDpToPixel(40, this);
		
		mImageFetcher = new ImageFetcher(this, imageSize);
		mImageFetcher.setLoadingImage(resID);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		//Set NavBar and Tabbar background color to base color.
    	gd = new GradientDrawable(
        		GradientDrawable.Orientation.TOP_BOTTOM,
        		new int[] { getResources().getColor(BDArenaUISettings.getBaseColorResource()),getResources().getColor(BDArenaUISettings.getBaseColorResource()) });
        // Both gradient stops use the same base colour, so the drawable is really a solid fill
        // with square corners.
        gd.setCornerRadius(0f);
        
        // setBackground exists only from API 16 (JELLY_BEAN); older devices need the deprecated
        // setBackgroundDrawable.
        if(SDK<Build.VERSION_CODES.JELLY_BEAN){
        	navBar.setBackgroundDrawable(gd);
        	tabBar.setBackgroundDrawable(gd);
        }else{
        	navBar.setBackground(gd);
        	tabBar.setBackground(gd);
        }
		
		// initTabBar loads a first fragment only when savedInstanceState is null; on recreation
		// the FragmentManager brings the old one back and the lines below read it.
		initTabBar(savedInstanceState);
		
		//Restore the current fragment from the saved state.
		if(savedInstanceState != null){
	        // Reads the reference stored under the same key in onSaveInstanceState.
	        currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
	        
	        if(currentFragment instanceof BDLeaderboardsFragment){
	        	updateBackground(SECTION_LEADERBOARDS);
	        }else if(currentFragment instanceof BDAchievementsFragment){
	        	updateBackground(SECTION_ACHIEVEMENTS);
	        }else{
	        	// Any other restored fragment, such as a profile edit or registration screen, is
	        	// treated as the ME section on the left tab.
	        	selectedTabItem = tabItemLeft;
				updateBackground(SECTION_ME);
	        }
		}
		
    	// The dialog cannot be dismissed by the user, so whatever shows it must also dismiss it.
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setCancelable(false);
    	progressDialog.setCanceledOnTouchOutside(false);
    	
    	resID = getResources().getIdentifier("wait", "string", getPackageName());
    	progressDialog.setMessage(getResources().getString(resID));
    	
    	//Click the specified tab (if required).
		if(BDArenaUISettings.getTabBarDefaultSelectedIndex() != -1){
    		// Index 1 clicks the center tab and 2 the right tab; 0 or -1 keeps the fragment
    		// initTabBar chose. performClick goes through onClick, so selectedSection and the
    		// highlight are updated too.
    		if(BDArenaUISettings.getTabBarDefaultSelectedIndex() == 1)
    			tabItemCenter.performClick();
    		else if(BDArenaUISettings.getTabBarDefaultSelectedIndex() == 2)
    			tabItemRight.performClick();
    	}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		isRunning = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saves a reference to currentFragment so onCreate can get the same instance back after
	    // recreation.
	    getSupportFragmentManager().putFragment(outState, "currentFragment", currentFragment);
	} 
	
	@Override
	protected void onPause(){
		super.onPause();
		
		isRunning = false;
	}

	@Override
	protected void onStop(){
		super.onStop();
		
		isRunning = false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Cancelled or failed pickers are ignored; a photo is handled only while an edit-profile
		// or registration fragment is current, because only those provide a photo view.
		if(resultCode == RESULT_OK){
			
			BDCircleImageView photoImage = null;
			
			if(currentFragment instanceof BDMeEditProfileFragment)
				photoImage = ((BDMeEditProfileFragment)currentFragment).getPhotoImage();
			else if(currentFragment instanceof BDProfileRegistrationFragment)
				photoImage = ((BDProfileRegistrationFragment)currentFragment).getPhotoImage();
			else return;
			
			// For a file pick the image comes from the returned Uri; for the camera it is read
			// from the fixed file that chooseImage passed as EXTRA_OUTPUT.
			if(requestCode == PICK_FROM_FILE){
				
				Uri pickedImageUri = data.getData();
				Bitmap image = null;
				
				// Before KitKat the Uri is turned into a file path and loaded as a thumbnail with
				// factor 2; an IOException leaves image null, so nothing is shown.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {							
					String filePath = BDUriHelper.getPath(this, pickedImageUri);
					
					try {
						image = BDImageFactory.getInstance().loadThumb(filePath, 2);
					} catch (IOException e) {}
					
				} else {					
					// From KitKat on, the Uri comes from ACTION_OPEN_DOCUMENT and is decoded
					// straight from the Uri.
					image = BDImageFactory.getInstance().getCorrectlyOrientedImage(this, pickedImageUri);
				}
				
				if (image != null)
					loadPhoto(image, photoImage);
				
			}else{
				
				// This path must match the one in chooseImage, or the captured photo is not found.
				File capturedImageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "tmp_avatar_arena.jpg");
				
				Bitmap image = BDImageFactory.getInstance().getCorrectlyOrientedImage(this, Uri.fromFile(capturedImageFile));
				
				if (image != null)
					loadPhoto(image, photoImage);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back from the profile edit or registration screen returns to a new ME fragment instead
		// of closing the activity.
		if(currentFragment instanceof BDProfileRegistrationFragment || currentFragment instanceof BDMeEditProfileFragment){
			currentFragment = new BDMeFragment();
			switchTab(currentFragment);
		}else{
			super.onBackPressed();
		}
	}
	
	//Tab bar items listener.
	@Override
	public void onClick(View v) {
		// Compares references against the three tab views; clicks from any other view are ignored.
		if(v == tabItemLeft){
			BDArenaConsoleActivity.selectedSection = "LEFT";
			onTabItemClicked(v, leftSectionTitle);
		}else if(v == tabItemCenter){
			BDArenaConsoleActivity.selectedSection = "CENTER";
			onTabItemClicked(v, centerSectionTitle);
		}else if(v == tabItemRight){
			BDArenaConsoleActivity.selectedSection = "RIGHT";
			onTabItemClicked(v, rightSectionTitle);
		}
	}
	
	/**
	 * For each section the choice goes: a configured drawable, then a configured resource (-1
	 * means none), then the general background. A key that matches no section leaves the
	 * background as it is.
	 */
	private void updateBackground(String sectionTitle){
		int resID = getResources().getIdentifier("content_fragment", "id", getPackageName());
		View contentFragment = this.findViewById(resID);
		
		if(sectionTitle.equals(SECTION_ME)){
			if (BDArenaUISettings.getMeBackgroundDrawable() != null)
				contentFragment.setBackgroundDrawable(BDArenaUISettings.getMeBackgroundDrawable());
			else if (BDArenaUISettings.getMeBackgroundResource() != -1)
				contentFragment.setBackgroundResource(BDArenaUISettings.getMeBackgroundResource());
			else
				contentFragment.setBackgroundResource(BDArenaUISettings.getBackgroundResource());
		}else if(sectionTitle.equals(SECTION_LEADERBOARDS)){
			if (BDArenaUISettings.getLeaderboardBackgroundDrawable() != null)
				contentFragment.setBackgroundDrawable(BDArenaUISettings.getLeaderboardBackgroundDrawable());
			else if (BDArenaUISettings.getLeaderboardsBackgroundResource() != -1)
				contentFragment.setBackgroundResource(BDArenaUISettings.getLeaderboardsBackgroundResource());
			else
				contentFragment.setBackgroundResource(BDArenaUISettings.getBackgroundResource());
		}else if(sectionTitle.equals(SECTION_ACHIEVEMENTS)){
			if (BDArenaUISettings.getAchievementBackgroundDrawable() != null)
				contentFragment.setBackgroundDrawable(BDArenaUISettings.getAchievementBackgroundDrawable());
			else if (BDArenaUISettings.getAchievementsBackgroundResource() != -1)
				contentFragment.setBackgroundResource(BDArenaUISettings.getAchievementsBackgroundResource());
			else
				contentFragment.setBackgroundResource(BDArenaUISettings.getBackgroundResource());		
		}
	}
	
	/**
	 * Counts the enabled sections, lays out the bar for that count, and puts each section's icon
	 * and title key into a slot.
	 */
	private void initTabBar(Bundle savedInstanceState){
		
		int totalTabs = 0;
		
		if(BDArenaUISettings.showsMeSection())
			totalTabs ++;
		
		if(BDArenaUISettings.showsLeaderboardsSection())
			totalTabs ++;
		
		if(BDArenaUISettings.showsAchievementsSection())
			totalTabs ++;

		// Three tabs keep the layout from the XML, so there is no case for 3.
		switch(totalTabs){
			// With no sections at all, the activity closes itself.
			case 0:
				Log.e(TAG, "At least one tab must be enabled");
				finish();
				return;
			// A single section needs no tab bar, so the bar is hidden and the padding kept for it
			// is removed.
			case 1:
				//If there is only one tab remove the tab bar.
				contentFragment.setPadding(0, 0, 0, 0);
				tabBar.setVisibility(View.GONE);
				break;
			// With two sections the center slot is hidden and the left and right slots get equal
			// weights, so they split the width.
			case 2:
				//If there are only two tabs remove the center item.
				tabBar.setVisibility(View.VISIBLE);
				tabItemCenter.setVisibility(View.GONE);
				tabItemLeft.setVisibility(View.VISIBLE);
				tabItemLeft.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3f));
				tabItemRight.setVisibility(View.VISIBLE);
				tabItemRight.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3f));
				break;
		}

		//Init "ME" tab if required.
		if(BDArenaUISettings.showsMeSection()){
			// The icon is added only when the tab bar shows (more than one tab); ME always takes
			// the left slot.
			LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			ImageView meIcon = new ImageView(this);
			meIcon.setLayoutParams(iconLP);

			int resID = getResources().getIdentifier("bdarenaconnector_bar_icon_me", "drawable", getPackageName());
			meIcon.setImageResource(resID);
			
			if(totalTabs > 1){
				tabItemLeft.addView(meIcon);
				leftSectionTitle = SECTION_ME;
			}
			
			// ME is loaded first whenever it is enabled, and this call runs before the other
			// sections are checked.
			if(savedInstanceState == null)
				switchTab(new BDMeFragment());
		}
		
		//Init "LEADERBOARDS" tab if required.
		if(BDArenaUISettings.showsLeaderboardsSection()){
			LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			ImageView leaderboardsIcon = new ImageView(this);
			leaderboardsIcon.setLayoutParams(iconLP);

			int resID = getResources().getIdentifier("bdarenaconnector_bar_icon_leaderboards", "drawable", getPackageName());
			leaderboardsIcon.setImageResource(resID);
			
			// Leaderboards goes in the center slot when there are three tabs, the right slot when
			// paired with ME, and the left slot when paired with achievements. In that last case
			// it is also the first fragment loaded.
			if(totalTabs == 1){
				// As for the other sections, the FragmentManager restores the fragment on recreation.
				if(savedInstanceState == null)
					switchTab(new BDLeaderboardsFragment());
			}else if(totalTabs == 2){
				
				if(BDArenaUISettings.showsMeSection()){
					tabItemRight.addView(leaderboardsIcon);
					rightSectionTitle = SECTION_LEADERBOARDS;
				}else{
					tabItemLeft.addView(leaderboardsIcon);
					leftSectionTitle = SECTION_LEADERBOARDS;
					if(savedInstanceState == null)
						switchTab(new BDLeaderboardsFragment());
				}
				
			}else if(totalTabs == 3){
				tabItemCenter.addView(leaderboardsIcon);
				centerSectionTitle = SECTION_LEADERBOARDS;
			}

		}
		
		//Init "ACHIEVEMENTS" tab if required.
		if(BDArenaUISettings.showsAchievementsSection()){
			LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			ImageView achievementsIcon = new ImageView(this);
			achievementsIcon.setLayoutParams(iconLP);

			int resID = getResources().getIdentifier("bdarenaconnector_bar_icon_achievements", "drawable", getPackageName());
			achievementsIcon.setImageResource(resID);
			
			// Achievements loads first only when it is the only section; otherwise it always takes
			// the right slot.
			if(totalTabs == 1){
				if(savedInstanceState == null)
					switchTab(new BDAchievementsFragment());
			}else if(totalTabs > 1){
				tabItemRight.addView(achievementsIcon);
				rightSectionTitle = SECTION_ACHIEVEMENTS;
			}
				
		}
	}
	
	private void onTabItemClicked(View v, String sectionTitle){
		// The highlight moves before the new fragment loads, so it changes even if the user taps
		// the tab that is already selected.
		selectedTabItem.setBackgroundResource(android.R.color.transparent);
		v.setBackgroundColor(selectionOverlay);
	
		selectedTabItem = (LinearLayout)v;
		
		// Each click creates a new fragment, so the section starts fresh rather than picking up
		// its earlier instance.
		Fragment newContent = null;
		
		if(sectionTitle.equals(SECTION_ME))
			newContent = new BDMeFragment();
		else if(sectionTitle.equals(SECTION_LEADERBOARDS))
			newContent = new BDLeaderboardsFragment();
		else if(sectionTitle.equals(SECTION_ACHIEVEMENTS))
			newContent = new BDAchievementsFragment();
		
		switchTab(newContent);
	}
	
	private void switchTab(Fragment newContent){
		
		// The background is set before the transaction so the content area matches the section
		// that is coming in.
		if(newContent instanceof BDMeFragment)
			updateBackground(SECTION_ME);
		else if(newContent instanceof BDLeaderboardsFragment)
			updateBackground(SECTION_LEADERBOARDS);
		else if(newContent instanceof BDAchievementsFragment)
			updateBackground(SECTION_ACHIEVEMENTS);

		int resID = getResources().getIdentifier("content_fragment", "id", getPackageName());
		FragmentManager fragmentManager = getSupportFragmentManager();
  
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// commit() is asynchronous, but currentFragment is set right away, so later calls see the
		// new fragment before it is attached.
		fragmentTransaction.replace(resID, newContent).commit();
  
		currentFragment = newContent;
	}
	
	/**
	 * Shows a one-button dialog; the button label comes from the "close" string resource.
	 */
	public void showAlertDialog(String title, String message){
		int resID = getResources().getIdentifier("close", "string", getPackageName());
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		
		alert.setPositiveButton(getString(resID), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
	
	public void loadPhoto(Bitmap bitmap, BDCircleImageView photoImage){
		
		// Gets the display size for the photo from the photo_width and photo_height dimension
		// resources.
		int resID = getResources().getIdentifier("photo_width", "dimen", getPackageName());
		// getDimension already returns pixels, e.g. 100 dp at 2.0 density gives 200 px.
		int width = (int)getResources().getDimension(resID);
		resID = getResources().getIdentifier("photo_height", "dimen", getPackageName());
		int height = (int)getResources().getDimension(resID);
		
		// The PNG bytes are given to the current profile fragment, and the photo view is updated
		// after that.
		byte[] lastPhotoBytes = getImageBytes(bitmap);
		
		if(currentFragment instanceof BDMeEditProfileFragment){
			((BDMeEditProfileFragment)currentFragment).setLastBytesSaved(lastPhotoBytes);
		}else if(currentFragment instanceof BDProfileRegistrationFragment){
			((BDProfileRegistrationFragment)currentFragment).setLastBytesSaved(lastPhotoBytes);
		}

		photoImage.setImageFromPath(bitmap, width, height);
	}
	
	/**
	 * Returns null for a null bitmap. PNG is lossless, so Android ignores the quality value of
	 * 100.
	 */
	public byte[] getImageBytes(Bitmap bitmap){
		byte[] lastPhotoBytes = null;
		
		if(bitmap != null){
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			lastPhotoBytes = stream.toByteArray();
		}
		
		return lastPhotoBytes;
	}
	
	/**
	 * Offers take, choose or delete. The order of items decides which index each branch in the
	 * click handler handles.
	 */
	@SuppressLint("InlinedApi")
	public void chooseImage(){
		
		int resID = getResources().getIdentifier("change_pic_action_sheet_item_take_picture", "string", getPackageName());
		String takePhoto = getString(resID);
		
		resID = getResources().getIdentifier("change_pic_action_sheet_item_choose_picture", "string", getPackageName());
		String choosePhoto = getString(resID);

		resID = getResources().getIdentifier("change_pic_action_sheet_item_delete_picture", "string", getPackageName());
		String deletePhoto = getString(resID);
		
        final String[] items = new String[3];
        
        items[0] = takePhoto;
        items[1] = choosePhoto;
        items[2] = deletePhoto;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,items);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Unlike the option labels, this title is hard-coded rather than taken from a string
        // resource.
        builder.setTitle("Select Image");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                	
                	// The camera app writes the full-size photo to a fixed DCIM file, and
                	// onActivityResult reads it back from there.
                	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                	intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"tmp_avatar_arena.jpg")));
                	// Starts the camera only if some app can handle the intent, because
                	// startActivityForResult would throw otherwise. disableAliveThread is called
                	// before each external picker starts.
                	if (intent.resolveActivity(getPackageManager()) != null) {
                		BDArenaConnector.getInstance().disableAliveThread();
                    	startActivityForResult(intent, PICK_FROM_CAMERA);
                    }
                	dialog.cancel();
                } else if (item == 1) {
                	
                	// Before KitKat the picker is ACTION_GET_CONTENT. From KitKat on it is
                	// ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE, which matches how
                	// onActivityResult decodes the result.
                	if (SDK < Build.VERSION_CODES.KITKAT) {
                		Intent intent = new Intent();
                		intent.setType("image/*");
                		intent.setAction(Intent.ACTION_GET_CONTENT);
                		BDArenaConnector.getInstance().disableAliveThread();
                		startActivityForResult(intent, PICK_FROM_FILE);
                		
                	} else {
                		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                		intent.addCategory(Intent.CATEGORY_OPENABLE);
                		intent.setType("image/*");
                		BDArenaConnector.getInstance().disableAliveThread();
                		startActivityForResult(intent, PICK_FROM_FILE);
                	}

                } else if (item == 2) {
                	// Delete gives the current profile fragment an empty byte array and does not
                	// change the photo view here.
                	byte[] voidArray = new byte[0];
                	
                	if(currentFragment instanceof BDMeEditProfileFragment)
                		((BDMeEditProfileFragment)currentFragment).setLastBytesSaved(voidArray);
                	else if(currentFragment instanceof BDProfileRegistrationFragment)
                		((BDProfileRegistrationFragment)currentFragment).setLastBytesSaved(voidArray);
                }
            }
        } );

        final AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	//Getters and setters.
	public TextView getLeftBTN() {
		return leftBTN;
	}

	public TextView getRightBTN() {
		return rightBTN;
	}

	public TextView getCenterTV() {
		return centerTV;
	}
	
	public Fragment getCurrentFragment() {
		return currentFragment;
	}
	
	/**
	 * Changes only the field, with no fragment transaction, so the content on screen stays the
	 * same while back handling and photo results follow the new value.
	 */
	public void setCurrentFragment(Fragment currentFragment) {
		this.currentFragment = currentFragment;
	}

}
