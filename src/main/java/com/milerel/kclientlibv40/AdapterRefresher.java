package com.milerel.kclientlibv40;

/**
 * UI action that redraws the grid rows from the owner's current data without replacing the
 * adapter.
 */
class AdapterRefresher implements Task
{
	final ListTableControl owner;
	
	AdapterRefresher (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public void execute()
	{
		//------------------------------------------------------------------------
		// Get a reference to the adapter currently in use by the list.
		GridAdapter adapter = (GridAdapter)(owner.listView.getAdapter());
		
		//------------------------------------------------------------------------
		// If we have an adapter, tell it to update the display.
		if (adapter != null)
		{
			// The adapter is null after ClearAdapterTask has run, so there is nothing to redraw
			// then.
			adapter.notifyDataSetChanged();
		}
	}
}
