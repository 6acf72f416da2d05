/*
 * Click listener for a chart view that runs the element's X1 event on the dialog's current page
 * through an ActionRunner built on a new Handler.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ElementClickHandler implements View.OnClickListener
{
	final GraphElement element;
	
	ElementClickHandler(GraphElement element)
	{
		this.element = element;
	}
	@Override
	public void onClick(View v)
	{
		// *** the echo is done through a Handler
		new ActionRunner(new Handler(), element.dialog).runEvent(element.dialog.pageId, element.objectId, "X1");
	}
}
