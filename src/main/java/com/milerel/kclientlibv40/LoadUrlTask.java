/*
 * Loads a non-empty address into the owner's web view; an empty address does nothing.
 */
package com.milerel.kclientlibv40;

class LoadUrlTask implements Task
{
	final HtmlViewer owner;
	final String url;

	
	LoadUrlTask( HtmlViewer owner, String url )
	{
		this.owner = owner;
		this.url = url;
	}


	@Override
	public void execute()
	{
		if( !url.isEmpty() )
			owner.webView.loadUrl( url );
	}
}
