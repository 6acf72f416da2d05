package com.milerel.kclientlibv40;

/**
 * UI action that empties the item list.
 */
class ClearItemsTask implements Task
{
	final ListControl owner;
	
	ClearItemsTask (ListControl nu_owner)
	{
		owner = nu_owner;
		
	}
	
	@Override
	public void execute()
	{
		//----------------------------------------------------------
		// Here we remove the adapter that holds the item list.
		owner.loadedCount.set(0);	
		owner.listView.setAdapter(null);
	}
}
