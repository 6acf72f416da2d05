package com.milerel.kclientlibv40;

/**
 * UI action that tells the installed GridAdapter its rows have changed.
 */
class AdapterNotifier implements Task 
{
	final ListTableControl owner;
	
	AdapterNotifier (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public void execute()
	{
		//------------------------------------------------------------------------
		// Get a reference to the adapter
		GridAdapter adapter = (GridAdapter)(owner.listView.getAdapter());
		
		//------------------------------------------------------------------------
		// Notify the adapter that the data has changed.
		if (adapter != null)
		{
			// The adapter reads the row count and cells from the owner, so no data has to be
			// passed in.
			adapter.notifyDataSetChanged();
		}
	}
}
