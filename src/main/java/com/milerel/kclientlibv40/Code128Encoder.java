package com.milerel.kclientlibv40;

import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.Code128Writer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a Code 128 bar code in code set B: a start symbol, one symbol per character, the check
 * symbol and the stop pattern, 11 modules each (13 for the stop), one module being unit wide.
 * The modules come from zxing's Code 128 writer.
 */
public class Code128Encoder extends BarcodeDrawer
{
	public Code128Encoder()
	{
		type = 4;
	}

	/**
	 * Modules of text (U+00F1 standing for FNC1), or null when text cannot be put in code set B.
	 */
	boolean[] modules(String text)
	{
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.FORCE_CODE_SET, "B");
		try
		{
			return new Code128Writer().encode(text, hints);
		}
		catch (IllegalArgumentException e)
		{
			// Characters outside code set B leave the picture blank, as the 2D symbologies do.
			return null;
		}
	}

	/** Draws the symbols of newCode from leftMargin on. */
	@Override
	void setCode(String newCode)
	{
		boolean[] m = modules(newCode);
		if (m != null)
			drawModules(m);
	}

	@Override
	void render()
	{
		setCode(code);
	}
}
