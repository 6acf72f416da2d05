/*
 * Moves the owner's web view back one history entry; an exception's message goes into the result
 * holder.
 */
package com.milerel.kclientlibv40;

class GoBackTask implements Task
{
	final HtmlViewer owner;
	final StringHolder result;

	
	GoBackTask( HtmlViewer owner, StringHolder result )
	{
		this.owner = owner;
		this.result = result;
	}


	@Override
	public void execute()
	{
		try
		{
			owner.webView.goBack();
		}
		catch( Exception e )
		{
			result.value = Utils.exceptionMessage( e );
		}
	}
}
