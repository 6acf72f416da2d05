/*
 * Long-click listener for a chart view that runs the element's X18 event on the dialog's current
 * page through an ActionRunner, and returns true to consume the long click.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ElementLongClickHandler implements View.OnLongClickListener
{
	final GraphElement element;
	
	ElementLongClickHandler(GraphElement element)
	{
		this.element = element;
	}
	@Override
	public boolean onLongClick(View v)
	{
		// *** the echo is done through a Handler
		new ActionRunner(new Handler(), element.dialog).runEvent(element.dialog.pageId, element.objectId, "X18");
		return true;
	}
}
