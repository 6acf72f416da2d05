package com.milerel.kclientlibv40;

import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The row list of a ListTableControl. Like the other views of a page, it swallows touches while
 * its dialog is finishing, so no row event starts on a page that is closing.
 */
public class ListViewControl extends ListView
{
	final ListTableControl owner;
	final CMyFormDlg dialog;

	public ListViewControl(ListTableControl owner, CMyFormDlg dialog)
	{
		super(dialog);
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (dialog.finishing)
			return true;
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (dialog.finishing)
			return true;
		return super.onInterceptTouchEvent(event);
	}
}
