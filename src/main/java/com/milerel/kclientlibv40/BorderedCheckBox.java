/*
 * A CheckBox that, when drawBorder is set, outlines its full bounds with a stroke-style paint
 * before doing its normal drawing.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.CheckBox;

public class BorderedCheckBox extends CheckBox
{
	Paint borderPaint=new Paint();
	boolean drawBorder=false;
	public BorderedCheckBox(Context context)
	{
		super(context);
		borderPaint.setStyle(Paint.Style.STROKE);
	}
	@Override
    protected void onDraw(Canvas c) 
	{
		if (drawBorder)
		{
			// Drawn first, so the checkbox content paints over the outline.
			c.drawRect(0, 0, getWidth()-1, getHeight()-1, borderPaint);
		}			
        super.onDraw(c);
    }
	
}
