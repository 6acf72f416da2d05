package com.milerel.kclientlibv40;

/**
 * Listener of the navigation client bound to a ServerRequest.
 */
class ClientListener implements com.obsatro.a.f
{
	
	final ServerRequest client;
	
	/**
	 * Tied to one ServerRequest for its whole life, because the field is final.
	 */
	ClientListener(ServerRequest client)
	{
		super();
		this.client = client;
	}
	
}
