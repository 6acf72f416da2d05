package com.milerel.kclientlibv40;

class GoForwardTask implements UiAction
{
	final HtmlViewer owner;
	final StringHolder result;

	
	GoForwardTask( HtmlViewer owner, StringHolder result )
	{
		this.owner = owner;
		this.result = result;
	}


	@Override
	public void run( )
	{
		try
		{
			owner.webView.goForward();
		}
		catch( Exception e )
		{
			result.value = Utils.describe( e );
		}
	}
}
