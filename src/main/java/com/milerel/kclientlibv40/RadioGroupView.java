package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.TableLayout;

/**
 * View of a RadioGroupQuestion: a table whose rows hold the option buttons. buttons keeps the
 * buttons so that a control attached to this view again finds them. With standardStyle set a
 * one-pixel border is drawn on its edges.
 */
public class RadioGroupView extends TableLayout
{
	StyledRadioButton[] buttons = null;
	boolean standardStyle = false;
	Paint borderPaint = null;
	final CMyFormDlg form;

	public RadioGroupView( CMyFormDlg dialog, Context context )
	{
		super( context );
		form = dialog;
		// A layout draws nothing of its own unless told to.
		setWillNotDraw( false );
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent event )
	{
		// While the form is finishing, the buttons get no touches.
		if( form.finishing )
			return true;
		return super.onInterceptTouchEvent( event );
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
