package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web view of an HtmlViewer. standardStyle draws a one-pixel border inside its edges; while
 * active is false, touches are swallowed so the page cannot be used.
 */
public class CustomWebView extends WebView
{
	boolean standardStyle = false;
	boolean active = true;
	Paint borderPaint = null;

	public CustomWebView(Context context)
	{
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!active)
			return true;
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (standardStyle)
		{
			if (borderPaint == null)
			{
				borderPaint = new Paint();
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setColor(Color.BLACK);
			}
			// The page scrolls under the canvas, so the border follows the scroll offset to stay
			// on the view's edges.
			int left = getScrollX();
			int top = getScrollY();
			canvas.drawRect(left, top, left + getWidth() - 1, top + getHeight() - 1, borderPaint);
		}
	}
}
