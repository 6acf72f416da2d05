/*
 * Handles long presses on a ReportForm's outer container by running its X18 event while the form
 * is active; it always returns true, so the press is consumed even when inactive.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ControlLongClickListener implements View.OnLongClickListener
	{
	ControlLongClickListener(ReportForm owner)
		{
		this.owner=owner;
		}
	final ReportForm owner;
	@Override
	public boolean onLongClick(View view)
		{
		if(!owner.active)
			return true;

		// execute X18 on this control
		ActionRunner ar=new ActionRunner(new Handler(),owner.dialog);
		ar.runEvent(owner.dialog.pageId,owner.objectId,"X18");
		return true;
		}
	}
