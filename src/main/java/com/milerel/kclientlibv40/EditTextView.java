package com.milerel.kclientlibv40;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

/**
 * Text view of an EditControl. With standardBorder set a one-pixel border is drawn on its edges.
 */
public class EditTextView extends EditText
{
	boolean standardBorder = false;
	Paint borderPaint = null;

	public EditTextView( CMyFormDlg dialog )
	{
		super( dialog );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		if( standardBorder )
		{
			if( borderPaint == null )
			{
				borderPaint = new Paint();
				borderPaint.setStyle( Paint.Style.STROKE );
				borderPaint.setColor( Color.BLACK );
			}
			// The text scrolls under the canvas, so the border follows the scroll offset to stay
			// on the view's edges.
			int left = getScrollX();
			int top = getScrollY();
			canvas.drawRect( left, top, left + getWidth() - 1, top + getHeight() - 1, borderPaint );
		}
	}
}
