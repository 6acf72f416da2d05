/*
 * Stores the touched cell's display-order column in the table's pendingColumn, then returns false
 * so the touch is not consumed and normal list handling continues.
 */
package com.milerel.kclientlibv40;

import android.view.MotionEvent;
import android.view.View;

class CellTouchListener implements View.OnTouchListener
{
	final GridAdapter owner;
	
	final int position;
	
	CellTouchListener (GridAdapter nu_owner, int nu_position)
	{
		owner = nu_owner;
		position = nu_position;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		owner.owner.pendingColumn = position;
		return false;
	}
	
}
