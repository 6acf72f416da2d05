/*
 * Copies the spinner's selected position into the shared holder; callers check first that
 * host.spinner is not null.
 */
package com.milerel.kclientlibv40;

class IndexReader implements Task
{
	final DropdownOptionsField host;
	final IntHolder holder;
	
	IndexReader(DropdownOptionsField owner, IntHolder result)
	{
		host = owner;
		holder = result;
	}
	
	@Override
	public void execute()
	{
		holder.value = host.spinner.getSelectedItemPosition();
	}
}
