package com.milerel.kclientlibv40;

/**
 * Sets the title, then re-applies its font from text, offset, gravity and scale.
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
		element.setPosition(element.text, element.offset[element.dialog.orientation], element.gravity, element.scale);
	}
}
