package com.milerel.kclientlibv40;

/**
 * Pairs one chart series with the colours of its bars, one per item. ColorPairRenderer looks the
 * series up by identity and colours bar i with colors[i].
 */
class SeriesColors
{
	com.androidplot.xy.XYSeries series;
	int []colors;

	SeriesColors(com.androidplot.xy.XYSeries series,int []colors)
	{
		this.series=series;
		this.colors=colors;
	}
}
