package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ToggleButton;

/**
 * Toggle button style of a ToggleWidget. With drawBorder set a one-pixel border is drawn before
 * the button paints over it.
 */
public class ToggleButtonWidget extends ToggleButton
{
	Paint borderPaint = new Paint();
	boolean drawBorder = false;

	public ToggleButtonWidget( Context context )
	{
		super( context );
		borderPaint.setStyle( Paint.Style.STROKE );
	}

	@Override
	protected void onDraw( Canvas c )
	{
		if( drawBorder )
			c.drawRect( 0, 0, getWidth() - 1, getHeight() - 1, borderPaint );
		super.onDraw( c );
	}
}
