/*
 * Task that copies a pie chart's title into a shared holder; for other chart types the holder
 * keeps its value.
 */
package com.milerel.kclientlibv40;

class TitleReadTask implements Task
{
	final GraphElement element;
	final StringHolder holder;
	
	TitleReadTask(GraphElement element, StringHolder holder)
	{
		this.element = element;
		this.holder = holder;
	}
	@Override
	public void execute()
	{
		if (element.chartType == 1)
			holder.value = element.chartView.getTitle();
	}
}
