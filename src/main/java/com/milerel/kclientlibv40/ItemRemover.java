/*
 * Lowers the loaded item count by one, then, if an item adapter is installed, tells it the item at
 * the stored index was removed.
 */
package com.milerel.kclientlibv40;

class ItemRemover implements Task
{
	final ListControl owner;
	
	final int index;
	
	ItemRemover (ListControl nu_owner, int nu_index)
	{
		owner = nu_owner;
		index = nu_index;
	}
	
	@Override
	public void execute()
	{
		owner.loadedCount.decrementAndGet();

		ItemListAdapter adapter = (ItemListAdapter)owner.listView.getAdapter();
		if (adapter != null)
		{

			adapter.notifyItemRemoved(index);

		}

	}
	
}
