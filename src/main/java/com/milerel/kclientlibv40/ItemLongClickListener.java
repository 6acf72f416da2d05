/*
 * Fires event X18 for the adapter's owning list on a long press of a row container, and returns
 * false so the long click is not consumed.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ItemLongClickListener implements android.view.View.OnLongClickListener
{
	final ItemListAdapter adapter;
	
	ItemLongClickListener (ItemListAdapter nu_adapter)
	{
		adapter = nu_adapter;
	}
	
	@Override
	public boolean onLongClick(View v) 
	{
		new ActionRunner(new Handler(), adapter.owner.dialog).runEvent(adapter.owner.dialog.pageId, adapter.owner.objectId, "X18");
		
		return false;
	}
}
