package com.milerel.kclientlibv40;

import android.view.MotionEvent;
import android.widget.RadioButton;

/**
 * One option of a RadioGroupQuestion. state holds the option's index, which ChoiceCheckedListener
 * copies into checkedIndex. Touches are swallowed while the form is finishing.
 */
public class StyledRadioButton extends RadioButton
{
	int state = -1;
	final CMyFormDlg form;

	public StyledRadioButton( CMyFormDlg dialog )
	{
		super( dialog );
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
