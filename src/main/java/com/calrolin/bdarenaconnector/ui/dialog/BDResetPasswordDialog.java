/*
 * Shows a title-less dialog that asks for an email address and passes it on to request a password
 * reset. Fonts, text colours and button backgrounds come from BDArenaUISettings and are applied
 * once, when the dialog is built. The listener is stored as the target fragment, so the caller
 * must be a Fragment that implements the listener interface. Submit casts that target back and
 * hands it the typed email.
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

public class BDResetPasswordDialog extends DialogFragment implements View.OnClickListener
{
	private Button cancelButton;
	private Button submitButton;
	
	private TextView dialogTitleTextView;
	private TextView emailTextView;
	private EditText emailEditText;
	
	public static interface BDResetPasswordDialogListener {
		void onResetClick(String email);
	}
	
	public static BDResetPasswordDialog newInstance(BDResetPasswordDialogListener listener) {
		BDResetPasswordDialog dialog = new BDResetPasswordDialog ();
		// The cast throws ClassCastException unless the listener is a Fragment; request code 1 is
		// stored together with the target.
		dialog.setTargetFragment((Fragment) listener, 1);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog (Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// Views are looked up by resource name in the host activity's package, so the layout and
		// its view ids must exist under exactly these names.
		int resID = getResources().getIdentifier("bdarenaconnector_reset_password_dialog_layout", "layout", getActivity().getPackageName());
		View rootView = inflater.inflate(resID, null, false);
		
		resID = getResources().getIdentifier("dialogTitleTextView", "id", getActivity().getPackageName());
		dialogTitleTextView = (TextView)rootView.findViewById(resID);
		dialogTitleTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
		
		resID = getResources().getIdentifier("emailTextView", "id", getActivity().getPackageName());
		emailTextView = (TextView)rootView.findViewById(resID);
		emailTextView.setTypeface(BDArenaUISettings.getBoldTypeface());
		
		resID = getResources().getIdentifier("emailEditText", "id", getActivity().getPackageName());
		emailEditText = (EditText)rootView.findViewById(resID);
		emailEditText.setTypeface(BDArenaUISettings.getBoldTypeface());
		
		resID = getResources().getIdentifier("submitButton", "id", getActivity().getPackageName());
		submitButton = (Button) rootView.findViewById(resID);
		submitButton.setTypeface(BDArenaUISettings.getBoldTypeface());
		submitButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));
		submitButton.setOnClickListener(this);
		
		// A value of -1 means no custom drawable is set. In that case the default background must
		// be a LayerDrawable whose first layer is a GradientDrawable, and only that layer's colour
		// changes, so its shape stays.
		if (BDArenaUISettings.getDialogConfirmButtonResource() != -1) {
			submitButton.setBackgroundResource(BDArenaUISettings.getDialogConfirmButtonResource());
		}
		else {
			((GradientDrawable)((LayerDrawable)submitButton.getBackground()).getDrawable(0)).setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));
		}
		
		resID = getResources().getIdentifier("cancelButton", "id", getActivity().getPackageName());
		cancelButton = (Button) rootView.findViewById(resID);
		cancelButton.setTypeface(BDArenaUISettings.getBoldTypeface());
		cancelButton.setTextColor(getResources().getColor(BDArenaUISettings.getButtonTextColorResource()));
		cancelButton.setOnClickListener(this);
		
		if (BDArenaUISettings.getDialogCancelButtonResource() != -1) {
			cancelButton.setBackgroundResource(BDArenaUISettings.getDialogCancelButtonResource());
		}
		else {
			((GradientDrawable)((LayerDrawable)cancelButton.getBackground()).getDrawable(0)).setColor(getResources().getColor(BDArenaUISettings.getButtonColorResource()));
		}
		
		Dialog dialog = new Dialog(getActivity());
		// Must run before setContentView, since window features can't be requested once content
		// has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(rootView);
		
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by reference against the buttons bound in onCreateDialog.
		if (v == cancelButton) {
			this.dismiss();
		}
		else if (v == submitButton) {
			String email = emailEditText.getText().toString();
			
			// Empty input leaves the dialog open and doesn't notify the listener; whitespace-only
			// text still counts as non-empty and is passed on.
			if (email.length() > 0) {
				BDResetPasswordDialogListener listener = (BDResetPasswordDialogListener)this.getTargetFragment();
				listener.onResetClick(email);
				
				// The dialog dismisses only after the listener has received the email.
				this.dismiss();
			}
		}
		
	}
}
