/*
 * Collects the page's console messages into jsBridge.m_consoleOutput, separated by CRLF, and
 * returns true to mark each message handled.
 */
package com.milerel.kclientlibv40;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class ScriptChromeClient extends WebChromeClient 
{
	final WebViewScriptRunner executor;
	ScriptChromeClient(WebViewScriptRunner executor)
	{
		this.executor=executor;
	}
	
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    	   // The separator is added only between messages, never before the first.
    	   if (executor.jsBridge.m_consoleOutput.length() > 0)
    		   executor.jsBridge.m_consoleOutput+="\r\n";
    	   executor.jsBridge.m_consoleOutput+=consoleMessage.message();
	    return true;
    }  
}
