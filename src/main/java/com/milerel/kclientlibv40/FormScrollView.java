/*
 * A horizontal scroller inside a list table that, while a finger is down on it, turns off
 * scrolling of the enclosing list's grid view and turns it back on at lift or cancel, so the two
 * scrollers do not both react to one drag. When the table fits the screen it neither scrolls nor
 * intercepts, and once the dialog is finishing it consumes every event.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class FormScrollView extends HorizontalScrollView
{
	ListTableControl host=null;

	public FormScrollView(ListTableControl listTableControl, Context context)
	{
		super(context);
		host=listTableControl;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (host.dialog.finishing)
			return true;
		ListControl control=host.owner.parentPage;
		if (control!=null)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if (control.listView!=null)
					{
						// A layout type of 2 for the current orientation means the list is a
						// HorizontalGridView; any other value is treated as a VerticalGridView.
						if (control.layoutTypes[control.dialog.orientation]==2)
							((android.support.v17.leanback.widget.HorizontalGridView)control.listView).setScrollEnabled(false);
						else
							((android.support.v17.leanback.widget.VerticalGridView)control.listView).setScrollEnabled(false);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL:
					if (control.listView!=null)
					{
						if (control.layoutTypes[control.dialog.orientation]==2)
							((android.support.v17.leanback.widget.HorizontalGridView)control.listView).setScrollEnabled(true);
						else
							((android.support.v17.leanback.widget.VerticalGridView)control.listView).setScrollEnabled(true);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (control.listView!=null)
					{
						if (control.layoutTypes[control.dialog.orientation]==2)
							((android.support.v17.leanback.widget.HorizontalGridView)control.listView).setScrollEnabled(true);
						else
							((android.support.v17.leanback.widget.VerticalGridView)control.listView).setScrollEnabled(true);
					}
					break;
			}
			
		}
		
		if (host.fitsScreen)
			return false;
		try
		{
			return super.onTouchEvent(event);
		}
		catch (Exception ex)
		{
			// An exception from the base scroller is reported as an unhandled event.
			return false;
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (host.dialog.finishing)
			return true;		
		if (host.fitsScreen)
			return false;
		return super.onInterceptTouchEvent(event);		 
	}

}
