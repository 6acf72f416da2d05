/*
 * Installs an adapter backed by a single empty string, used when there are no options; the row
 * count still comes from optionCount and nullSelected.
 */
package com.milerel.kclientlibv40;

class LoadAdapterTask implements Task
{
	final DropdownOptionsField host;
	
	LoadAdapterTask(DropdownOptionsField owner)
	{
		host = owner;
	}
	
	@Override
	public void execute()
	{
		String[] values = new String[]{""};
		host.adapter = new OptionAdapter(host, host.dialog, android.R.layout.simple_spinner_item, values);
		host.adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		
		if (host.spinner != null)
		{
			host.spinner.setAdapter(host.adapter);
		}
	}
}
