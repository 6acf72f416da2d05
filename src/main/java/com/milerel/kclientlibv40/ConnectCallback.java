package com.milerel.kclientlibv40;

/**
 * Callback handed to the navigation client by ConnectAction.
 */
class ConnectCallback implements com.obsatro.navclient.NavAppNotification
{

	final ConnectAction outer;
	
	/**
	 * Keeps the action that created it, so its listener and holder stay reachable.
	 */
	ConnectCallback(ConnectAction outer)
	{
		super();
		this.outer = outer;
	}
	@Override
	public void onNotification(int status, String data)
	{
		outer.callback.value = status;
		outer.listener.deliver(data);
	}
	
}
