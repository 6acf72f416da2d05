package com.milerel.kclientlibv40;

/**
 * Callback handed to the navigation client by ServerRequestAction.
 */
class ServerRequestCallback implements com.obsatro.navclient.RequestPayload
{

	final ServerRequestAction outer;
	
	/**
	 * Keeps the action that created it, so that action's listener and holder stay reachable.
	 */
	ServerRequestCallback(ServerRequestAction outer)
	{
		super();
		this.outer = outer;
	}
	@Override
	public void onReply(int status, String data)
	{
		outer.callback.value = status;
		outer.listener.deliver(data);
	}
	
}
