package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Turns taps and long presses on the list into row selections or events, depending on options X1,
 * X7 and X18.
 */
class TapGestureListener extends GestureDetector.SimpleOnGestureListener
{
	final ListTableControl owner;
	
	TapGestureListener (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) 
	{
		//---------------------------------------------------------------------------------
		// If option X7 is set, a double tap on a row selects that row with event X7. A
		// double tap outside of any row sends event X7 directly.
		boolean result = false;
		if (owner.optionX7)
		{
			// pointToPosition returns INVALID_POSITION when the point is not over a row.
			int n = owner.listView.pointToPosition((int)e.getX(), (int)e.getY());
			if (n != ListView.INVALID_POSITION)
			{
				owner.selectRowAndFire(n, "X7");
			}
			else
			{
				new ActionRunner(new Handler(), owner.dialog).runEvent(owner.dialog.pageId, owner.objectId, "X7");
			}
			
			// Returning true consumes the double tap only when X7 is enabled.
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The GestureDetector also calls this for the first tap of a double tap, so with X7 set a
	 * single tap is taken only once it is confirmed, and a double tap sends X7 alone.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		return !owner.optionX7 && handleSingleTap(e);
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) 
	{
		return owner.optionX7 && handleSingleTap(e);
	}
	
	private boolean handleSingleTap(MotionEvent e) 
	{
		//---------------------------------------------------------------------------------
		// If option X1 is set, a single tap on a row selects that row with event X1. A
		// single tap outside of any row sends event X1 directly.
		boolean result = false;
		if (owner.optionX1)
		{
			int n = owner.listView.pointToPosition((int)e.getX(), (int)e.getY());
			if (n != ListView.INVALID_POSITION)
			{
				owner.selectRowAndFire(n, "X1");
			}
			else
			{
				new ActionRunner(new Handler(), owner.dialog).runEvent(owner.dialog.pageId, owner.objectId, "X1");
			}
			
			// Returning true consumes the tap only when X1 is enabled.
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void onLongPress(MotionEvent e) 
	{
		//---------------------------------------------------------------------------------
		// If option X18 is set, a long press on a row selects that row with event X18. A
		// long press outside of any row sends event X18 directly.
		if (owner.optionX18)
		{
			// The long press has no return value, so it is never consumed here.
			int n = owner.listView.pointToPosition((int)e.getX(), (int)e.getY());
			if (n != ListView.INVALID_POSITION)
			{
				owner.selectRowAndFire(n, "X18");
			}
			else
			{
				new ActionRunner(new Handler(), owner.dialog).runEvent(owner.dialog.pageId, owner.objectId, "X18");
			}
		}
	}
}
