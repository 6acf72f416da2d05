package com.milerel.kclientlibv40;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Pairs an HtmlViewer with the Context it was created with. It is the page's JavaScript bridge
 * (window.K__HtmlViewer__K): the page script hands back the document's HTML through showHTML and
 * a script result through returnString, which wake HtmlViewer.getHtml and EvaluateScriptTask.
 */
class ContextHolder
	{
	final HtmlViewer owner;
	private Context context;
	
	ContextHolder(HtmlViewer viewer, Context context)
		{ owner = viewer; this.context = context; }

	@JavascriptInterface
	public void showHTML(String html)
		{
		owner.htmlContent = html;
		HtmlViewer.loadCounter.incrementAndGet();
		}

	@JavascriptInterface
	public void returnString(String value)
		{
		owner.evalResult = value;
		HtmlViewer.evalCounter.incrementAndGet();
		}
	}
