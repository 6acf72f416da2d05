package com.milerel.kclientlibv40;

import android.view.MotionEvent;
import android.view.View;

class ToggleTouchListener implements View.OnTouchListener {
	final ToggleWidget owner;
	ToggleTouchListener(ToggleWidget owner) {
		this.owner = owner;
		}
	/**
	 * Returning true consumes the touch, so the button cannot be toggled while the form is
	 * finishing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return owner.dialog.finishing;
	}
}
