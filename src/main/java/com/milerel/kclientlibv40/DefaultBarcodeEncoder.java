package com.milerel.kclientlibv40;

/**
 * Draws a Code 128 bar code (code set B) whose text may hold FNC1: each fnc1 character in the
 * text is drawn as the FNC1 symbol, and a GS1-128 code (gs1 true) starts with one. The width
 * counts one symbol for each of them.
 */
public class DefaultBarcodeEncoder extends Code128Encoder
{
	boolean gs1;
	char fnc1;

	/**
	 * Like BarcodeDrawer.configure, with the Code 128 options in place of the digit count and the
	 * wide bar ratio.
	 *
	 * @param gs1  True to start the code with FNC1 (GS1-128)
	 * @param fnc1 The character of the text that stands for FNC1
	 */
	void configure(String code, double unitWidth, double barHeight, ControlView config, BarPaint barPaint, int extra, int quiet, int minSpace, int minWidth, int minHeight, boolean gs1, char fnc1)
	{
		this.gs1 = gs1;
		this.fnc1 = fnc1;
		super.configure(code, unitWidth, barHeight, config, barPaint, extra, quiet, minSpace, minWidth, minHeight, code.length() + (gs1 ? 1 : 0), 1.0);
	}

	@Override
	void setCode(String newCode)
	{
		// zxing's writer takes FNC1 as the character U+00F1.
		boolean[] m = modules((gs1 ? "\u00f1" : "") + newCode.replace(fnc1, '\u00f1'));
		if (m != null)
			drawModules(m);
	}
}
