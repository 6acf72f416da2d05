package com.milerel.kclientlibv40;

/**
 * Clears the busy state of the runner.
 */
class StopAction implements Task
{
	
	final ActionRunner outer;
	
	StopAction(ActionRunner outer)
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
