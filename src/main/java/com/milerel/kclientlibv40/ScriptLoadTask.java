/*
 * Loads a page whose onload runs the script as the body of an anonymous function and passes its
 * return value to the KJavaCallbackK bridge; a load failure stores its message in result and sets
 * m_done to -1.
 */
package com.milerel.kclientlibv40;

class ScriptLoadTask implements Task
{
	final WebViewScriptRunner owner;
	final String script;
	final StringHolder result;
	ScriptLoadTask(WebViewScriptRunner owner,String script, StringHolder result)
	{
		this.owner=owner;
		this.script=script;
		this.result=result;
	}
	
	@Override
	public void execute()
	{
		try
		{
			owner.webView.loadData("<html><head><script>function load(){KJavaCallbackK.returnResult((function () {"+script+"})());}</script></head><body onload=\"load()\"></body></html>","text/html",null);
		}
		catch (Exception ex)
		{
			result.value=ex.getMessage();
			owner.jsBridge.m_done=-1;
		}
	}
}
