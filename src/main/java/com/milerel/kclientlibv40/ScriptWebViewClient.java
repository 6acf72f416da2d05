/*
 * Turns load outcomes into jsBridge state: a load error, or a page that finishes while m_done is
 * still 0, sets m_done to -2 with m_errorMsg holding the description and any console output.
 */
package com.milerel.kclientlibv40;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ScriptWebViewClient extends WebViewClient 
{
	final WebViewScriptRunner executor;
	ScriptWebViewClient(WebViewScriptRunner executor)
	{
		this.executor=executor;
	}
	
   @Override
   public void onReceivedError(WebView view, int errorCode,
		   String description, String failingUrl) {
	   executor.jsBridge.m_errorMsg=description;
	   if (executor.jsBridge.m_consoleOutput.length() > 0)
			   executor.jsBridge.m_errorMsg+="\r\n"+executor.jsBridge.m_consoleOutput;
	   executor.jsBridge.m_done=-2;
   }
   
   @Override
  public void onPageFinished(WebView view, String url) 
  {
	  // Only acts if nothing has set m_done yet, so an earlier outcome is kept.
	  if (executor.jsBridge.m_done==0)
	  {
		  executor.jsBridge.m_errorMsg="Execution finished without any result!\r\n"+executor.jsBridge.m_consoleOutput;
		  executor.jsBridge.m_done=-2;
	  }
  }
		   
	
}
