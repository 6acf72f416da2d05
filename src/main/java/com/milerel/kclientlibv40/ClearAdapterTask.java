package com.milerel.kclientlibv40;

/**
 * UI action that empties the grid.
 */
class ClearAdapterTask implements Task
{
	final ListTableControl owner;
	
	ClearAdapterTask (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public void execute()
	{
		//----------------------------------------------------------
		// Here we remove the adapter that holds the row list.
		owner.pendingRowCounter.set(0);	
		owner.listView.setAdapter(null);
	}
}
