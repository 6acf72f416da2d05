/*
 * Passes each touch on the view to the given GestureDetector, whose gesture listener interprets
 * taps and presses; the detector's result decides whether Android treats the touch as consumed.
 */
package com.milerel.kclientlibv40;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener2 implements View.OnTouchListener
{
	final ListTableControl owner;
	
	final GestureDetector detector;
	
	GestureTouchListener2 (ListTableControl nu_owner, GestureDetector gd_detector)
	{
		owner = nu_owner;
		detector = gd_detector;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) 
	{
		return detector.onTouchEvent(motionEvent);
	}
	
}
