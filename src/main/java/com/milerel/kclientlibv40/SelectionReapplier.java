/*
 * As a task, calls selectRow with the row index returned by refreshLoop, passing false for both
 * boolean flags.
 */
package com.milerel.kclientlibv40;

class SelectionReapplier implements Task
{
	final ListTableControl owner;
	
	SelectionReapplier (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public void execute()
	{
		//------------------------------------------------------------------------------------
		// Re-apply the current row selection.
		owner.selectRow(owner.refreshLoop(), false, false);
	}
}
