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

	/** Redraws the pictures of the shown page's draw controls (a control shown or hidden over them). */
	static void refresh()
	{
		CMyFormDlg page = CDadosCarregados.currentForm;
		if (page == null || page.controlList == null)
			return;
		for (int i = 0; i < page.controlList.typeSevenCount; i++)
			if (page.controlList.typeSevenControls[i].view != null)
				page.controlList.typeSevenControls[i].view.invalidate();
	}
}
