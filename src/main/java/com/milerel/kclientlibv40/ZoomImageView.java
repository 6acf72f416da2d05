package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that shows its picture fitted and centred, and lets the user zoom it with two
 * fingers (between minZoom and maxZoom times the fitted size) and move it with one.
 */
public class ZoomImageView extends ImageView
{
	float minZoom = 1.0f;
	float maxZoom = 3.0f;
	float zoom = 1.0f;
	final Matrix imageMatrix = new Matrix();
	final ScaleGestureDetector scaleDetector;
	float lastX;
	float lastY;
	int activePointer = -1;

	public ZoomImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float factor = detector.getScaleFactor();
				float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * factor));
				factor = newZoom / zoom;
				zoom = newZoom;
				imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(imageMatrix);
				return true;
			}
		});
	}

	public void setMinZoom(float value)
	{
		minZoom = value;
	}

	public void setMaxZoom(float value)
	{
		maxZoom = value;
	}

	@Override
	public void setImageURI(Uri uri)
	{
		super.setImageURI(uri);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the picture to fit the view with its aspect kept, centres it, and resets the zoom.
	 */
	void fitImage()
	{
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return;
		imageMatrix.setRectToRect(
				new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, viewWidth, viewHeight),
				Matrix.ScaleToFit.CENTER);
		zoom = 1.0f;
		setImageMatrix(imageMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				activePointer = event.getPointerId(0);
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
			{
				int index = event.findPointerIndex(activePointer);
				if (index >= 0)
				{
					float x = event.getX(index);
					float y = event.getY(index);
					// A one-finger move pans; while two fingers scale, only the scale applies.
					if (!scaleDetector.isInProgress())
					{
						imageMatrix.postTranslate(x - lastX, y - lastY);
						setImageMatrix(imageMatrix);
					}
					lastX = x;
					lastY = y;
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				// When the tracked finger lifts, the pan continues from the remaining one.
				int index = event.getActionIndex();
				if (event.getPointerId(index) == activePointer)
				{
					int newIndex = index == 0 ? 1 : 0;
					activePointer = event.getPointerId(newIndex);
					lastX = event.getX(newIndex);
					lastY = event.getY(newIndex);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				activePointer = -1;
				break;
		}
		super.onTouchEvent(event);
		return true;
	}
}
