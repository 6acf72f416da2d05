package com.milerel.kclientlibv40;

/**
 * UI action that empties the item list.
 */
class ClearListTask implements Task
{
	final ListControl owner;
	
	ClearListTask (ListControl nu_owner)
	{
		owner = nu_owner;
	
	}
	
	@Override
	public void execute()
	{
		//----------------------------------------------------------
		// Here we remove the adapter that holds the row list.
		owner.loadedCount.set(0);	
		owner.listView.setAdapter(null);
	}
}
