package com.milerel.kclientlibv40;

class GoBackTask implements UiAction
{
	final HtmlViewer owner;
	final StringHolder result;

	
	GoBackTask( HtmlViewer owner, StringHolder result )
	{
		this.owner = owner;
		this.result = result;
	}


	@Override
	public void run( )
	{
		try
		{
			owner.webView.goBack();
		}
		catch( Exception e )
		{
			result.value = Utils.describe( e );
		}
	}
}
