/*
 * A UiAction that calls shutdown on its Screen's controller when executed.
 */
package com.milerel.kclientlibv40;

/**
 * Shuts down the screen's controller.
 */
class ShutdownAction implements UiAction
{
	
	final Screen outer;
	
	ShutdownAction(Screen outer)
	{
		super();
		this.outer = outer;
	}

	@Override
	public void execute()
	{
		outer.controller.shutdown();
	}
	
}
