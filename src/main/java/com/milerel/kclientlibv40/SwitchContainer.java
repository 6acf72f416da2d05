package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * Holds the SwitchWidget of a ToggleWidget and is the view placed in the page. With drawBorder
 * set a one-pixel border is drawn around the switch.
 */
public class SwitchContainer extends FrameLayout
{
	Paint borderPaint = new Paint();
	boolean drawBorder = false;

	public SwitchContainer( Context context )
	{
		super( context );
		borderPaint.setStyle( Paint.Style.STROKE );
		// A layout draws nothing of its own unless told to.
		setWillNotDraw( false );
	}

	@Override
	protected void dispatchDraw( Canvas c )
	{
		super.dispatchDraw( c );
		if( drawBorder )
			c.drawRect( 0, 0, getWidth() - 1, getHeight() - 1, borderPaint );
	}
}
