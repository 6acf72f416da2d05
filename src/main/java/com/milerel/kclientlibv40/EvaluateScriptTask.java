/*
 * Runs a script in the owner's web view and, when a result holder is given, delivers its value.
 * From KitKat on, evaluateJavascript hands the value to a StringResultCallback. On older versions
 * the script is wrapped in a call back into the page's K__HtmlViewer__K interface, and the task
 * polls evalCounter for the answer. A thrown exception becomes the error text and also ends
 * evaluateScript's wait.
 */
package com.milerel.kclientlibv40;

import android.annotation.SuppressLint;

import java.util.concurrent.atomic.AtomicBoolean;

class EvaluateScriptTask implements Task
{
	final HtmlViewer owner;
	final StringHolder result;
	final String script;
	final AtomicBoolean done;
	final Object lock;
	final StringHolder error;

	
	EvaluateScriptTask( HtmlViewer owner, StringHolder result, String script, AtomicBoolean done, Object lock, StringHolder error )
	{
		this.owner = owner;
		this.result = result;
		this.script = script;
		this.done = done;
		this.lock = lock;
		this.error = error;
	}


	@SuppressLint("NewApi")
	@Override
	public void execute()
	{
		try
		{
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT )
			{
				if( result == null )
					owner.webView.evaluateJavascript( script, null );
				else
					owner.webView.evaluateJavascript( script, new StringResultCallback( this ) );
			}
			else
			{
	            if( result == null )
	            	owner.webView.loadUrl( "javascript:" + script );
	            else
	            {
	            	// Cleared first so that a count left by an earlier evaluation cannot end the
	            	// wait below at once.
	            	HtmlViewer.evalCounter.set( 0 );
	            	String delimiters = "\"";
	            	if( script.indexOf( '"' ) >= 0 )
	            		delimiters = "'";
	            	owner.webView.loadUrl( "javascript:window.K__HtmlViewer__K.returnString(eval(" + delimiters + script + delimiters + "));" );
	            	// Polls at most ten times at 250 ms, about 2.5 seconds; on timeout, result
	            	// keeps the empty value that evaluateScript set.
	            	for( int t = 0; t < 10 && HtmlViewer.evalCounter.get() == 0; t++ )
	            		Utils.sleep( 250 );
	            	if( HtmlViewer.evalCounter.get() != 0 )
	            		result.value = owner.evalResult;
	            }
			}
		}
		catch( Exception e )
		{
			error.value = Utils.exceptionMessage( e );
			// Only a caller holding a result waits on lock. done is set before notify, so the
			// caller's loop ends even if the notify comes before its wait.
			if( result != null )
			{
				done.set( true );
				synchronized( lock )
				{
					lock.notify();
				}
			}
		}
	}
}
