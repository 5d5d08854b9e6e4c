/*
 * Shows the settings screen: a sound on/off toggle stored under the key_sound preference, a close
 * button, a support-email button and a score reset, plus a banner ad. Every click handler rereads
 * key_sound through Utils rather than trusting the isSound field, so the field only caches the
 * latest read. Reset goes through DatabaseAccessor and email through a chooser of the device's
 * sending apps.
 */
package com.lannorio.paroleintrecciate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.db.DatabaseAccessor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.utils.Utils;

public class SettingsActivity extends Activity	
{

	private AdView adView;
	private LinearLayout adLayout;
	private ImageView soundView;
	
	/**
	 * Recipient passed in sendEmail as a one-element array, since EXTRA_EMAIL expects a String
	 * array.
	 */
	private String emailAddress = "support@example.com";
	
	private boolean isSound = true;
	private Context context;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.layout_settings);
	    
	    context = this;
	    
	    soundView = (ImageView)findViewById(R.id.soundRadio);
	
	    // The radio image reflects the stored preference when the screen opens; the toggle handler
	    // below keeps image and preference in step afterwards.
	    isSound = Utils.getSoundValue(this, "key_sound");
	    if(isSound)
	    {
	    	soundView.setImageResource(R.drawable.button_radio_selected);
	    }
	    else
	    {
	    	soundView.setImageResource(R.drawable.button_radio_base);
	    }
	    
	    findViewById(R.id.closeView).setOnClickListener
	    (new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				// Unlike the other handlers, the sound call is guarded here, so with sound off
				// playButtonSound is never reached before finish closes the screen.
				isSound = Utils.getSoundValue(SettingsActivity.this, "key_sound");
				if(isSound)
				{
					Utils.playButtonSound(SettingsActivity.this, isSound);
				}
				finish();
			}
		});
	    findViewById(R.id.soundLayout).setOnClickListener
	    (new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				isSound = Utils.getSoundValue(SettingsActivity.this, "key_sound");
				// The click sound gets the value read before the flip, so it follows the old
				// setting.
				Utils.playButtonSound(SettingsActivity.this, isSound);
				
				// Writes the inverted value and swaps the radio image together; the next click
				// reads the new value back from preferences.
				if(isSound)
				{
					Utils.putSoundValue(SettingsActivity.this, "key_sound", false);
					soundView.setImageResource(R.drawable.button_radio_base);
				}
				else
				{
					Utils.putSoundValue(SettingsActivity.this, "key_sound", true);
					soundView.setImageResource(R.drawable.button_radio_selected);
				}
			}
		});
	    
	    findViewById(R.id.emailLayout).setOnClickListener
	    (new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				isSound = Utils.getSoundValue(SettingsActivity.this, "key_sound");
				Utils.playButtonSound(SettingsActivity.this, isSound);
				
				// Only launches the mail chooser when Utils reports a connection; otherwise a
				// short toast is shown and nothing else happens.
				if(Utils.isDeviceOnline(SettingsActivity.this))
				{
					sendEmail();
				}
				else
				{
					Toast.makeText(SettingsActivity.this, "Pervavore vai online per il supporto email", Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	    findViewById(R.id.resetLayout).setOnClickListener
	    (new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				isSound = Utils.getSoundValue(SettingsActivity.this, "key_sound");
				Utils.playButtonSound(SettingsActivity.this, isSound);
				
				// resetTime reports success as a boolean; on false neither the key_reset timestamp
				// nor the toast is written, so the screen gives no feedback.
				boolean isReset = DatabaseAccessor.resetTime();
				if(isReset)
				{
					// Records the reset moment in milliseconds since the epoch under key_reset.
					Utils.putLong(SettingsActivity.this, "key_reset", System.currentTimeMillis());
					Toast.makeText(SettingsActivity.this, "Punteggio azzerato con successo", Toast.LENGTH_SHORT).show();
				} 
			}
		});
				
		showAd();
	}
		
	private void showAd()
	{
		// adLayout must exist in layout_settings; the AdView is built in code with a smart-banner
		// size and appended to it.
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
	
	public void sendEmail() 
	{
		// ACTION_SEND with the email MIME type, wrapped in a chooser so the user picks the app;
		// only the recipient and subject are prefilled.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Parole Intrecciate Android Feedback");
		sendIntent.setType("vnd.android.cursor.dir/email");
		startActivity(Intent.createChooser(sendIntent, "Email:"));
	}
}
