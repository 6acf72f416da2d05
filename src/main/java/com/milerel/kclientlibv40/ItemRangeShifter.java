/*
 * Adds delta to the loaded count and, if an adapter is installed, announces the inserted range
 * from the old count: with 5 loaded and delta 3, rows 5 to 7.
 */
package com.milerel.kclientlibv40;

class ItemRangeShifter implements Task
{
	final ListControl owner;
	final int delta;
	
	ItemRangeShifter (ListControl nu_owner, int nu_delta)
	{
		owner = nu_owner;
		delta = nu_delta;
	}
	
	@Override
	public void execute()
	{
		int deltaIndex = owner.loadedCount.getAndAdd(delta);
		ItemListAdapter adapter = (ItemListAdapter)owner.listView.getAdapter();
		if (adapter!= null)
		{
			adapter.notifyItemRangeInserted(deltaIndex, delta);
			deltaIndex--;
			adapter.notifyItemRangeInserted(deltaIndex, 0);
		}
	}
}
