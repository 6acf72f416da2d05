/*
 * Raises the loaded item count by one first, since getItemCount reads it, then notifies an
 * existing item adapter of an insert at the index, or installs a new adapter if none exists.
 */
package com.milerel.kclientlibv40;

class ItemInserter implements Task
{
	final ListControl owner;
	
	final int index;
	
	ItemInserter (ListControl nu_owner, int nu_index)
	{
		owner = nu_owner;
		index = nu_index;
	}

	@Override
	public void execute()
	{

		owner.loadedCount.incrementAndGet();
		ItemListAdapter adapter = (ItemListAdapter)owner.listView.getAdapter();
		if (adapter != null)
		{

			adapter.notifyItemInserted(index);

		}
		else
		{

			adapter = new ItemListAdapter(owner);
			owner.listView.setAdapter(adapter);

		}

	}
}
