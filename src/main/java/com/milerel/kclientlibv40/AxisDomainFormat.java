/*
 * Formats the chart's domain values as item labels: a double is rounded to the nearest index, so
 * 2.6 shows labels[3], and any index from itemCount up gives an empty string. ChartRenderer
 * installs it for chart types 2 and 3, and parsing is not supported.
 */
package com.milerel.kclientlibv40;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

//
// This class is used to format axis labels
//
class AxisDomainFormat extends NumberFormat {
	final ChartRenderer renderer;
	
	AxisDomainFormat(ChartRenderer renderer) {
		super();
		this.renderer = renderer;
	}
	@Override
	public StringBuffer format(double value, StringBuffer buffer, FieldPosition flag) {
		return format(Math.round(value), buffer, flag);
	}
	@Override
	public StringBuffer format(long value, StringBuffer buffer, FieldPosition flag) {
		if (value < renderer.widget.itemCount)
			return new StringBuffer(renderer.widget.labels[(int) value]);
		else
			return new StringBuffer("");
	}
	@Override
	public Number parse(String string, ParsePosition position) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}
}
