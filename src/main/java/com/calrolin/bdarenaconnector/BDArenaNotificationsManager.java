/*
 * Shows a long toast anchored at the top and stretched across the screen width, built from a
 * layout the host app provides. The text is set in the normal typeface from BDArenaUISettings. The
 * second overload also puts a drawable into the layout's image view. Both overloads show nothing
 * when the notification-panel setting is off or the console controller is visible.
 */
package com.calrolin.bdarenaconnector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolin.bdarenaconnector.core.BDArenaSettings;
import com.calrolin.bdarenaconnector.modules.BDArenaConsoleController;

public class BDArenaNotificationsManager {
	
	/**
	 * Callers outside the package cannot construct this class; BDArenaConnector creates the one it
	 * hands out.
	 */
	protected BDArenaNotificationsManager() {}
	
	public void showAuthBadgeWithText(Context context, String text) {
		// A console controller that does not exist counts as not visible, so the toast is shown as
		// long as the setting allows it.
		if (BDArenaSettings.showsNotificationPanel() && (BDArenaConsoleController.getInstance() == null || !BDArenaConsoleController.getInstance().isVisible())) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int resID = context.getResources().getIdentifier("bdarenaconnector_welcome_toast_layout", "layout", context.getPackageName());
			// The layout is inflated without a parent, so the layout_* attributes of its root are
			// not applied; the toast takes the view as it is.
			RelativeLayout layout = (RelativeLayout) inflater.inflate(resID, null);
			 
			// Get and set properties on welcome string
			resID = context.getResources().getIdentifier("welcomeTextView", "id", context.getPackageName());
			TextView welcomeTextView = (TextView) layout.findViewById(resID);
			welcomeTextView.setText(text);
			welcomeTextView.setTypeface(BDArenaUISettings.getNormalTypeface());
			 
			// Create toast
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_LONG);
			// FILL_HORIZONTAL stretches the toast across the full width, and the zero offsets pin
			// it to the top edge.
			toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
			toast.setView(layout);
			toast.show();
		}
	}
	
	/**
	 * Works the same as the two-argument version, but also fills the view named "imageView"; in
	 * the other version that view keeps whatever the layout defines.
	 */
	public void showAuthBadgeWithText(Context context, String text, Drawable image) {
		if (BDArenaSettings.showsNotificationPanel() && (BDArenaConsoleController.getInstance() == null || !BDArenaConsoleController.getInstance().isVisible())) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int resID = context.getResources().getIdentifier("bdarenaconnector_welcome_toast_layout", "layout", context.getPackageName());
			RelativeLayout layout = (RelativeLayout) inflater.inflate(resID, null);
			 
			// Get and set properties on welcome string
			resID = context.getResources().getIdentifier("welcomeTextView", "id", context.getPackageName());
			TextView welcomeTextView = (TextView) layout.findViewById(resID);
			welcomeTextView.setText(text);
			welcomeTextView.setTypeface(BDArenaUISettings.getNormalTypeface());
			
			// Set image
			resID = context.getResources().getIdentifier("imageView", "id", context.getPackageName());
			ImageView imageView = (ImageView) layout.findViewById(resID);
			// Passing a null drawable clears the image view.
			imageView.setImageDrawable(image);
			 
			// Create toast
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, 0);
			toast.setView(layout);
			toast.show();
		}
	}

}
