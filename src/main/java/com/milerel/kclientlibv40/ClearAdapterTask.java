package com.milerel.kclientlibv40;

/**
 * UI action that empties the grid.
 */
class ClearAdapterTask implements UiAction
{
	final ListTableControl owner;
	
	ClearAdapterTask (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public void perform()
	{
		//----------------------------------------------------------
		// Here we remove the adapter that holds the row list.
		owner.pendingRowCounter.set(0);	
		owner.listView.setAdapter(null);
	}
}
