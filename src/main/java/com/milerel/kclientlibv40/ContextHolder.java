package com.milerel.kclientlibv40;

import android.content.Context;

/**
 * Pairs an HtmlViewer with the Context it was created with.
 */
class ContextHolder
	{
	final HtmlViewer owner;
	private Context context;
	
	ContextHolder(HtmlViewer viewer, Context context)
		{ owner = viewer; this.context = context; }
	}
