/*
 * Moves the owner's web view forward one history entry; an exception's message goes into the
 * result holder.
 */
package com.milerel.kclientlibv40;

class GoForwardTask implements Task
{
	final HtmlViewer owner;
	final StringHolder result;

	
	GoForwardTask( HtmlViewer owner, StringHolder result )
	{
		this.owner = owner;
		this.result = result;
	}


	@Override
	public void execute()
	{
		try
		{
			owner.webView.goForward();
		}
		catch( Exception e )
		{
			result.value = Utils.exceptionMessage( e );
		}
	}
}
