package com.milerel.kclientlibv40;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Spinner;

/**
 * Spinner of a DropdownOptionsField. Touches are swallowed while the form is finishing.
 */
public class DropdownSpinner extends Spinner
{
	final CMyFormDlg form;

	public DropdownSpinner( CMyFormDlg dialog, Context context )
	{
		super( context );
		form = dialog;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if( form.finishing )
			return true;
		return super.onTouchEvent( event );
	}
}
