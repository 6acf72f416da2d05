/*
 * As a task, replaces the owner's list adapter with a new GridAdapter built over that same table.
 */
package com.milerel.kclientlibv40;

class AdapterInstaller implements Task 
{
	final ListTableControl owner;
	
	AdapterInstaller (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public void execute()
	{
		GridAdapter adapter = new GridAdapter(owner);
		owner.listView.setAdapter(adapter);		
	}
}
