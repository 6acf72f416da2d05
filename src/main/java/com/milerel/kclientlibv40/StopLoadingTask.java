/*
 * Stops the owner's web view loading its page; an exception's message goes into the result holder.
 */
package com.milerel.kclientlibv40;

class StopLoadingTask implements Task
{
	final HtmlViewer owner;
	final StringHolder result;

	
	StopLoadingTask( HtmlViewer owner, StringHolder result )
	{
		this.owner = owner;
		this.result = result;
	}


	@Override
	public void execute()
	{
		try
		{
			owner.webView.stopLoading();
		}
		catch( Exception e )
		{
			result.value = Utils.exceptionMessage( e );
		}
	}
}
