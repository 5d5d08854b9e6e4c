/*
 * A login dialog fragment that builds its form from a layout looked up by name at runtime, styles
 * each label, field and button from BDArenaUISettings, and reports the user's choice to its target
 * fragment. newInstance stores the listener as the target fragment and can pass a starting e-mail
 * in the arguments. onCreateDialog inflates the layout and keeps the views in fields. onClick
 * compares the clicked view with those fields to cancel, submit or forward a forgot-password
 * request. The listener must be a Fragment that implements BDLoginDialogListener.
 */
package com.calrolin.bdarenaconnector.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolin.bdarenaconnector.BDArenaUISettings;

/**
 * This dialog will be used to allow the user to insert e-mail and password to login
 *
 */
public class BDLoginDialog extends DialogFragment implements View.OnClickListener
{
	
	/**
	 * interface that defines onSubmitClick and onForgotPasswordClick methods that must be implemented by its listeners, usually fragment or activities
	 *
	 */
	public interface BDLoginDialogListener
	{
		/**
		 * Called only when both strings are non-empty; the dialog dismisses itself right after the
		 * call.
		 */
		public void onSubmitClick(String email, String password);
		/**
		 * Called when the forgot-password label is tapped; the dialog dismisses itself right
		 * after.
		 */
		public void onForgotPasswordClick();
	}
	
	/**
	 * These view fields are assigned in onCreateDialog. onClick matches against them by reference,
	 * so they must come from the same inflated root view that becomes the dialog content.
	 */
	private TextView dialogTitleTextView;
	
	private TextView emailTextView;
	private EditText emailEditText;
	
	private TextView passwordTextView;
	private EditText passwordEditText;
	
	private TextView dialogForgotPassLabel;
	
	private Button submitButton;
	private Button cancelButton;
	
	public BDLoginDialog()
	{
		// empty constructor
	}

	/**
	 * 
	 * @param listener the new parent that will be called when an option is selected. It must implement the interface BDLoginDialogListener.
	 * @return
	 */
	public static BDLoginDialog newInstance(BDLoginDialogListener listener)
	{
		BDLoginDialog dialog = new BDLoginDialog();

		// The listener is cast to Fragment here, so passing a listener that is not a Fragment
		// throws ClassCastException at creation. Request code 1 is fixed.
		dialog.setTargetFragment((Fragment)listener, 1);
		return dialog;
	}
	
	/**
	 * 
	 * @param listener the new parent that will be called when an option is selected. It must implement the interface BDLoginDialogListener.
	 * @return
	 */
	public static BDLoginDialog newInstance(BDLoginDialogListener listener, String startEmail)
	{
		BDLoginDialog dialog = new BDLoginDialog();

		dialog.setTargetFragment((Fragment)listener, 1);
		
		// The starting e-mail travels in the arguments under the key "email". The one-argument
		// newInstance sets no arguments, which is why onCreateDialog checks getArguments() for
		// null.
		Bundle args = new Bundle();
		args.putString("email", startEmail);
		dialog.setArguments(args);
		
		return dialog;
	}


	/**
	 * Create the dialog without a window title, with the login layout as content
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Layouts and ids are resolved by name in the host application's package, so a layout and
		// views with exactly these names must exist there. getIdentifier returns 0 when a name is
		// not found.
		int resID = getResources().getIdentifier("bdarenaconnector_login_dialog_layout", "layout", getActivity().getPackageName()); 
		View rootView = inflater.inflate(resID, null, false);
				
		resID = getResources().getIdentifier("dialogTitleTextView", "id", getActivity().getPackageName());
		dialogTitleTextView = (TextView)rootView.findViewById(resID);
		dialogTitleTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
		
		resID = getResources().getIdentifier("emailTextView", "id", getActivity().getPackageName());
		emailTextView = (TextView)rootView.findViewById(resID);
		emailTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
		
		resID = getResources().getIdentifier("passwordTextView", "id", getActivity().getPackageName());
		passwordTextView = (TextView)rootView.findViewById(resID);
		passwordTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
		
		resID = getResources().getIdentifier("emailEditText", "id", getActivity().getPackageName());
		emailEditText = (EditText)rootView.findViewById(resID);
		emailEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
		// if we have some argument passed allow to show something directly
		if(getArguments() != null && getArguments().getString("email") != null)
		{
			emailEditText.setText(getArguments().getString("email"));
		}
		
		
		resID = getResources().getIdentifier("passwordEditText", "id", getActivity().getPackageName());
		passwordEditText = (EditText)rootView.findViewById(resID);
		passwordEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
		
		
		resID = getResources().getIdentifier("dialogForgotPassLabel", "id", getActivity().getPackageName());
		dialogForgotPassLabel = (TextView)rootView.findViewById(resID);
		dialogForgotPassLabel.setTypeface(BDArenaUISettings.getNormalTypeface());
		dialogForgotPassLabel.setOnClickListener(this);
		
		resID = getResources().getIdentifier("submitButton", "id", getActivity().getPackageName());
		submitButton = (Button)rootView.findViewById(resID);
		submitButton.setTypeface(BDArenaUISettings.getBoldTypeface());
		submitButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));
		submitButton.setOnClickListener(this);
		
		// A value of -1 means no custom confirm background is configured. In that case the
		// layout's own background is recoloured instead. That background must be a LayerDrawable
		// whose layer 0 is a GradientDrawable, or the casts throw.
		if(BDArenaUISettings.getDialogConfirmButtonResource() != -1)
		{
			submitButton.setBackgroundResource(BDArenaUISettings.getDialogConfirmButtonResource());
		}
		else
		{
			GradientDrawable background = (GradientDrawable)((LayerDrawable)submitButton.getBackground()).getDrawable(0);
			background.setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));
		}
		
		resID = getResources().getIdentifier("cancelButton", "id", getActivity().getPackageName());
		cancelButton = (Button)rootView.findViewById(resID);
		cancelButton.setTypeface(BDArenaUISettings.getBoldTypeface());
		cancelButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));
		cancelButton.setOnClickListener(this);
		
		if(BDArenaUISettings.getDialogCancelButtonResource() != -1)
		{
			cancelButton.setBackgroundResource(BDArenaUISettings.getDialogCancelButtonResource());
		}
		else
		{
			GradientDrawable background = (GradientDrawable)((LayerDrawable)cancelButton.getBackground()).getDrawable(0);
			background.setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));
		}

		Dialog dialog = new Dialog(getActivity());
		// The title feature must be requested before setContentView, because window features
		// cannot be changed once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(rootView);
		return dialog;
	}

	@Override
	public void onClick(View v) 
	{
		// Reference comparison against the cached fields decides which control was tapped.
		if(v == cancelButton)
		{
			dismiss();
		}
		else if(v == submitButton)
		{
			String email = emailEditText.getText().toString();
			String password = passwordEditText.getText().toString();
			// If either field is empty, nothing happens and the dialog stays open. For example, an
			// e-mail of "a@b" with a password of "" sends no callback.
			if(email.length() > 0 && password.length() > 0)
			{
				((BDLoginDialogListener)getTargetFragment()).onSubmitClick(email, password);
				dismiss();
			}
		}
		else if(v == dialogForgotPassLabel)
		{
			((BDLoginDialogListener)getTargetFragment()).onForgotPasswordClick();
			dismiss();
		}
	}

}
