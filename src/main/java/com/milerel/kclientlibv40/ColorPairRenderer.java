/*
 * An androidplot bar renderer that picks each series' formatter from a SeriesColors table, falling
 * back to a fixed color when no entry matches or the lookup throws.
 */
package com.milerel.kclientlibv40;

class ColorPairRenderer extends com.androidplot.xy.BarRenderer<ColorPairRendererFactory>
{
	SeriesColors []colorPairs=null;
	
	public ColorPairRenderer(com.androidplot.xy.XYPlot plot,SeriesColors []cPairs) 
	{
		super(plot);
		colorPairs=cPairs;	
	}

	@Override
	public ColorPairRendererFactory getFormatter(int seriesIndex,com.androidplot.xy.XYSeries series)
	{
		return findColorPair(seriesIndex,series);
	}
	
	public ColorPairRendererFactory findColorPair(int seriesIndex,com.androidplot.xy.XYSeries series)
	{
		try
		{
			for (int i=0;i<colorPairs.length;i++)
			{
				// Matches by object identity; colors[seriesIndex] serves as both line and fill
				// color, and the whole table is passed on to the new formatter.
				if (colorPairs[i].series==series)
					return new ColorPairRendererFactory(colorPairs[i].colors[seriesIndex],colorPairs[i].colors[seriesIndex],colorPairs);
			}
			return new ColorPairRendererFactory(0xFF0000FF,0xFF0000FF,null);
		}
		catch (Exception ex)
		{
			return new ColorPairRendererFactory(0xFF0000FF,0xFF0000FF,null);
		}
	}

}
