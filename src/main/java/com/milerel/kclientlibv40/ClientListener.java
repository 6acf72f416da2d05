package com.milerel.kclientlibv40;

/**
 * Listener of the navigation client bound to a ActionRunner.
 */
class ClientListener implements com.obsatro.navclient.NavAppListener
{
	
	final ActionRunner client;
	
	/**
	 * Tied to one ActionRunner for its whole life, because the field is final.
	 */
	ClientListener(ActionRunner client)
	{
		super();
		this.client = client;
	}
	
}
