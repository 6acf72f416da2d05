package com.milerel.kclientlibv40;

/**
 * Carries the colour pairs so every renderer it creates can choose colours per series.
 */
class ColorPairRendererFactory extends com.a.e.b_2
{
	SeriesColors []colorPairs=null;
	
	public ColorPairRendererFactory(int lineColor, int setColor, SeriesColors []cPairs)
	{
		super(lineColor, setColor);		
		colorPairs=cPairs;	
	}
	
	@Override
	public Class a()
	{
		return ColorPairRenderer.class;
	}

	@Override
	public com.a.c.o a(com.a.e.ae plot)
	{
		// Each renderer gets the same colorPairs array.
		return new ColorPairRenderer(plot,colorPairs);
	}

}
