package com.milerel.kclientlibv40;

import com.google.zxing.oned.Code93Writer;

/**
 * Draws a Code 93 bar code: the start symbol, the symbols of the text (two for a character
 * outside the 47-symbol set, full ASCII), the two check symbols, the stop symbol and the
 * termination bar, 9 modules each, one module being unit wide. The modules come from zxing's
 * Code 93 writer.
 */
public class Code93Encoder extends BarcodeDrawer
{
	/** The characters Code 93 draws with one symbol. */
	static final String BASIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

	public Code93Encoder()
	{
		type = 6;
	}

	/**
	 * @return The number of 9-module symbols of code: start, text, two check symbols and stop.
	 */
	static int symbolCount(String code)
	{
		int count = 4;
		for (int i = 0; i < code.length(); i++)
			count += (BASIC.indexOf(code.charAt(i)) >= 0) ? 1 : 2;
		return count;
	}

	@Override
	void setCode(String newCode)
	{
		try
		{
			drawModules(new Code93Writer().encode(newCode));
		}
		catch (IllegalArgumentException e)
		{
			// Text Code 93 cannot hold leaves the picture blank, as the 2D symbologies do.
		}
	}

	@Override
	void render()
	{
		setCode(code);
	}
}
