/*
 * Handles taps on a ReportForm's outer container: while the form is active, it runs the owner's X1
 * event for the dialog's page and the owner's object.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ControlClickListener implements View.OnClickListener
	{
	final ReportForm owner;
	ControlClickListener(ReportForm owner)
		{
		this.owner=owner;
		}
	@Override
	public void onClick(View view)
		{
		if(!owner.active)
			return;

		// execute X1 on this control
		ActionRunner ar=new ActionRunner(new Handler(),owner.dialog);
		ar.runEvent(owner.dialog.pageId,owner.objectId,"X1");
		}

	}
