/*
 * When a finger lifts and the dialog is not finishing, opens the dropdown through performClick. It
 * returns false so the touch still reaches the spinner's own handling.
 */
package com.milerel.kclientlibv40;

import android.view.MotionEvent;
import android.view.View;

class TouchClickListener implements View.OnTouchListener
{
	final DropdownOptionsField host;
	
	TouchClickListener(DropdownOptionsField owner)
	{
		host = owner;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
    {
    	try
    	{
    		if (!host.dialog.finishing && event.getAction() == MotionEvent.ACTION_UP)
    			host.spinner.performClick();
    	}
    	catch (Exception e)
    	{
    	}
    	
    	return false;
    }
}
