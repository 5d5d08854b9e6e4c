package com.peltevel.android;

import android.content.Context;
import android.widget.RelativeLayout;

import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.model.OISmodel;

/**
 * Entry point of the player: keeps the Context where the model hands it on (the http client needs
 * it for cookies) and makes instream controllers bound to an ad holder.
 */
public class OIS {

	public interface TrackingListener {
		void onEvent(String event);
	}

	/** Which device id fills the [scdid] URL macro. */
	public enum OISdeviceIdSource {
		ANDROIDID, EMEI, MACID, CUSTOM
	}

	private Context context;

	public OIS(Context context) {
		this.context = context;
		// Static setter: every OIS and VastManager writes the same model Context, and the last one
		// wins.
		OISmodel.setContext(context);
	}

	public OISinstreamController instreamController(RelativeLayout adHolder) {
		// Each call makes a new controller with its own config; controllers share only the
		// Context.
		return new OISinstreamController(context, adHolder);
	}
}
