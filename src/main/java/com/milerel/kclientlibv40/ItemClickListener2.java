/*
 * Fires event X1 through a new ActionRunner for the adapter's owning list whenever a row container
 * carrying this listener is clicked.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ItemClickListener2 implements android.view.View.OnClickListener
{
	final ItemListAdapter adapter;
	
	ItemClickListener2 (ItemListAdapter nu_adapter)
	{
		adapter = nu_adapter;
	}
	
	@Override
	public void onClick(View v) 
	{
		new ActionRunner(new Handler(), adapter.owner.dialog).runEvent(adapter.owner.dialog.pageId, adapter.owner.objectId, "X1");
	}

}
