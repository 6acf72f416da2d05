/*
 * Reloads the owner's web view's current page; an exception's message goes into the result holder.
 */
package com.milerel.kclientlibv40;

class ReloadTask2 implements Task
{
	final HtmlViewer owner;
	final StringHolder result;

	
	ReloadTask2( HtmlViewer owner, StringHolder result )
	{
		this.owner = owner;
		this.result = result;
	}


	@Override
	public void execute()
	{
		try
		{
			owner.webView.reload();
		}
		catch( Exception e )
		{
			result.value = Utils.exceptionMessage( e );
		}
	}
}
