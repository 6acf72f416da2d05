package com.milerel.kclientlibv40;

class LoadUrlTask implements UiAction
{
	final HtmlViewer owner;
	final String url;

	
	LoadUrlTask( HtmlViewer owner, String url )
	{
		this.owner = owner;
		this.url = url;
	}


	@Override
	public void run( )
	{
		if( !url.isEmpty() )
			owner.webView.loadUrl( url );
	}
}
