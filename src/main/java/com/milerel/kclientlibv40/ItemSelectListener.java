/*
 * Handles spinner selection changes. It updates nullSelected and pushes the stored value to linked
 * variables through refreshLinks. It then fires X6 when enabled, unless pendingChanges shows that
 * code made the change; in that case it consumes one count.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemSelectedListener
{
	final DropdownOptionsField host;
	
	ItemSelectListener(DropdownOptionsField owner)
	{
		host = owner;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id)
	{
		// Position optionCount is the blank row, so nullSelected is cleared only for a real
		// option.
		if (position < host.optionCount)
			host.nullSelected = false;
		
		host.refreshLinks(true);
		
		if (host.selectEnabled)
		{
			if (host.pendingChanges.get() <= 0)
				new ActionRunner(new Handler(), host.dialog).runEvent(host.dialog.pageId, host.objectId, "X6");
			else
				host.pendingChanges.decrementAndGet();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView adapter)
	{
		host.nullSelected = true;
		
		host.refreshLinks(true);
		
		if (host.selectEnabled)
		{
			if (host.pendingChanges.get() <= 0)
				new ActionRunner(new Handler(), host.dialog).runEvent(host.dialog.pageId, host.objectId, "X6");
			else
				host.pendingChanges.decrementAndGet();
		}
	}
}
