package com.milerel.kclientlibv40;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A picture being drawn: its bitmap and a canvas that draws on it. A barcode encoder called
 * without a draw control leaves the bitmap it creates here; a draw control (ControlView.image)
 * keeps the bitmap it shows.
 */
class BarPaint
{
	Bitmap bitmap;
	Canvas canvas;

	BarPaint(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		this.canvas = bitmap != null ? new Canvas(bitmap) : null;
	}
}
