/*
 * An AbsoluteLayout for a form control that can draw a border inset by one pixel, force an exact
 * size, and consume every touch once the form is finishing. On a finger lift it calls
 * setSelected(index, false) on its ListControl listener in both the intercept and the touch path,
 * so lifts that land on child views reach it too.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

public class ControlLayout extends AbsoluteLayout
{
	CMyFormDlg form=null;
	boolean drawBorder=false;
	PageControlsLoader control=null;
	/**
	 * Values above zero replace the parent's measure spec with an EXACTLY spec; the default -1
	 * keeps the parent's spec.
	 */
	int fixedWidth=-1;
	int fixedHeight=-1;
	ListControl listener=null;
	int index=-1;
	
	Paint borderPaint=null;
	
	public ControlLayout(CMyFormDlg myFormDlg,PageControlsLoader ctrl,Context context)
	{
		super(context);
		form=myFormDlg;
		control=ctrl;
		setOnClickListener(new EmptyClickListener(this)); // make sure this view is clickable, which it will not necessarily be by default
	}
	public void setBorderColor(int color)
	{
		if (borderPaint==null)
		{
			borderPaint=new Paint();
			borderPaint.setStyle(Paint.Style.STROKE);
		}
		borderPaint.setColor(color);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (form.finishing)
			return true;		
		if (listener!=null &&
			event.getAction()==MotionEvent.ACTION_UP)
			listener.setSelected(index, false);
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (form.finishing)
			return true;
		if (listener!=null &&
			event.getAction()==MotionEvent.ACTION_UP)
			listener.setSelected(index, false);
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (drawBorder)
		{
			// Covers drawBorder being set before setBorderColor, which leaves the paint at its
			// default color.
			if (borderPaint==null)
			{
				borderPaint=new Paint();
				borderPaint.setStyle(Paint.Style.STROKE);
			}
			canvas.drawRect(1, 1, getWidth()-1, getHeight()-1,borderPaint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    if (fixedWidth>0)
	    	widthMeasureSpec=MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
	    if (fixedHeight>0)
	    	heightMeasureSpec=MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
	    
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
	}
	
	
}
