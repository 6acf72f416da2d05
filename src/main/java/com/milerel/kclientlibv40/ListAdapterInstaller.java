/*
 * As a task, installs a new ItemListAdapter over the owner's items as the list view's adapter.
 */
package com.milerel.kclientlibv40;

class ListAdapterInstaller implements Task 
{
	final ListControl owner;
	
	ListAdapterInstaller (ListControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public void execute()
	{
		ItemListAdapter adapter = new ItemListAdapter(owner);
		owner.listView.setAdapter(adapter);		
	}
}
