package com.milerel.kclientlibv40;

/**
 * An action run on the UI thread that passes the path to the navigation
 * client together with a ServerRequestCallback.
 */
class ServerRequestAction implements Task
{
	final ActionRunner outer;
	
	final String path;
	
	final Reply reply;
	
	final IntHolder status;
	
	ServerRequestAction(ActionRunner outer, String path, Reply reply,
			IntHolder status)
	{
		super();
		this.outer = outer;
		this.path = path;
		this.reply = reply;
		this.status = status;
	}

	@Override
	public void execute()
	{
		// The callback receives this action, so the navigation client's reply can reach the path,
		// reply and status holder stored here.
		CDadosCarregados.navigationClient.getRequestSender().sendRequest(path, 1, new ServerRequestCallback(this));
	}

}
