/*
 * Runs a JavaScript snippet in its own WebView, with the bridge registered as KJavaCallbackK and
 * the two clients reporting into it.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

public class WebViewScriptRunner 
{
	WebView webView=null;
	JSReturn jsBridge=new JSReturn();
	
	public WebViewScriptRunner(Context context) 
	{
		webView=new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ScriptWebViewClient(this));
		webView.setWebChromeClient(new ScriptChromeClient(this));
		webView.addJavascriptInterface(jsBridge, "KJavaCallbackK");
	}

	/**
	 * Polls every 50 ms for at most 1000 passes, about 50 seconds. An m_done of -2 copies
	 * m_errorMsg to errorVal, -1 leaves the task's message there, and both return false; 0 or
	 * above copies m_result and returns true.
	 */
	public boolean executeScript(String script,Handler uiHandler, StringHolder resultVal, StringHolder errorVal)
	{	
		int timeout=0;
		jsBridge.m_done=0;
		jsBridge.m_consoleOutput="";
		Utils.runOnHandler(true, uiHandler,new ScriptLoadTask(this,script, errorVal));
		while (jsBridge.m_done==0)
		{					
			if (++timeout>1000)
			{
				errorVal.value="Timeout waiting for javascript to execute!";
				return false;
			}				
			Utils.sleep(50);
		}
		if (jsBridge.m_done==-2)
			errorVal.value=jsBridge.m_errorMsg;
		if (jsBridge.m_done>=0)
		{
			resultVal.value=jsBridge.m_result;
			return true;
		}	
		return false;
	}

}
