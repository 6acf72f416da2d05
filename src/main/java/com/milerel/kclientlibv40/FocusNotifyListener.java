/*
 * Runs the X2 event when the dropdown gains focus and X3 when it loses focus, each only if
 * setFormat enabled it, using a new ActionRunner per event.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class FocusNotifyListener implements View.OnFocusChangeListener
{
	final DropdownOptionsField host;
	
	FocusNotifyListener(DropdownOptionsField owner)
	{
		host = owner;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus && host.focusGainEnabled)
			new ActionRunner(new Handler(), host.dialog).runEvent(host.dialog.pageId, host.objectId, "X2");
		
		if (!hasFocus && host.focusLossEnabled)
			new ActionRunner(new Handler(), host.dialog).runEvent(host.dialog.pageId, host.objectId, "X3");
	}
}
