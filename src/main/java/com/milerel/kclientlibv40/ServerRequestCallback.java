package com.milerel.kclientlibv40;

/**
 * Callback handed to the navigation client by ServerRequestAction.
 */
class ServerRequestCallback implements com.obsatro.navclient.RequestPayload
{

	final ServerRequestAction outer;
	
	/**
	 * Keeps the action that created it, so that action's reply and status holder stay reachable.
	 */
	ServerRequestCallback(ServerRequestAction outer)
	{
		super();
		this.outer = outer;
	}
	@Override
	public void onReply(int status, String data)
	{
		outer.status.value = status;
		outer.reply.deliver(data);
	}
	
}
