/*
 * A bar formatter that makes androidplot build a ColorPairRenderer for its series, handing that
 * renderer the SeriesColors table it was given (null for the fallback formatters).
 */
package com.milerel.kclientlibv40;

class ColorPairRendererFactory extends com.androidplot.xy.BarFormatter
{
	SeriesColors []colorPairs=null;
	
	public ColorPairRendererFactory(int lineColor, int setColor, SeriesColors []cPairs)
	{
		super(lineColor, setColor);		
		colorPairs=cPairs;	
	}
	
	@Override
	public Class<? extends com.androidplot.ui.SeriesRenderer> getRendererClass()
	{
		return ColorPairRenderer.class;
	}

	@Override
	public com.androidplot.ui.SeriesRenderer getRendererInstance(com.androidplot.xy.XYPlot plot)
	{
		return new ColorPairRenderer(plot,colorPairs);
	}

}
