/*
 * A dialog fragment that asks for the user's current password and hands it to its target fragment
 * through BDOldPasswordDialogListener. onCreateDialog inflates a layout found by name and styles
 * the field and both buttons from BDArenaUISettings. onActivityCreated then attaches the click
 * listener. onClick either dismisses the dialog or forwards non-empty text and dismisses.
 */
package com.calrolin.bdarenaconnector.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calrolin.bdarenaconnector.BDArenaUISettings;

/**
 * This dialog will be used to allow the user to insert the old password
 *
 */
public class BDOldPasswordDialog extends DialogFragment implements View.OnClickListener
{


	/**
	 * interface that defines an onPasswordInsert method that must be implemented by its listeners, usually fragment or activities
	 *
	 */
	public interface BDOldPasswordDialogListener
	{
		/**
		 * Receives the text exactly as typed, never an empty string.
		 */
		public void onPasswordInsert(String oldPassword);
	}

	/**
	 * Assigned in onCreateDialog and read in onActivityCreated and onClick.
	 */
	private EditText oldPasswordEditText;
	private Button okButton;
	private Button cancelButton;

	public BDOldPasswordDialog()
	{
		// empty constructor
	}

	/**
	 * 
	 * @param listener the new parent that will be called when the password is inserted. It must implement the interface BDOldPasswordDialogListener.
	 * @return
	 */
	public static BDOldPasswordDialog newInstance(BDOldPasswordDialogListener listener)
	{
		BDOldPasswordDialog dialog = new BDOldPasswordDialog();


		// The listener must be a Fragment, or this cast throws ClassCastException. Request code 1
		// is fixed.
		dialog.setTargetFragment((Fragment)listener, 1);
		return dialog;
	}


	/**
	 * Create the dialog without a title, with the old password layout as content
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{

		// Resolved by name in the host application's package, so a layout with this exact name
		// must exist there.
		int resID = getResources().getIdentifier("bdarenaconnector_me_oldpasssword_layout", "layout", getActivity().getPackageName()); 
		RelativeLayout rootView = (RelativeLayout)getActivity().getLayoutInflater().inflate(resID, null, false);
		
		resID = getResources().getIdentifier("oldPasswordEditText", "id", getActivity().getPackageName());
		oldPasswordEditText = (EditText)rootView.findViewById(resID);
		oldPasswordEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
		
		resID = getResources().getIdentifier("okButton", "id", getActivity().getPackageName());
		okButton = (Button)rootView.findViewById(resID);
		okButton.setTypeface(BDArenaUISettings.getBoldTypeface());
		okButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));
		// -1 means no custom confirm background. Otherwise layer 0 of the button's LayerDrawable
		// background, which must be a GradientDrawable, is recoloured.
		if(BDArenaUISettings.getDialogConfirmButtonResource() != -1)
		{
			okButton.setBackgroundResource(BDArenaUISettings.getDialogConfirmButtonResource());
		}
		else
		{
			GradientDrawable background = (GradientDrawable)((LayerDrawable)okButton.getBackground()).getDrawable(0);
			background.setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));
		}
		
		
		resID = getResources().getIdentifier("cancelButton", "id", getActivity().getPackageName());
		cancelButton = (Button)rootView.findViewById(resID);
		cancelButton.setTypeface(BDArenaUISettings.getBoldTypeface());
		cancelButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));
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
		// Must precede setContentView, since window features cannot be requested after content is
		// added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(rootView);
		return dialog;
	}

	/**
	 * For a DialogFragment this runs after onCreateDialog has assigned the buttons, so they are
	 * non-null when the listeners are set here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		if(v == cancelButton)
		{
			dismiss();
		}
		else if(v == okButton)
		{
			String oldPassword = oldPasswordEditText.getText().toString();
			// Empty input is ignored and the dialog stays open until text is entered or it is
			// cancelled.
			if(oldPassword.length() > 0)
			{
				((BDOldPasswordDialogListener)getTargetFragment()).onPasswordInsert(oldPassword);
				dismiss();
			}
		}
		
	}


}
