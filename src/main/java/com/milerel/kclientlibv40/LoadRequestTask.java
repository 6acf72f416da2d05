/*
 * Loads an address into the owner's web view with optional extra headers. Mode 2 posts the body
 * itself with Apache HttpClient and shows the response text with the address as base URL, so
 * relative links resolve against it. Other modes call loadUrl, with a header map when headers are
 * given. Failures become a message in the result holder.
 */
package com.milerel.kclientlibv40;

import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

class LoadRequestTask implements Task
{
	final HtmlViewer owner;
	final String url;
	final int mode;
	final HttpEntity body;
	final String headers;
	final StringHolder result;

	
	LoadRequestTask( HtmlViewer owner, int mode, String url, HttpEntity body, String headers, StringHolder result )
	{
		this.owner = owner;
		this.mode = mode;
		this.url = url;
		this.body = body;
		this.headers = headers;
		this.result = result;
	}


	@Override
	public void execute( )
	{
		if( mode == 2 )
		{
	        HttpClient client = new DefaultHttpClient();
	        try
	        {
 			    HttpPost post = null;
				post = new HttpPost( new URI( url ) );
				post.setEntity( body );
			   	// Headers come as CRLF-separated "Name: value" lines, split at the first colon and
			   	// trimmed; e.g. "Accept : text/html" gives Accept and text/html. A line with no
			   	// colon, or one starting with a colon, is skipped.
			   	Tokenizer res = new Tokenizer( headers, "\r\n" );
 			    while( res.hasMoreTokens() )
 			    {
 			    	String header = res.nextToken();
 			    	int ch = header.indexOf( ':' );
 			    	if( ch > 0 )
	 			    {
	 			   		String name = Utils.left( header, ch ).trim();
	 			   		String value = Utils.substringFrom( header, ch + 1 ).trim();
	 			   		post.addHeader( name, value );
	 			    }
 			    }
 			  
	 			HttpResponse response = client.execute( post );
	 			ResponseHandler<String> resHandler = new BasicResponseHandler();
	 			// BasicResponseHandler throws for a status of 300 or more, so such replies end in
	 			// the catch with their message in result.
	 			String html = resHandler.handleResponse( response );
				
	        	owner.webView.loadDataWithBaseURL( url, html, "text/html", "utf-8", null );
	        }
	        catch( Exception e )
	        {
	        	result.value = Utils.exceptionMessage( e );
	        }
	        finally
	        {
	        	// Runs on both success and failure, releasing the client's connections.
	        	client.getConnectionManager().shutdown();
	        }
		}
		else
		{
			if( headers.length() == 0 )
	        	owner.webView.loadUrl( url );
			else
			{
			   	HashMap<String,String> headers2 = new HashMap<String, String>();
			   	Tokenizer res = new Tokenizer( headers, "\r\n" );
			    while( res.hasMoreTokens() )
			    {
			    	String header = res.nextToken();
			    	int ch = header.indexOf( ':' );
			    	if( ch > 0 )
			   		headers2.put( Utils.left( header, ch ).trim(), Utils.substringFrom( header, ch + 1 ).trim() );
			    }
			    
			    try
			    {
	        		owner.webView.loadUrl( url, headers2 );			   	
			    }
			    catch( Exception e )
		        {
		        	result.value = Utils.exceptionMessage( e );
		        }
			}
		}
	}
}
