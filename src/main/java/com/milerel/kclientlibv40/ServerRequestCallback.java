package com.milerel.kclientlibv40;

/**
 * Callback handed to the navigation client by ServerRequestAction.
 */
class ServerRequestCallback implements com.obsatro.a.j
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
	
}
