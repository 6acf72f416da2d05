package com.milerel.kclientlibv40;

import com.google.zxing.oned.Code39Writer;

/**
 * Draws a Code 39 bar code: the start character, the characters of the text (two for a
 * character outside the 43-character set, full ASCII) and the stop character, each of five bars
 * and four spaces of which three are wide, with a narrow gap between characters. Narrow
 * elements are unit wide and wide ones wideUnit wide. The bars and spaces come from zxing's
 * Code 39 writer.
 */
public class Code39Encoder extends BarcodeDrawer
{
	public Code39Encoder()
	{
		type = 3;
	}

	/**
	 * @return The number of characters drawn for code, the start and stop characters included.
	 */
	static int symbolCount(String code)
	{
		int count = 2;
		for (int i = 0; i < code.length(); i++)
			count += (Code93Encoder.BASIC.indexOf(code.charAt(i)) >= 0) ? 1 : 2;
		return count;
	}

	@Override
	void setCode(String newCode)
	{
		try
		{
			drawNarrowWide(new Code39Writer().encode(newCode));
		}
		catch (IllegalArgumentException e)
		{
			// Text Code 39 cannot hold leaves the picture blank, as the 2D symbologies do.
		}
	}

	@Override
	void render()
	{
		setCode(code);
	}
}
