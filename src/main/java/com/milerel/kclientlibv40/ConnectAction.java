package com.milerel.kclientlibv40;

/**
 * An action run on the UI thread that registers a ConnectCallback with the
 * navigation client.
 */
class ConnectAction implements Task
{
	
	final ActionRunner outer;
	
	final Reply listener;
	
	final IntHolder callback;
	
	ConnectAction(ActionRunner outer, Reply listener, IntHolder callback)
	{
		super();
		this.outer = outer;
		this.listener = listener;
		this.callback = callback;
	}

	@Override
	public void execute()
	{
		// A new callback is created on each run, and each is bound to this action's listener and
		// holder.
		CDadosCarregados.navigationClient.getCommands().setListener(new ConnectCallback(this));
	}
	
}
