/*
 * Builds a new adapter over host.labels, marks the field empty and selects position optionCount,
 * the blank row, so freshly loaded options start with no choice.
 */
package com.milerel.kclientlibv40;

import garleno.doo.QSystem_demo.R;

class ReloadAdapterTask implements Task
{
	final DropdownOptionsField host;
	
	ReloadAdapterTask(DropdownOptionsField owner)
	{
		host = owner;
	}
	
	@Override
	public void execute()
	{
		host.adapter = new OptionAdapter(host, host.dialog, R.layout.spinner_item, host.labels);
		host.adapter.setDropDownViewResource(R.layout.spinner_item);
		host.nullSelected = true;
		
		if (host.spinner != null)
		{
			host.spinner.setAdapter(host.adapter);
			host.spinner.setSelection(host.optionCount);
		}
	}
}
