package com.milerel.kclientlibv40;

/**
 * Sets the title, then re-applies its font from text, offset, gravity and scale (update).
 */
class TitleUpdateTask implements Task
{
	final GraphElement element;
	final String title;
	
	TitleUpdateTask(GraphElement element, String title)
	{
		this.element = element;
		this.title = title;
	}
	@Override
	public void execute()
	{
		element.chartView.setTitle(title);
		element.update();
	}
}
