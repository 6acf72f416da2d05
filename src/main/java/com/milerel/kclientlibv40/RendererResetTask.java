package com.milerel.kclientlibv40;

import java.util.List;

/**
 * Same steps as the action in refreshView; nothing once chartView is gone (the control detached).
 */
class RendererResetTask implements Task
{
	final GraphElement element;
	
	RendererResetTask(GraphElement element)
	{
		this.element = element;
	}
	@Override
	public void execute()
	{
		if (element.chartView == null)
			return;
		element.chartView.clear();
		List list = element.chartView.getRendererList();

		// *** clear the renderers, if there are any
		if (list != null)
			list.clear();
	}
}
