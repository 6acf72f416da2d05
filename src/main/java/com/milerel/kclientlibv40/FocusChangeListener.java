package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

/**
 * Sends the focus events X2 and X3 when the matching options are set.
 */
class FocusChangeListener implements android.view.View.OnFocusChangeListener
{
	final ListTableControl owner;
	
	FocusChangeListener (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	//------------------------------------------------------------------------------------
	// This method is called when the displayed View gains or loses input focus. We check 
	// the control's options X2 and X3 and send the corresponding event when the View
	// gets or loses focus.
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus && owner.optionX2)
		{
			// Handler() binds to the calling thread's looper. Focus callbacks run on the UI
			// thread.
			new ActionRunner(new Handler(), owner.dialog).runEvent(owner.dialog.pageId, owner.objectId, "X2");
		}
		
		// The two options are independent, so either event can be sent without the other.
		if (!hasFocus && owner.optionX3)
		{
			new ActionRunner(new Handler(), owner.dialog).runEvent(owner.dialog.pageId, owner.objectId, "X3");
		}
	}
}
