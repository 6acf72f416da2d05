/*
 * Copies the spinner's selected position into the holder only when a spinner exists; otherwise the
 * holder keeps the -1 that getText2 gave it.
 */
package com.milerel.kclientlibv40;

class SafeIndexReader implements Task
{
	final DropdownOptionsField host;
	final IntHolder holder;
	
	SafeIndexReader(DropdownOptionsField owner, IntHolder result)
	{
		host = owner;
		holder = result;
	}
	
	@Override
	public void execute()
	{
		if (host.spinner != null)
		{
			holder.value = host.spinner.getSelectedItemPosition();
		}
	}
}
