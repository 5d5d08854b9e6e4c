package com.calrolin.bdarenaconnector.utils;

import android.view.View;

import com.peltevel.android.controller.OISinstreamController;

/**
 * Resizes a smartclip ad clip when its holder changes size (e.g. on rotation). The adv connector
 * looks it up by name and attaches it to each clip controller.
 */
public class BDClipLayoutChangeListener implements View.OnLayoutChangeListener {

	private OISinstreamController controller;

	public void addListenerOnController(OISinstreamController _controller) {
		controller = _controller;
		// The controller is kept so removeListenerOnController can detach; that call must follow
		// this one.
		controller.getAdHolder().addOnLayoutChangeListener(this);
	}

	public void removeListenerOnController() {
		controller.getAdHolder().removeOnLayoutChangeListener(this);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a change in size triggers a resize; a move at the same size does not.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			controller.resize();
		}
	}
}
