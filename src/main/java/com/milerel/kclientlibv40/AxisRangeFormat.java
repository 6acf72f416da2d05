package com.milerel.kclientlibv40;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

//
// This class is used to format axis labels
//
class AxisRangeFormat extends NumberFormat {
	final ChartRenderer renderer;
	
	AxisRangeFormat(ChartRenderer renderer) {
		super();
		this.renderer = renderer;
	}

	/**
	 * Rounds to the nearest index, so 0.6 and 1.4 both show keyLabels[1].
	 */
	@Override
	public StringBuffer format(double value, StringBuffer buffer, FieldPosition flag) {
		return format(Math.round(value), buffer, flag);
	}
	@Override
	public StringBuffer format(long value, StringBuffer buffer, FieldPosition flag) {
		// Indexes at or above the longest series length get an empty label; with seriesCount 4,
		// index 4 gives "".
		if (value < renderer.widget.seriesCount)
			return new StringBuffer(renderer.widget.keyLabels[(int) value]);
		else
			return new StringBuffer("");
	}
	@Override
	public Number parse(String string, ParsePosition position) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}
}
