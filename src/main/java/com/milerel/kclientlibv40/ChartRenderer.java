/*
 * Rebuilds a GraphElement's chart view from its item arrays each time the task runs. The view is
 * cleared, then chartType picks the content: 1 adds one pie segment per item, 2 and 3 plot all
 * values as a single bar or line series, and 4 to 7 split items into one series per cached key, as
 * bars for 4 and 6 or lines for 5 and 7. The XY branches then set range bounds, steps, grid
 * colours, label width and bar width, and install a formatter that turns domain indexes back into
 * labels. With itemCount zero the view is only cleared and not redrawn.
 */
package com.milerel.kclientlibv40;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

//
// Called to update the chart display
//
class ChartRenderer implements Task {
	/**
	 * Read for its arrays and settings; the multi-series branch also writes its seriesCount and
	 * keyLabels, which AxisRangeFormat later reads.
	 */
	final GraphElement widget;
	
	ChartRenderer(GraphElement widget) {
		this.widget = widget;
	}
	@Override
	public void execute() {
		if (widget.chartView != null) {
			// Clearing first drops the series of the previous run, so each execute rebuilds the
			// chart instead of adding to it.
			widget.chartView.clear();
			if (widget.itemCount != 0) {
				if (widget.chartType == 1) {
					for (int ix = 0; ix < widget.itemCount; ++ix) {
						// values[] holds the numeric text and labels[] the display text. The bar
						// branches and the axis formatters keep the same split.
						com.androidplot.pie.Segment sv = new com.androidplot.pie.Segment(widget.labels[ix], Utils.toDouble(widget.values[ix]));
						// Each segment takes the colour at its own index, so colors[] needs at
						// least itemCount entries.
						com.androidplot.pie.SegmentFormatter seriesFormat = new com.androidplot.pie.SegmentFormatter(widget.colors[ix]);
						widget.chartView.addSeries(sv, seriesFormat);
					}
					((com.androidplot.pie.PieRenderer)widget.chartView.getRenderer(com.androidplot.pie.PieRenderer.class)).setDonutSize( 0, com.androidplot.pie.PieRenderer.DonutMode.PERCENT );
				}
				else if (widget.chartType == 2 || widget.chartType == 3) {
					// The cast assumes the chart view is an XYPlot for every type from 2 to 7.
					com.androidplot.xy.XYPlot barView = (com.androidplot.xy.XYPlot)widget.chartView;
					// Only y values are given, so the domain positions are the item indexes 0 to
					// itemCount-1. AxisDomainFormat maps these indexes back to labels[].
					Number yVals[] = new Number[widget.itemCount];
					for (int ix = 0; ix < widget.itemCount; ++ix)
						yVals[ix] = Utils.toDouble(widget.values[ix]);
					com.androidplot.xy.SimpleXYSeries sCurve = new com.androidplot.xy.SimpleXYSeries(
							Arrays.asList(yVals),
							com.androidplot.xy.SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
							"");
					if (widget.chartType == 2) {
						barView.setUserRangeOrigin(0);
						// The per-item colours reach the factory as a one-element SeriesColors
						// array, with blue as both base colours.
						SeriesColors color = new SeriesColors(sCurve, widget.colors);
						barView.addSeries(
								sCurve, new ColorPairRendererFactory(Color.BLUE, Color.BLUE, new SeriesColors[] { color }));
						}
					else if (widget.chartType == 3) {
						// A line uses colors[0] for both line and points, with no fill; the other
						// item colours are not used.
						barView.addSeries(sCurve, new com.androidplot.xy.LineAndPointFormatter(
								widget.colors[0],
								widget.colors[0],
								null, null));
					}
					barView.getLegendWidget().setVisible(false);
					barView.setTicksPerRangeLabel(1);
					if (widget.unusedScale != 0)
						barView.setRangeStep(com.androidplot.xy.XYStepMode.INCREMENT_BY_VAL, widget.unusedScale);
					if (widget.dataMode != 2)
						barView.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
					// An empty rangeMin or rangeMax leaves that range bound automatic. Otherwise its
					// integer value fixes the bound.
					if (widget.rangeMin.equals(""))
						barView.setRangeLowerBoundary(0, com.androidplot.xy.BoundaryMode.AUTO);
					else
						barView.setRangeLowerBoundary(Utils.toInt(widget.rangeMin), com.androidplot.xy.BoundaryMode.FIXED);
					if (widget.rangeMax.equals(""))
						barView.setRangeUpperBoundary(0, com.androidplot.xy.BoundaryMode.AUTO);
					else
						barView.setRangeUpperBoundary(Utils.toInt(widget.rangeMax), com.androidplot.xy.BoundaryMode.FIXED);
					barView.setRangeLabel(widget.rangeLabel);
					// One tick and one label per whole domain step, so each item index gets its
					// own label.
					barView.setTicksPerDomainLabel(1);
					barView.setDomainStepMode(com.androidplot.xy.XYStepMode.INCREMENT_BY_VAL);
					barView.setDomainStepValue(1);
					barView.setDomainLabel(widget.domainLabel);
					barView.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
					barView.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
					// The left margin fits the widest range label: the largest of maxAbsValue,
					// |rangeMax| and |rangeMin|. For example, 250, |-300| and 40 give 300. Here one
					// character is trimmed from the formatted text; the multi-series branch trims
					// two.
					String padLabel = Utils.formatNumber(
							java.lang.Math.max(
									java.lang.Math.max(widget.maxAbsValue, 
											java.lang.Math.abs(Utils.toDouble(widget.rangeMax))),
									java.lang.Math.abs(Utils.toDouble(widget.rangeMin))),
							12, 1, true);
					padLabel = Utils.left(padLabel, padLabel.length() - 1);
					Paint paint = barView.getGraphWidget().getRangeLabelPaint();
					// Reserving that text's measured width gives the range labels room for the
					// widest value.
					barView.getGraphWidget().setRangeLabelWidth(paint.measureText(padLabel));
					if (widget.chartType == 2) {
						// A page refreshes its charts before its first layout: the view then has
						// no width yet, and the width it is laid out with is used.
						// 80% of the view width minus the four graph margins, divided per item
						// before the float multiply. For example, 1000 px with 100 of margins
						// gives 700; 3 items give 700/3 = 233, and 233 * 0.8 = 186.4.
						int barSize =
								(int)((double)(barView.getWidth() > 0 ? barView.getWidth() : barView.getLayoutParams().width) * 0.8) - 
								(int)(barView.getGraphWidget().getMarginLeft() +
									barView.getGraphWidget().getMarginRight() +
									barView.getGraphWidget().getPaddingLeft() +
									barView.getGraphWidget().getPaddingRight()); 
						// itemCount is non-zero here because of the check above, so the integer
						// division cannot fail.
						float newBarSize = (barSize / widget.itemCount) * 0.8f;
						// The cast relies on the series having been added with
						// ColorPairRendererFactory above.
						ColorPairRenderer cpr = (ColorPairRenderer)barView.getRenderer(ColorPairRenderer.class);
						cpr.setBarWidthStyle(com.androidplot.xy.BarRenderer.BarWidthStyle.FIXED_WIDTH, newBarSize);
						// Left and right padding are 20 plus half a bar, so 186.4 px bars give
						// 113.2 px; top is 10 and bottom 0.
						barView.getGraphWidget().setGridPadding(
								20 + newBarSize / 2, 10,
								20 + newBarSize / 2, 0);
					}
					else if (widget.chartType == 3) {
						int gap = 0;
						// The domain runs from 0 to itemCount - 0.8, so 5 items give 0 to 4.2,
						// leaving 0.2 past the last point at index 4.
						barView.setDomainBoundaries(gap, widget.itemCount - gap - 0.8, com.androidplot.xy.BoundaryMode.FIXED);
					}
					((com.androidplot.xy.XYPlot)widget.chartView).setDomainValueFormat(new AxisDomainFormat(this));
					// The domain formatter set on the line before maps each index to labels[];
					// refreshing the layout applies the label width and padding set above.
					barView.getGraphWidget().refreshLayout();
				}
				else if (widget.chartType == 4 || widget.chartType == 5 || widget.chartType == 6 || widget.chartType == 7) {
					com.androidplot.xy.XYPlot barView = (com.androidplot.xy.XYPlot)widget.chartView;
					// One slot per cached key, filled as the loop reaches each bar series; the
					// same array is handed to every bar series' factory.
					SeriesColors colors[] = new SeriesColors[widget.cachedCount];
					// seriesCount and keyLabels end up holding the longest series.
					// AxisRangeFormat uses those labels for every domain index.
					widget.seriesCount = 0;
					// Two passes per key: count the matching items to size the arrays, then copy
					// values, labels and colours in item order. Keys A, B, A give series A from
					// items 0 and 2 and series B from item 1.
					for (int ik = 0; ik < widget.cachedCount; ++ik) {
						int itemCount = 0;
						for (int ix = 0; ix < widget.itemCount; ++ix) {
							if (widget.cachedKeys[ik].equals(widget.keys[ix])) {
								++itemCount;
								}
						}
						Number yVals[] = new Number[itemCount];
						String labels[] = new String[itemCount];
						int colorArray[] = new int[itemCount];
						itemCount = 0;
						for (int ix = 0; ix < widget.itemCount; ++ix) {
							if (widget.cachedKeys[ik].equals(widget.keys[ix])) {
								yVals[itemCount] = Utils.toDouble(widget.values[ix]);
								labels[itemCount] = widget.labels[ix];
								colorArray[itemCount] = widget.colors[ix];
								++itemCount;
							}
						}
						com.androidplot.xy.SimpleXYSeries sCurve = new com.androidplot.xy.SimpleXYSeries(
								Arrays.asList(yVals),
								com.androidplot.xy.SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
								"");
						// The key becomes the series title, which the legend shown below lists.
						sCurve.setTitle(widget.cachedKeys[ik]);
						if (widget.chartType == 4 || widget.chartType == 6) {
							SeriesColors color = new SeriesColors(sCurve, colorArray);
							colors[ik] = color;
							barView.addSeries(
								sCurve, new ColorPairRendererFactory(
										colorArray[0], colorArray[0],
										colors));
						}
						else if (widget.chartType == 5 || widget.chartType == 7) {
							barView.addSeries(sCurve, new com.androidplot.xy.LineAndPointFormatter(
									colorArray[0],
									colorArray[0],
									null, null));
						}
						// Only a strictly longer series replaces the labels, so on a tie the
						// earlier key keeps them.
						if (itemCount > widget.seriesCount) {
							widget.seriesCount = itemCount;
							widget.keyLabels = labels;
						}
					}
					if (widget.chartType == 4 || widget.chartType == 6) {
						barView.setUserRangeOrigin(0);
					}
					barView.getLegendWidget().setVisible(true);
					if (widget.unusedScale != 0)
						barView.setRangeStep(com.androidplot.xy.XYStepMode.INCREMENT_BY_VAL, widget.unusedScale);
					if (widget.dataMode != 2)
						barView.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
					barView.setTicksPerRangeLabel(1);
					if (widget.rangeMin.equals(""))
						barView.setRangeLowerBoundary(0, com.androidplot.xy.BoundaryMode.AUTO);
					else
						barView.setRangeLowerBoundary(Utils.toInt(widget.rangeMin), com.androidplot.xy.BoundaryMode.FIXED);
					if (widget.rangeMax.equals(""))
						barView.setRangeUpperBoundary(0, com.androidplot.xy.BoundaryMode.AUTO);
					else
						barView.setRangeUpperBoundary(Utils.toInt(widget.rangeMax), com.androidplot.xy.BoundaryMode.FIXED);
					barView.setRangeLabel(widget.rangeLabel);
					barView.setTicksPerDomainLabel(1);
					barView.setDomainStepMode(com.androidplot.xy.XYStepMode.INCREMENT_BY_VAL);
					barView.setDomainStepValue(1);
					barView.setDomainLabel(widget.domainLabel);
					barView.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
					barView.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
					String padLabel = Utils.formatNumber(
							java.lang.Math.max(
									java.lang.Math.max(widget.maxAbsValue,
											java.lang.Math.abs(Utils.toDouble(widget.rangeMax))),
									java.lang.Math.abs(Utils.toDouble(widget.rangeMin))),
							12, 1, true);
					padLabel = Utils.left(padLabel, padLabel.length() - 2);
					Paint paint = barView.getGraphWidget().getRangeLabelPaint();
					barView.getGraphWidget().setRangeLabelWidth(paint.measureText(padLabel));
					if (widget.chartType == 4 || widget.chartType == 6) {
						int barSize =
								(int)((double)(barView.getWidth() > 0 ? barView.getWidth() : barView.getLayoutParams().width) * 0.8) -
									(int)(barView.getGraphWidget().getMarginLeft() +
								    barView.getGraphWidget().getMarginRight() +
								    barView.getGraphWidget().getPaddingLeft() +
								    barView.getGraphWidget().getPaddingRight());
						// Width is divided by the longest series length and scaled by 0.9, so 700
						// px and 4 slots give 175 * 0.9 = 157.5.
						float newBarSize = (barSize / widget.seriesCount) * 0.9f;
						ColorPairRenderer cpr = (ColorPairRenderer)barView.getRenderer(ColorPairRenderer.class);
						cpr.setBarWidthStyle(com.androidplot.xy.BarRenderer.BarWidthStyle.FIXED_WIDTH, newBarSize);
						barView.getGraphWidget().setGridPadding(
								20 + newBarSize / 2, 10,
								20 + newBarSize / 2, 0);
						// Side by side places the bars of different keys next to each other within
						// each domain slot.
						ColorPairRenderer spr = (ColorPairRenderer)barView.getRenderer(ColorPairRenderer.class);
						spr.setBarRenderStyle(com.androidplot.xy.BarRenderer.BarRenderStyle.SIDE_BY_SIDE);
					}
					else if (widget.chartType == 5 || widget.chartType == 7) {
						int gap = 0;
						// Same rule as the single line but using the longest series: 4 points give
						// 0 to 3.2.
						barView.setDomainBoundaries(gap, widget.seriesCount - gap - 0.8, com.androidplot.xy.BoundaryMode.FIXED);
					}
					((com.androidplot.xy.XYPlot)widget.chartView).setDomainValueFormat(new AxisRangeFormat(this));
					// The domain formatter set before this labels every index from keyLabels, the
					// labels of the longest series.
					barView.getGraphWidget().refreshLayout();
				}
				widget.chartView.redraw();
			}
		}
	}
}
