package com.milerel.kclientlibv40;

/**
 * An action run on the UI thread that passes the path to the navigation
 * client together with a ServerRequestCallback.
 */
class ServerRequestAction implements Task
{
	final ActionRunner outer;
	
	final String path;
	
	final Reply listener;
	
	final IntHolder callback;
	
	ServerRequestAction(ActionRunner outer, String path, Reply listener,
			IntHolder callback)
	{
		super();
		this.outer = outer;
		this.path = path;
		this.listener = listener;
		this.callback = callback;
	}

	@Override
	public void execute()
	{
		// The callback receives this action, so the navigation client's reply can reach the path,
		// listener and holder stored here.
		CDadosCarregados.navigationClient.getRequestSender().sendRequest(path, 1, new ServerRequestCallback(this));
	}

}
