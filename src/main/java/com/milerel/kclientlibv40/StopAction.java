package com.milerel.kclientlibv40;

/**
 * Clears the busy state of the screen.
 */
class StopAction implements Task
{
	
	final Screen outer;
	
	StopAction(Screen outer)
	{
		super();
		this.outer = outer;
	}

	@Override
	public void execute()
	{
		// Sets busy to false without checking it, even when it is already false.
		outer.setBusy(false);
	}
	
}
