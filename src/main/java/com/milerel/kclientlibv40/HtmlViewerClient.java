/*
 * Reports the web view's page events back to its HtmlViewer. Each page callback stores the address
 * in the viewer's url. When setFormat enabled that event, it also runs the dialog's event for this
 * object: X21 on start, X22 on error, X23 on finish. On an error, the stored address is the
 * failing one.
 */
package com.milerel.kclientlibv40;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HtmlViewerClient extends WebViewClient
{

	final HtmlViewer htmlViewer;
	
	
	HtmlViewerClient( HtmlViewer htmlViewer )
	{
		this.htmlViewer = htmlViewer;
	}

	
	@Override
	public void onPageStarted( WebView view, String url, Bitmap favIcon )
	{
		htmlViewer.url = url;
		if( htmlViewer.notifyPageStart )
		{
			ActionRunner runner = new ActionRunner( new Handler(), htmlViewer.dialog );
			runner.runEvent( htmlViewer.dialog.pageId, htmlViewer.objectId, "X21" );
		}
	}
	
	
	@Override
	public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
	{
		htmlViewer.url = failingUrl;		
		if( htmlViewer.notifyPageError )
		{
			ActionRunner runner = new ActionRunner( new Handler(), htmlViewer.dialog );
			runner.runEvent( htmlViewer.dialog.pageId, htmlViewer.objectId, "X22" );
		}
	}	
	

	@Override
	public void onPageFinished( WebView view, String url )
	{
		htmlViewer.url = url;		
		if( htmlViewer.notifyPageFinish )
		{
			ActionRunner runner = new ActionRunner( new Handler(), htmlViewer.dialog );
			runner.runEvent( htmlViewer.dialog.pageId, htmlViewer.objectId, "X23" );
		}
	}

	
	@Override
	public void onReceivedSslError( WebView view, SslErrorHandler handler, SslError error )
	{
		// SSL errors are passed over only when acceptSsl is set; otherwise the default
		// WebViewClient handling cancels the load.
		if( htmlViewer.acceptSsl )
			handler.proceed();
		else
			super.onReceivedSslError( view, handler, error );
	}
}
