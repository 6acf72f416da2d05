package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List of a ChoiceFieldControl. With standardStyle set a one-pixel border is drawn on its edges.
 * Touches are swallowed while the form is finishing.
 */
public class ChoiceListView extends ListView
{
	final ChoiceFieldControl owner;
	boolean standardStyle = false;
	Paint borderPaint = null;

	public ChoiceListView( ChoiceFieldControl owner, Context context )
	{
		super( context );
		this.owner = owner;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if( owner.dialog.finishing )
			return true;
		return super.onTouchEvent( event );
	}

	@Override
	protected void dispatchDraw( Canvas canvas )
	{
		super.dispatchDraw( canvas );
		if( standardStyle )
		{
			if( borderPaint == null )
			{
				borderPaint = new Paint();
				borderPaint.setStyle( Paint.Style.STROKE );
				borderPaint.setColor( Color.BLACK );
			}
			canvas.drawRect( 0, 0, getWidth() - 1, getHeight() - 1, borderPaint );
		}
	}
}
