package com.milerel.kclientlibv40;

import com.google.zxing.oned.EAN13Writer;

/**
 * Draws an EAN-13 bar code of 95 modules, one module being unit wide, all bars of the same
 * height. The text gives the first 12 digits; a 13th digit is checked, and the check digit is
 * computed otherwise. The modules come from zxing's EAN-13 writer.
 */
public class Type5BarcodeEncoder extends BarcodeDrawer
{
	public Type5BarcodeEncoder()
	{
		type = 5;
	}

	@Override
	void setCode(String newCode)
	{
		try
		{
			drawModules(new EAN13Writer().encode(newCode));
		}
		catch (IllegalArgumentException e)
		{
			// Text that is not 12 or 13 digits (or a wrong check digit) leaves the picture blank,
			// as the 2D symbologies do.
		}
	}

	@Override
	void render()
	{
		setCode(code);
	}
}
