/*
 * A Task that redraws a ReportForm's background images when executed; setPressedImagePath posts it
 * to the dialog's UI handler.
 */
package com.milerel.kclientlibv40;

class ControlRefreshListener implements Task
	{
	//------------------------------------------------------------------------
	final ReportForm owner;
	ControlRefreshListener(ReportForm owner)
		{this.owner=owner;}

	//------------------------------------------------------------------------
	@Override
	public void execute()
		{owner.refreshBackground();}
	}
