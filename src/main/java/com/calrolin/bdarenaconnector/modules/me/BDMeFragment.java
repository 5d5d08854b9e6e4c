/*
 * Shows the local player's nickname, an age and gender line and an avatar, with two buttons whose
 * roles depend on whether the connector reports the player as registered: log in or log out, and
 * register or edit profile. Layouts, views, strings and dimens are all looked up by name in the
 * host activity's package. onCreateView builds and styles the views and fills them from stored
 * player data. onActivityCreated registers an event observer with the connector singleton, and
 * onDestroyView unregisters it. Login, logout and reset requests show the console activity's
 * shared progress dialog, and the observer's callbacks dismiss it and then refresh the views or
 * show an alert.
 */
package com.calrolin.bdarenaconnector.modules.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaConnector;
import com.calrolin.bdarenaconnector.BDArenaUISettings;
import com.calrolin.bdarenaconnector.core.BDArenaConnectorAdapter;
import com.calrolin.bdarenaconnector.data.BDArenaPlayerData;
import com.calrolin.bdarenaconnector.exception.BDArenaError;
import com.calrolin.bdarenaconnector.modules.BDArenaConsoleActivity;
import com.calrolin.bdarenaconnector.ui.BDCircleImageView;
import com.calrolin.bdarenaconnector.ui.dialog.BDLoginDialog;
import com.calrolin.bdarenaconnector.ui.dialog.BDLoginDialog.BDLoginDialogListener;
import com.calrolin.bdarenaconnector.ui.dialog.BDResetPasswordDialog;
import com.calrolin.bdarenaconnector.ui.dialog.BDResetPasswordDialog.BDResetPasswordDialogListener;
import com.calrolin.bdarenaconnector.utils.BDUtils;

/**
 * Class for Me Fragment
 */
public class BDMeFragment extends Fragment implements OnClickListener,BDLoginDialogListener,BDResetPasswordDialogListener {

	/** Photo imageview */
	private BDCircleImageView photoImage;
	/** Name textview */
	private TextView nameTextView;
	/** Info textview */
	private TextView infoTextView;
	/** Edit/Register Button */
	private Button registerBTN;
	/** Login/Logout Button */
	private Button logInOutBTN;

	/**
	 * Set true when the register/edit fade-out starts and cleared once the fragment has been
	 * replaced. If the shared animation's end callback runs more than once, only the first run
	 * swaps the fragment.
	 */
	private boolean animatingExit = false;
	/** Tmp Email for Login */
	private String tmpEmail = null;
	
	
	/** Instance of Main Connector Class */
	private BDArenaConnector connector = BDArenaConnector.getInstance();
	
	/** Instance of BDArenaConnectorAdapter for listen Arena Connector Events */
	private BDArenaConnectorAdapter observer;
	
 	
	/**
	 * Inflates and styles the view tree, points the activity's right-hand button at closing the
	 * console, and fills the views from stored player data. Button labels are set later, in
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Resources are found by name with getIdentifier rather than through generated ids. A
		// missing name yields 0, and inflating id 0 throws Resources.NotFoundException, so the
		// layout must exist under exactly this name.
		View rootView = inflater.inflate(getResources().getIdentifier("bdarenaconnector_me_layout", "layout", this.getActivity().getPackageName()), container, false);
		
		photoImage = (BDCircleImageView)rootView.findViewById(getResources().getIdentifier("photoImage", "id", this.getActivity().getPackageName()));
		photoImage.setCircleColor(getResources().getColor(BDArenaUISettings.getAvatarImageBorderColorResource()));
        photoImage.setRingSize(3);
        //Set name text
        nameTextView = (TextView)rootView.findViewById(getResources().getIdentifier("nameTextView", "id", this.getActivity().getPackageName()));
        nameTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
        nameTextView.setTextColor(getResources().getColor(BDArenaUISettings.getTextColorResource()));
        //Set info text
        infoTextView = (TextView)rootView.findViewById(getResources().getIdentifier("infoTextView", "id", this.getActivity().getPackageName()));
        infoTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
        infoTextView.setTextColor(getResources().getColor(BDArenaUISettings.getTextColorResource()));
        
        logInOutBTN = (Button)rootView.findViewById(getResources().getIdentifier("log_in_out_button", "id", this.getActivity().getPackageName()));
        logInOutBTN.setTypeface(BDArenaUISettings.getNormalTypeface());
		logInOutBTN.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));
		logInOutBTN.setOnClickListener(this);
		// -1 means no custom background was configured. In that case the default background must
		// be a LayerDrawable whose first layer is a GradientDrawable, or these casts throw
		// ClassCastException. That layer is tinted with the configured button color.
		if(BDArenaUISettings.getLoginLogoutButtonResource()!=-1) {
			logInOutBTN.setBackgroundResource(BDArenaUISettings.getLoginLogoutButtonResource());
		}else {
			LayerDrawable layers = (LayerDrawable) logInOutBTN.getBackground();
			((GradientDrawable)layers.getDrawable(0)).setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));
		}
        
		
		registerBTN = (Button)rootView.findViewById(getResources().getIdentifier("register_button", "id", this.getActivity().getPackageName()));
		registerBTN.setTypeface(BDArenaUISettings.getNormalTypeface());
		registerBTN.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));
		registerBTN.setOnClickListener(this);
		// Same rule as for the login button: -1 keeps the layered default and tints its first
		// layer.
		if(BDArenaUISettings.getEditRegisterButtonResource()!=-1) {
			registerBTN.setBackgroundResource(BDArenaUISettings.getEditRegisterButtonResource());
		}else {
			LayerDrawable layers = (LayerDrawable) registerBTN.getBackground();
			((GradientDrawable)layers.getDrawable(0)).setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));
		}
		
		((BDArenaConsoleActivity)this.getActivity()).getRightBTN().setVisibility(View.VISIBLE);
		((BDArenaConsoleActivity)this.getActivity()).getRightBTN().setText(getResources().getString(getResources().getIdentifier("close", "string", this.getActivity().getPackageName())));
		((BDArenaConsoleActivity)this.getActivity()).getRightBTN().setTypeface(BDArenaUISettings.getNormalTypeface());
		
		((BDArenaConsoleActivity)this.getActivity()).getRightBTN().setOnClickListener(new OnClickListener() {
			
			// The right-hand button in the console activity closes the whole activity, not just
			// this fragment.
			@Override
			public void onClick(View v) {
				BDMeFragment.this.getActivity().finish();
			}
		});
		
		
		// Must run after every view field above has been assigned, because updateUserInfo writes
		// to those fields.
		updateUserInfo();
		
		// Keeps this instance, with its observer and tmpEmail, across configuration changes. The
		// view is still recreated, so onCreateView and onActivityCreated run again on the same
		// object.
		setRetainInstance(true);
		
		return rootView;
	}
	
	
	/**
	 * Pairs with the registration in onActivityCreated, so connector events stop reaching views
	 * that have been torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		//Unregister observer to Arena Connector Events
		BDArenaConnector.getInstance().unregisterEventsObserver(observer);
	}
	
	/**
	 * Registers the observer once the activity exists. getObserver returns the same object every
	 * time, so the instance unregistered in onDestroyView is the one registered here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		/** Register observer to Arena Connector Events */
		observer = getObserver();
		BDArenaConnector.getInstance().registerEventsObserver(observer);
		
		// Sets the same label pairs that updateForLoggedStatus and updateForUnloggedStatus set
		// later when login or logout succeeds.
		if(connector.isLocalPlayerRegistered()) {
			logInOutBTN.setText(getString(getResources().getIdentifier("logout", "string", this.getActivity().getPackageName())));
			registerBTN.setText(getString(getResources().getIdentifier("edit_profile", "string", this.getActivity().getPackageName())));
		}else {
			logInOutBTN.setText(getString(getResources().getIdentifier("login", "string", this.getActivity().getPackageName())));
			registerBTN.setText(getString(getResources().getIdentifier("register", "string", this.getActivity().getPackageName())));
		}
	}
	
	
	
	/**
	 * The register/edit button fades the content out and then swaps fragments. The login/logout
	 * button either starts a logout or opens the login dialog.
	 */
	@Override
	public void onClick(View v) {
		if(v==registerBTN) {
			// One AlphaAnimation runs from fully opaque to transparent over 750 ms on all four
			// views. setFillAfter keeps them invisible until the fragment is replaced.
			Animation fadeOut = new AlphaAnimation(1.00f, 0.00f);
	        fadeOut.setDuration(750);
	        fadeOut.setFillAfter(true);
	        fadeOut.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {	
					// The registration state is checked here, when the fade ends, rather than at
					// click time. The state current at that moment decides whether the
					// edit-profile or the registration fragment replaces this one.
					if(animatingExit) {
						Fragment newContent = null;
						if(connector.isLocalPlayerRegistered()) {
							newContent = new BDMeEditProfileFragment();
						}else {
							newContent = new BDProfileRegistrationFragment();
						}	
						// The replacement goes into the activity's content_fragment container,
						// which is assumed to hold this fragment.
						int resID = getResources().getIdentifier("content_fragment", "id", BDMeFragment.this.getActivity().getPackageName());
						FragmentManager fragmentManager = BDMeFragment.this.getActivity().getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(resID, newContent).commit();
						((BDArenaConsoleActivity)BDMeFragment.this.getActivity()).setCurrentFragment(newContent);
						// Cleared only after commit, so an end callback from another of the
						// animated views finds the flag false and does nothing.
						animatingExit = false;
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
			});
	        
	        // The flag must be set before the animations start, otherwise onAnimationEnd would
	        // skip the replacement.
	        animatingExit = true;
	        nameTextView.startAnimation(fadeOut);
	        infoTextView.startAnimation(fadeOut);
	        // Disabling both buttons stops a second tap from starting another fade, or a login,
	        // while the exit is running.
	        registerBTN.setEnabled(false);
	        registerBTN.startAnimation(fadeOut);
	        logInOutBTN.setEnabled(false);
	        logInOutBTN.startAnimation(fadeOut);          
		}
		
		// Logout has no dialog: the progress dialog is shown and is dismissed by the observer's
		// logout success or failure callback. The login dialog reports back through onSubmitClick
		// or onForgotPasswordClick on this fragment.
		if(v == logInOutBTN) {
			if(connector.isLocalPlayerRegistered()) {
				BDArenaConsoleActivity.progressDialog.show();
				BDArenaConnector.getInstance().logout();
			}else {
				BDLoginDialog.newInstance(this).show(getChildFragmentManager(), "DIALOG_LOGIN");
			}
			
		}
	}

	/**
	 * Update UI with data saved on BDArenaPlayerData
	 */
	private void updateUserInfo() {
		// If the connector has no player data, the views keep whatever the layout provides.
		BDArenaPlayerData data = connector.getLocalPlayerData();
		if(data!=null) {
			nameTextView.setText(data.getNickname());
			// An age of -1 clears the info line whatever the gender setting is.
			if(data.getAge()==-1) {
				infoTextView.setText("");
			}else{
				String genderString;
				if(data.isMale()) {
					genderString = getString(getResources().getIdentifier("gender_male", "string", this.getActivity().getPackageName()));
				}else {
					genderString = getString(getResources().getIdentifier("gender_female", "string", this.getActivity().getPackageName()));
				}
				String infoString = "";
				// Example: age 25, male, with both flags on gives 25, a space, the years_old
				// string, a comma and space, then the gender_male string. With only the gender
				// flag on, it gives just the gender string.
				if(BDArenaUISettings.showLocalPlayerAgeInMeSection() && BDArenaUISettings.showLocalPlayerGenderInMeSection()) {
					infoString = data.getAge()+" "+getString(getResources().getIdentifier("years_old", "string", this.getActivity().getPackageName()))+", "+genderString;
				}else if(BDArenaUISettings.showLocalPlayerAgeInMeSection()) {
					infoString = data.getAge()+" "+getString(getResources().getIdentifier("years_old", "string", this.getActivity().getPackageName()));
				}else if(BDArenaUISettings.showLocalPlayerGenderInMeSection()){
					infoString = genderString;
				}else {
					infoString = "";
				}
				
				infoTextView.setText(infoString);
			}
			
			// The avatar URL is loaded only for a registered player with a non-empty thumbnail.
			// Every other case shows the default image.
			if(connector.isLocalPlayerRegistered()) {
				if(data.getAvatarImageThumb().length()>0){
					// The width and height come from the photo_width and photo_height dimens,
					// passed through BDUtils.convertDpToPixel and truncated to int.
					photoImage.setImageUrl(data.getAvatarImageThumb(), (int)BDUtils.convertDpToPixel(getResources().getDimension(getResources().getIdentifier("photo_width", "dimen", this.getActivity().getPackageName())), this.getActivity()), (int)BDUtils.convertDpToPixel(getResources().getDimension(getResources().getIdentifier("photo_height", "dimen", this.getActivity().getPackageName())), this.getActivity()));
				}else {
					// Uses the configured default avatar unless it is -1, and then falls back to
					// the bundled bdarenaconnector_profile_image_default drawable.
					int resID = BDArenaUISettings.getDefaultAvatarImageResource()!=-1 ? BDArenaUISettings.getDefaultAvatarImageResource() : getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", this.getActivity().getPackageName());
					photoImage.setDefaultImage(resID);
				}
			}else {
				int resID = BDArenaUISettings.getDefaultAvatarImageResource()!=-1 ? BDArenaUISettings.getDefaultAvatarImageResource() : getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", this.getActivity().getPackageName());
				photoImage.setDefaultImage(resID);
			}
		}
	}
	
	
	/**
	 * Generic method to show an alert with a close button
	 * @param title Alert's title
	 * @param message Alert's message
	 */
	public void showAlertDialog(String title,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getActivity().getString(getResources().getIdentifier("close", "string", this.getActivity().getPackageName())), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}

	
	/**
	 * Method to get an instance of BDArenaConnectorAdapter for listen Arena Connector Events
	 * @return BDArenaConnectorAdapter
	 */
	private BDArenaConnectorAdapter getObserver() {
		if(observer == null) {
			observer = new Observer();
		}
		
		return observer;
	}
	
	
	
	
	/** Private Class (listen for Arena Connector Events) */
	private class Observer extends BDArenaConnectorAdapter{			

	
		/**
		 * Updates only the nickname and the avatar. The update is posted to a Handler bound to the
		 * calling thread's Looper, so it runs on a later pass of that loop. new Handler() throws
		 * if the calling thread has no Looper.
		 */
		public void arenaConnectorAuthReceivedForLocalPlayerWithData(final BDArenaPlayerData localPlayerData,boolean alreadyMet, boolean isOffline) {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					nameTextView.setText(localPlayerData.getNickname());
					// The same avatar rule as updateUserInfo, except that the registration state
					// is not checked: a non-empty thumbnail is enough to load the URL.
					if(localPlayerData.getAvatarImageThumb().length()>0){
						photoImage.setImageUrl(localPlayerData.getAvatarImageThumb(), (int)BDUtils.convertDpToPixel(getResources().getDimension(getResources().getIdentifier("photo_width", "dimen", BDMeFragment.this.getActivity().getPackageName())), BDMeFragment.this.getActivity()), (int)BDUtils.convertDpToPixel(getResources().getDimension(getResources().getIdentifier("photo_height", "dimen", BDMeFragment.this.getActivity().getPackageName())), BDMeFragment.this.getActivity()));
					}else {
						int resID = BDArenaUISettings.getDefaultAvatarImageResource()!=-1 ? BDArenaUISettings.getDefaultAvatarImageResource() : getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", BDMeFragment.this.getActivity().getPackageName());
						photoImage.setDefaultImage(resID);
					}
				}
			});
			
		}	
		
		
		
		/**
		 * This method is called each time when the local player has logged in.
		 * <p>You can use this event to save and handle the custom BDArenaPlayerData that has been received.
		 * @param localPlayerData - The BDArenaPlayerData of the local player.
		 */
		public void arenaConnectorLoginSuccessForLocalPlayerWithData(BDArenaPlayerData localPlayerData) {	
			// The saved email is needed only to reopen the login dialog after a failure, so
			// success discards it.
			tmpEmail = null;
			updateForLoggedStatus(localPlayerData);
			BDArenaConsoleActivity.progressDialog.dismiss();
		}

		/**
		 * This method is called each time when the local player's login attempt has failed.
		 * <p>Please handle this errors to correctly inform you players about what has happened.
		 * @param error - The error that has occurred. (BDArenaError)
		 */
		public void arenaConnectorLoginFailedForLocalPlayerWithError(BDArenaError error) {	
			BDArenaConsoleActivity.progressDialog.dismiss();
			
			String message = "";
			// Maps the error code to a localized message. For example, 409 shows the
			// no-player-found text and 411 shows the not-registered text. Code 407 and any
			// unlisted code both show the internal-error text.
			switch (error.getCode()) {
				case -1009: message = getString(getResources().getIdentifier("error_description_connection_error", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
				case 400: message = getString(getResources().getIdentifier("error_description_missing_parameters_in_request", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
				case 407: message = getString(getResources().getIdentifier("error_description_internal", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
				case 409: message = getString(getResources().getIdentifier("error_description_no_player_found_with_given_credentials", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
				case 410: message = getString(getResources().getIdentifier("error_description_unable_to_bind_device_with_given_auid", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
				case 411: message = getString(getResources().getIdentifier("error_description_player_not_registered_yet", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
				default:
					message = getString(getResources().getIdentifier("error_description_internal", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
			}
			
			String title = getString(getResources().getIdentifier("alert_login_error_title", "string", BDMeFragment.this.getActivity().getPackageName()));
			AlertDialog.Builder builder = new AlertDialog.Builder(BDMeFragment.this.getActivity());
			builder.setTitle(title);
			builder.setMessage(message);
			// This is the int overload of setPositiveButton, so it receives the resource id of the
			// close string, not the text itself.
			builder.setPositiveButton(getResources().getIdentifier("close", "string", BDMeFragment.this.getActivity().getPackageName()), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closing the alert reopens the login dialog with the email from the failed
					// attempt. The email is then cleared, and the next onSubmitClick stores a
					// fresh one.
					BDLoginDialog.newInstance(BDMeFragment.this, tmpEmail).show(BDMeFragment.this.getChildFragmentManager(), "DIALOG_LOGIN");
					tmpEmail = null;
					dialog.dismiss();
				}
			});
			
			builder.create().show();
		
		}
		
		
	
		/**
		 * Called when the logged in local player has successfully logged out.
		 */
		public void arenaConnectorLogoutSuccess() {		
			
			// Resets the labels, text and avatar to the logged-out state before the progress
			// dialog is hidden.
			updateForUnloggedStatus();
			BDArenaConsoleActivity.progressDialog.dismiss();
		}
	
		/**
		 * Called when the logged in local player has been unable to successful logged out.
		 * <p>Please handle this errors to correctly inform you players about what has happened.
		 * @param error - The error that has occurred. (BDArenaError)
		 */
		public void arenaConnectorLogoutFailedForLocalPlayerWithError(BDArenaError error) {	
			BDArenaConsoleActivity.progressDialog.dismiss();

			String message = "";
			// Logout maps fewer codes than login. Codes such as 409 or 410 fall to the
			// internal-error message here.
			switch (error.getCode()) {
				case -1009: message = getString(getResources().getIdentifier("error_description_connection_error", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
				case 400: message = getString(getResources().getIdentifier("error_description_missing_parameters_in_request", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
				case 411: message = getString(getResources().getIdentifier("error_description_player_not_registered_yet", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
				default:
					message = getString(getResources().getIdentifier("error_description_internal", "string", BDMeFragment.this.getActivity().getPackageName()));
				break;
			}
			
			String title = getString(getResources().getIdentifier("alert_logout_error_title", "string", BDMeFragment.this.getActivity().getPackageName()));
			showAlertDialog(title, message);
			
		}
	
		/**
		 * Called when the forgot password request was sent properly.
		 * @param email - The email that has received the request
		 */
		public void arenaConnectorResetPasswordSuccessForPlayerWithEmail(String email) {	
			// Shows fixed success strings. The email argument is not used.
			BDArenaConsoleActivity.progressDialog.dismiss();
			
			showAlertDialog(getString(getResources().getIdentifier("alert_forgot_pass_success_title", "string", BDMeFragment.this.getActivity().getPackageName())), getString(getResources().getIdentifier("alert_forgot_pass_success", "string", BDMeFragment.this.getActivity().getPackageName())));
		}
	
		/**
		 * Called when the forgot password request has failed.
		 * <p>Please handle this errors to correctly inform you players about what has happened.
		 * @param error - The error that has occurred. (BDArenaError)
		 */
		public void arenaConnectorResetPasswordFailedForPlayerWithError(BDArenaError error) {	
			BDArenaConsoleActivity.progressDialog.dismiss();
			
			String title = getString(getResources().getIdentifier("alert_forgot_pass_error", "string", BDMeFragment.this.getActivity().getPackageName()));
			// Unlike the login and logout failures, the message here is the error's own
			// description and is not mapped from its code.
			showAlertDialog(title, error.getDescription());
		}
		
	}


	/**
	 * Called by the login dialog. The email is kept in tmpEmail so a failed login can hand it back
	 * to the reopened dialog. The result arrives through the observer's login callbacks.
	 */
	@Override
	public void onSubmitClick(String email, String password) {
		BDArenaConsoleActivity.progressDialog.show();
		tmpEmail = email;
		BDArenaConnector.getInstance().loginWithEmail(email, password);
	}


	@Override
	public void onForgotPasswordClick() {
		// Opened as a child of this fragment, with this fragment as listener, so the reset
		// dialog's submission comes back through onResetClick.
		BDResetPasswordDialog.newInstance(this).show(getChildFragmentManager(), "DIALOG_RESET_PASS");
	}


	/**
	 * The progress dialog shown here is dismissed by the observer's reset success or failure
	 * callback.
	 */
	@Override
	public void onResetClick(String email) {
		BDArenaConsoleActivity.progressDialog.show();
		BDArenaConnector.getInstance().resetPassword(email);
	}
	
	
	
	/**
	 * Called after a successful login. It switches the button labels to logout and edit profile,
	 * then rebuilds the name, the info line and the avatar from the received data. The info line
	 * depends only on the two display flags, combined as in updateUserInfo.
	 */
	protected void updateForLoggedStatus(final BDArenaPlayerData localPlayerData) {
		
		logInOutBTN.setText(getString(getResources().getIdentifier("logout", "string", BDMeFragment.this.getActivity().getPackageName())));
		registerBTN.setText(getString(getResources().getIdentifier("edit_profile", "string", BDMeFragment.this.getActivity().getPackageName())));
		
		nameTextView.setText(localPlayerData.getNickname());
		String genderString;
		if(localPlayerData.isMale()) {
			genderString = getActivity().getString(getResources().getIdentifier("gender_male", "string", BDMeFragment.this.getActivity().getPackageName()));
		}else {
			genderString = getActivity().getString(getResources().getIdentifier("gender_female", "string", BDMeFragment.this.getActivity().getPackageName()));
		}
		String infoString = "";
		if(BDArenaUISettings.showLocalPlayerAgeInMeSection() && BDArenaUISettings.showLocalPlayerGenderInMeSection()) {
			infoString = localPlayerData.getAge()+" "+getString(getResources().getIdentifier("years_old", "string", this.getActivity().getPackageName()))+", "+genderString;
		}else if(BDArenaUISettings.showLocalPlayerAgeInMeSection()) {
			infoString = localPlayerData.getAge()+" "+getString(getResources().getIdentifier("years_old", "string", this.getActivity().getPackageName()));
		}else if(BDArenaUISettings.showLocalPlayerGenderInMeSection()){
			infoString = genderString;
		}else {
			infoString = "";
		}
		
		infoTextView.setText(infoString);
		// Only a non-empty thumbnail is loaded; otherwise the configured default avatar is used,
		// or the bundled drawable when that is -1.
		if(localPlayerData.getAvatarImageThumb().length()>0){
			photoImage.setImageUrl(localPlayerData.getAvatarImageThumb(), (int)BDUtils.convertDpToPixel(getResources().getDimension(getResources().getIdentifier("photo_width", "dimen", BDMeFragment.this.getActivity().getPackageName())), BDMeFragment.this.getActivity()), (int)BDUtils.convertDpToPixel(getResources().getDimension(getResources().getIdentifier("photo_height", "dimen", BDMeFragment.this.getActivity().getPackageName())), BDMeFragment.this.getActivity()));
		}else {
			int resID = BDArenaUISettings.getDefaultAvatarImageResource()!=-1 ? BDArenaUISettings.getDefaultAvatarImageResource() : getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", BDMeFragment.this.getActivity().getPackageName());
			photoImage.setDefaultImage(resID);
		}

	}

	/**
	 * Called after a successful logout. It restores the login and register labels, clears the name
	 * and info text, and shows the default avatar with the same -1 fallback used elsewhere.
	 */
	protected void updateForUnloggedStatus() {
		
		logInOutBTN.setText(getString(getResources().getIdentifier("login", "string", BDMeFragment.this.getActivity().getPackageName())));
		registerBTN.setText(getString(getResources().getIdentifier("register", "string", BDMeFragment.this.getActivity().getPackageName())));
		nameTextView.setText("");
		infoTextView.setText("");
		int resID = BDArenaUISettings.getDefaultAvatarImageResource()!=-1 ? BDArenaUISettings.getDefaultAvatarImageResource() : getResources().getIdentifier("bdarenaconnector_profile_image_default", "drawable", BDMeFragment.this.getActivity().getPackageName());
		photoImage.setDefaultImage(resID);
		
	}
}
