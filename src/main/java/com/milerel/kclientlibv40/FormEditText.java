/*
 * An EditText that swallows touches once its form is finishing and, when the form sets
 * adjustSoftInput, reports itself as a text editor only outside its own touch handling.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.EditText;

public class FormEditText extends EditText
{
	CMyFormDlg form=null;

    boolean textEditorFlag=true;
	
	public FormEditText(CMyFormDlg dialog,Context context)
	{
		super(context);
		form=dialog;
	}
	@Override 
	public boolean onCheckIsTextEditor() 
	{
	    if (form==null ||
	    	form.adjustSoftInput==false)
	    	return true;
	    // false while a touch is being handled
	    return textEditorFlag;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (form.finishing)
			return true;
		textEditorFlag=false;
		boolean ret=super.onTouchEvent(event);
		// Restored after super returns, so callers outside the touch see true again.
		textEditorFlag=true;
		return ret;
	}
}
