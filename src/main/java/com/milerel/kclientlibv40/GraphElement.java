/*
 * Shows query results as a chart. readRecord takes the chart type, data source, axis labels and
 * text size from a form record. attachView creates an androidplot PieChart (type 1) or XYPlot
 * (types 2 to 7) and applies style and layout. loadData builds and runs SQL and fills the parallel
 * arrays values, labels, colors and, for types 4 to 7, keys. Drawing is posted to the dialog's UI
 * handler: refreshLoop clears the plot, and refreshView clears it and runs ChartRenderer over the
 * arrays. Design bounds are kept per orientation in views, and styling setters only store their
 * value while chartView is null.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Chart control whose data comes from a query. chartType 1 uses a PieChart view and types 2 to
 * 7 use com.androidplot.xy.XYPlot, so code that handles any type other than 1 casts the view to com.androidplot.xy.XYPlot.
 */
public class GraphElement extends ControlBase 
{
	/**
	 * Null before attachView and after detachView; most methods skip their view work while it is
	 * null and only keep the value in a field.
	 */
	com.androidplot.Plot chartView = null;
	/**
	 * Tick-label and legend text size in design units; update converts it with
	 * dialog.scaleToDisplay.
	 */
	int scale = 0;
	/**
	 * Border color for the standard style; attachView sets it to black before any setter reads it.
	 */
	int borderColor;
	int padding;
	String seriesColor = "";
	/**
	 * 2 builds a query from table and columns, 3 runs the SQL template; any other value makes
	 * loadData load nothing and return "".
	 */
	int queryMode = 0;
	String databaseId = "";
	String schemaName = "";
	int chartType;
	/**
	 * One value column, or for types 6 and 7 a separator-delimited list with one column per
	 * series.
	 */
	String valueColumns = "";
	String domainColumn = "";
	String colorColumn = "";
	/**
	 * Grouping column for types 4 and 5; a separator-delimited list of series names for types 6
	 * and 7 and for query mode 3.
	 */
	String categoryColumn = "";
	String queryVersion = "";
	String whereClause = "";
	String orderClause = "";
	String tableSource = "";
	String sqlTemplate = "";
	/**
	 * Number of entries in values, labels and colors after the last load; for types 6 and 7 it is
	 * rows times series.
	 */
	int itemCount = 0;
	/**
	 * Raw column text of each item, parsed as numbers only for maxAbsValue.
	 */
	String[] values = null;
	String[] labels = null;
	int[] colors = null;
	/**
	 * Category or series name of each item, filled only for types 4 to 7.
	 */
	String[] keys = null;
	int seriesCount = 0;
	String[] keyLabels = null;
	/**
	 * Distinct keys met so far by resolveColor, with cachedCount as their number; loadData also
	 * uses cachedCount to count series before the read loop.
	 */
	String[] cachedKeys = null;
	int cachedCount = 0;
	String domainLabel = "";
	String rangeLabel = "";
	String rangeMin = "";
	String rangeMax = "";
	double unusedScale = 0;
	int dataMode = 2;
	/**
	 * Largest absolute numeric value among values, recomputed on every load; it starts at 0, so an
	 * all-negative or empty load still gives a value of at least 0.
	 */
	double maxAbsValue = 0;

	public GraphElement()
	{
		rowIndex = 12;
		mode = 0;
		// One bounds set per orientation; every design getter and setter indexes it with
		// dialog.orientation.
		views = new LayoutBounds[2];
		views[0] = new LayoutBounds();
		views[1] = new LayoutBounds();
		caption = "";
	}
	// Columns of the MFPGD row that only the chart reads
	static final int COL_ADS = 69;		// PGDADS  category column (types 4, 5) or series names (types 6, 7)
	static final int COL_LCR = 77;		// PGDLCR  colour of every item, overriding the colour column
	static final int COL_STC = 78;		// PGDSTC  colour column, or series colours (types 6, 7)
	static final int COL_SFS = 96;		// PGDSFS  size of the tick and legend text

	/**
	 * Reads the chart type, the data source (query mode 2: the table with its domain, value,
	 * colour and category columns, filtered and sorted; mode 3: the SQL text on the database
	 * given by schema prefix and table), the axis labels and the fixed range bounds.
	 */
	@Override
	void readRecord(DbCursor record)
	{
		// chartType chooses the view class in attachView and the shape of the query in loadData.
		chartType = Utils.toInt(record.getString(COL_STP));
		queryMode = Utils.toInt(record.getString(COL_TPC));
		tableSource = record.getString(COL_CTB);
		databaseId = record.getString(COL_CTB);
		schemaName = record.getString(COL_DBP);
		sqlTemplate = record.getString(COL_SLT);
		whereClause = record.getString(COL_FLT);
		orderClause = record.getString(COL_ORB);
		queryVersion = record.getString(COL_DET);
		domainColumn = record.getString(COL_CCL);
		valueColumns = record.getString(COL_LEP);
		categoryColumn = record.getString(COL_ADS);
		colorColumn = record.getString(COL_STC);
		seriesColor = record.getString(COL_LCR);
		domainLabel = record.getString(COL_TX1);
		rangeLabel = record.getString(COL_TX0);
		// An empty bound leaves that end of the range automatic.
		rangeMin = record.getString(COL_MNV);
		rangeMax = record.getString(COL_MXV);
		scale = Utils.toInt(record.getString(COL_SFS));
	}

	/**
	 * With view null it creates the chart view and adds it to layout at index; with an existing
	 * view it adopts that view and only moves and resizes it to the current orientation's bounds.
	 * It always returns true.
	 */
	@Override
	public boolean attachView(AbsoluteLayout layout, int index, Context context, View view)
	{
		// *** based on the chart type, we create the matching chart view
		if (view == null)
		{
			if (chartType == 1)
			{
				chartView = new com.androidplot.pie.PieChart(context, "");
			}
			else if (chartType == 2 || chartType == 3
					|| chartType == 4 || chartType == 5
					|| chartType == 6 || chartType == 7)
			{
				// update, called further down, recomputes the legend height from the scaled text
				// size, so these heights only hold until then.
				chartView = new com.androidplot.xy.XYPlot(context, "");
				// *** the types 4 to 7 size the legend widget from its text size
				if (chartType == 4 || chartType == 6 || chartType == 7 || chartType == 5)
				{
					((com.androidplot.xy.XYPlot)chartView).getLegendWidget().setHeight(((com.androidplot.xy.XYPlot)chartView).getLegendWidget().getTextPaint().getTextSize() * 1.2f);
				}
				else
					((com.androidplot.xy.XYPlot)chartView).getLegendWidget().setHeight(0.0f);
			}
		}
		else
		{
			chartView = (com.androidplot.Plot)view;
		}
		
		// Zero plot margins let the plot fill its view; the space for labels comes from the graph
		// widget margins set in update.
		chartView.setPlotMargins(0.0f, 0.0f, 0.0f, 0.0f);

		// Must be set before the setters below, because setBackColor calls setSizeMode, and the
		// standard style reads borderColor.
		borderColor = Color.BLACK;
		setEnabled2(enabled);
		setPadding(padding);
		setTextColor(foreColor);
		setBackColor(backColor);
		setTag(prefix);

		// update sizes fonts, widget heights and margins; refreshView then queues drawing of
		// whatever series are already loaded.
		this.update();
		setSizeMode(widthMode);
		setEditable(active);
		this.refreshView();
		if (view == null)
		{
			this.setId(index);
			// Layout parameters take width, height, x and y in that order; scalePixelsForPlane
			// gets 1 for horizontal values and 2 for vertical ones.
			layout.addView(this.getView(), index, new AbsoluteLayout.LayoutParams(
				dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1),
				dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2),
				dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1),
				dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2)));
			// Listeners are attached only to a newly created view; both flags stay true unless
			// setFormat cleared them.
			if (this.hasClickAction && chartView != null)
				chartView.setOnClickListener(new ElementClickHandler(this));
			if (this.hasLongClickAction && chartView != null)
				chartView.setOnLongClickListener(new ElementLongClickHandler(this));
		}
		else
		{
			// A reused view must already carry AbsoluteLayout parameters, which are edited in
			// place and set again.
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)chartView.getLayoutParams();
			params.x = dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1);
			params.y = dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2);
			params.width = dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1);
			params.height = dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2);
			chartView.setLayoutParams(params);
		}
		return true;
	}
	@Override
	public boolean detachView()
	{
		// *** we need to set the chartView property to null
		// if user hits back and is re-filling the form
		chartView = null;
		return true;
	}
	/**
	 * Stores the tick and legend size and reapplies it at once.
	 */
	public void setScale(int value)
	{
		scale = value;
		this.update();
	}
	/**
	 * Converts the title/axis-label size (offset for the current orientation) and the tick/legend
	 * size (scale) to display pixels, sets typeface and size on each paint, and sizes widgets and
	 * graph margins so the labels fit; pie charts get only the title.
	 */
	@Override
	public void update()
	{
		int scaleValue;
		int offsetValue;
		
		if (chartView != null)
		{
			offsetValue = dialog.scaleToDisplay(offset[dialog.orientation]);
			scaleValue = dialog.scaleToDisplay(scale);
			Paint paint = chartView.getTitleWidget().getLabelPaint(); // *** title
			if (paint != null)
			{
				paint.setTypeface(Utils.getTypeface(text, gravity));
				paint.setTextSize(offsetValue);
				
				// *** re-set the title to refresh it
				chartView.setTitle(chartView.getTitle());
			}
			if (chartType != 1)
			{
				com.androidplot.xy.XYPlot graphView = (com.androidplot.xy.XYPlot)chartView;
				// Top margin keeps three quarters of a tick line, plus one title line when a title
				// is set; with scaleValue 20 and offsetValue 30 it is 15 without a title or 45
				// with one.
				if (prefix.equals(""))
					graphView.getGraphWidget().setMarginTop((int)(scaleValue * 0.75));
				else
					graphView.getGraphWidget().setMarginTop((int)(scaleValue * 0.75) + offsetValue);
				paint = graphView.getDomainLabelWidget().getLabelPaint(); // *** domain label
				if (paint != null)
				{
					paint.setTypeface(Utils.getTypeface(text, gravity));
					paint.setTextSize(offsetValue);
					// Setting the label to its own value makes the widget pick up the changed
					// paint.
					graphView.setDomainLabel(graphView.getDomainLabel());
					// An empty domain label collapses its widget to height 0 so no blank band is
					// drawn.
					if (domainLabel.equals(""))
						graphView.getDomainLabelWidget().setHeight(0.0f, com.androidplot.ui.SizeLayoutType.ABSOLUTE);
					else
						graphView.getDomainLabelWidget().setHeight(offsetValue * 1.2f, com.androidplot.ui.SizeLayoutType.ABSOLUTE);
				}
				paint = graphView.getRangeLabelWidget().getLabelPaint(); // *** range label
				if (paint != null)
				{
					paint.setTypeface(Utils.getTypeface(text, gravity));
					paint.setTextSize(offsetValue);
					graphView.setRangeLabel(graphView.getRangeLabel());
					// The left margin reserves one label line only when a range label is set.
					if (rangeLabel.equals(""))
						graphView.getGraphWidget().setMarginLeft(0.0f);
					else
						graphView.getGraphWidget().setMarginLeft(offsetValue);
				}
				paint = graphView.getGraphWidget().getDomainLabelPaint();
				if (paint != null)
				{
					paint.setTypeface(Utils.getTypeface(text, gravity));
					paint.setTextSize(scaleValue);
					graphView.setDomainLabel(graphView.getDomainLabel());
				}
				paint = graphView.getGraphWidget().getRangeLabelPaint();
				if (paint != null)
				{
					paint.setTypeface(Utils.getTypeface(text, gravity));
					paint.setTextSize(scaleValue);
					graphView.setRangeLabel(graphView.getRangeLabel());
				}
				paint = graphView.getLegendWidget().getTextPaint(); // *** legend
				if (paint != null)
				{
					paint.setTypeface(Utils.getTypeface(text, gravity));
					paint.setTextSize(scaleValue);
					graphView.setRangeLabel(graphView.getRangeLabel());
					// chartType above 3 means types 4 to 7, which show a legend one line of 1.2
					// times the tick size high; types 2 and 3 hide it.
					if (chartType > 3)
						graphView.getLegendWidget().setHeight(scaleValue * 1.2f, com.androidplot.ui.SizeLayoutType.ABSOLUTE);
					else
						graphView.getLegendWidget().setHeight(0.0f, com.androidplot.ui.SizeLayoutType.ABSOLUTE);
				}
				// Bottom margin holds the tick labels, plus a legend line for types 4 to 7 and a
				// domain label line when set; with scaleValue 20 and offsetValue 30, type 5 with a
				// domain label gives 20 + 30 + 20 = 70, and type 2 without one gives 20.
				if (domainLabel.equals(""))
					graphView.getGraphWidget().setMarginBottom((chartType > 3 ? scaleValue : 0) + scaleValue);
				else
					graphView.getGraphWidget().setMarginBottom((chartType > 3 ? scaleValue : 0) + offsetValue + scaleValue);
				// Applies the new margins to the graph layout.
				graphView.getGraphWidget().refreshLayout();
			}
		}
	}
	/**
	 * The text color is kept in foreColor and applied to the title, axis labels, tick labels
	 * and legend.
	 */
	@Override
	public void setTextColor(String value)
	{
		foreColor = value;
		if (chartView != null)
		{
			Paint paint = chartView.getTitleWidget().getLabelPaint(); // *** title
			if (paint != null)
			{
				paint.setColor(Utils.parseColor(value));
				chartView.setTitle(chartView.getTitle());
			}
			// Pie charts only have the title to color; XY plots also color both axis labels, the
			// tick labels and the legend.
			if (chartType != 1)
			{
				com.androidplot.xy.XYPlot graphView = (com.androidplot.xy.XYPlot)chartView;
				paint = graphView.getDomainLabelWidget().getLabelPaint(); // *** domain label
				if (paint != null)
				{
					paint.setColor(Utils.parseColor(value));
					graphView.setDomainLabel(graphView.getDomainLabel());
				}
				paint = graphView.getRangeLabelWidget().getLabelPaint(); // *** range label
				if (paint != null)
				{
					paint.setColor(Utils.parseColor(value));
					graphView.setRangeLabel(graphView.getRangeLabel());
				}
				paint = graphView.getGraphWidget().getDomainLabelPaint();
				if (paint != null)
				{
					paint.setColor(Utils.parseColor(value));
					graphView.setRangeLabel(graphView.getRangeLabel());
				}
				paint = graphView.getGraphWidget().getRangeLabelPaint();
				if (paint != null)
				{
					paint.setColor(Utils.parseColor(value));
					graphView.setRangeLabel(graphView.getRangeLabel());
				}
				paint = graphView.getLegendWidget().getTextPaint(); // *** legend
				if (paint != null)
				{
					paint.setColor(Utils.parseColor(value));
					graphView.setRangeLabel(graphView.getRangeLabel());
				}
			}
		}
	}
	/**
	 * The background color is kept in backColor. setSizeMode is called again because the
	 * flat-style border follows the background.
	 */
	@Override
	public void setBackColor(String value)
	{
		backColor = value;
		if (chartView != null)
		{
			// Local color that shadows the backColor field, parsed once for every paint below.
			int backColor = Utils.parseColor(this.backColor);
			chartView.setBackgroundColor(backColor);
			// Both the view background and the plot's background paint are set, and for XY plots
			// the grid and graph widget too, so every area shares one color.
			chartView.getBackgroundPaint().setColor(backColor);
			if (chartType == 1)
			{
				com.androidplot.pie.PieChart pieChart = (com.androidplot.pie.PieChart)chartView;
			}
			else if (chartType == 2 || chartType == 3
					|| chartType == 4 || chartType == 5
					|| chartType == 6 || chartType == 7)
			{
				com.androidplot.xy.XYPlot graphView = (com.androidplot.xy.XYPlot)chartView;
				graphView.getGraphWidget().getGridBackgroundPaint().setColor(backColor);
				graphView.getGraphWidget().getBackgroundPaint().setColor(backColor);
			}
			this.setSizeMode(widthMode);
		}
	}
	@Override
	public void setSizeMode(ControlStyle value)
	{
		widthMode = value;
		if (chartView != null)
		{
			// The standard style needs borderColor already set, which attachView does before it
			// calls setBackColor.
			if (widthMode == ControlStyle.STANDARD) // standard style
			{
				chartView.getBorderPaint().setColor(borderColor);
			}
			else // *** flat style: the border has the same color as the background
			{
				int backColor = Utils.parseColor(this.backColor);
				chartView.getBorderPaint().setColor(backColor);
			}
		}
	}
	public void setPadding(int value)
	{
		padding = value;
	}
	@Override
	public void setEditable(boolean value)
	{
		active = value;
	}
	/**
	 * Both default to true, so a control whose format was never set reacts to click and long
	 * click.
	 */
	boolean hasClickAction = true;
	boolean hasLongClickAction = true;
	/**
	 * Clears both flags, then sets each one only if its token appears in the separator-delimited
	 * format, ignoring case; an empty format leaves both off, and a format holding only X1 enables
	 * the click alone.
	 */
	@Override
	public void setFormat(String value)
	{
		hasClickAction = false;
		hasLongClickAction = false;
		// *** X1 enables the click action, X18 the long-click action
		if (!value.equals(""))
		{
			Tokenizer tokens = new Tokenizer(value, CDadosCarregados.separator);
			while(tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				if (token.equalsIgnoreCase("X1"))
				{
					hasClickAction = true;
				}
				else if (token.equalsIgnoreCase("X18"))
				{
					hasLongClickAction = true;
				}
			}
		}
	}
	@Override
	public View getView()
	{
		return this.chartView;
	}
	@Override
	public void setVisible(boolean value)
	{
		// INVISIBLE, not GONE, so the chart keeps its place in the layout.
		if (chartView != null)
			chartView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
	}
	/**
	 * prefix holds the title; with a view, the title change and the font refresh are posted to the
	 * UI handler through TitleUpdateTask.
	 */
	@Override
	public void setTag(String value)
	{
		prefix = value;
		if (chartView != null)
		{
			Utils.runOnHandler(true, dialog.uiHandler, new TitleUpdateTask(this, value));
		}
	}
	/**
	 * Without a view it returns the stored prefix; with a view, TitleReadTask fills temp only for
	 * a pie chart, so an attached XY chart returns "".
	 */
	@Override
	public String getValue()
	{
		String value;
		
		if (chartView == null)
			value = prefix;
		else
		{
			StringHolder temp = new StringHolder("");
			Utils.runOnHandler(true, dialog.uiHandler, new TitleReadTask(this, temp));
			value = temp.value;
		}
		return value;
	}
	/**
	 * Keeps the value in suffix and shows it as the title.
	 */
	@Override
	public void setValue(String value)
	{
		suffix = value;
		this.setTag(value);
	}

	@Override
	public String getText2()
	{
		return this.getValue();
	}
	/**
	 * Reapplies fonts and replaces the layout parameters with fresh ones for the current
	 * orientation.
	 */
	@Override
	public void reset()
	{
		if (chartView != null)
		{
			update();
			int i = dialog.orientation;
			chartView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					dialog.scalePixelsForPlane(views[i].getWidth(), 1),
					dialog.scalePixelsForPlane(views[i].getHeight(), 2),
					dialog.scalePixelsForPlane(views[i].getX(), 1),
					dialog.scalePixelsForPlane(views[i].getY(), 2)));
		}
	}
	@Override
	public void setDesignX(int value)
	{
		// In orientation 1 with rotationMode 2 the value is rescaled with scaleWidthValue before
		// it is stored; pixel conversion happens only when the parameters are set.
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			value = dialog.scaleWidthValue(value);
		views[dialog.orientation].setX(value);
		if (chartView != null)
		{
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)chartView.getLayoutParams();
			params.x = dialog.scalePixelsForPlane(value, 1);
			chartView.setLayoutParams(params);
		}
	}
	@Override
	public void setDesignY(int value)
	{
		// Same as setDesignX, but rescaled with scaleHeightValue for orientation 1 with
		// rotationMode 2.
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			value = dialog.scaleHeightValue(value);
		views[dialog.orientation].setY(value);
		if (chartView != null)
		{
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)chartView.getLayoutParams();
			params.y = dialog.scalePixelsForPlane(value, 2);
			chartView.setLayoutParams(params);
		}
	}
	@Override
	public void setDesignWidth(int value)
	{
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			value = dialog.scaleWidthValue(value);
		views[dialog.orientation].setWidth(value);
		if (chartView != null)
		{
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)chartView.getLayoutParams();
			params.width = dialog.scalePixelsForPlane(value, 1);
			chartView.setLayoutParams(params);
		}
	}
	@Override
	public void setDesignHeight(int value)
	{
		// Heights use scaleHeightValue and plane 2, matching setDesignY.
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			value = dialog.scaleHeightValue(value);
		views[dialog.orientation].setHeight(value);
		if (chartView != null)
		{
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)chartView.getLayoutParams();
			params.height = dialog.scalePixelsForPlane(value, 2);
			chartView.setLayoutParams(params);
		}
	}
	/**
	 * Returns the stored design value for the current orientation, after any rescaling done by the
	 * setters.
	 */
	@Override
	public int getDesignX()
	{
		return views[dialog.orientation].getX();
	}
	@Override
	public int getDesignY()
	{
		return views[dialog.orientation].getY();
	}
	@Override
	public int getDesignWidth()
	{
		return views[dialog.orientation].getWidth();
	}
	@Override
	public int getDesignHeight()
	{
		return views[dialog.orientation].getHeight();
	}
	/**
	 * Returns the number of items from the last load.
	 */
	@Override
	public int getSpacing()
	{
		return itemCount;
	}
	/**
	 * Keeps the index both as selectedIndex and as the view id; chartView must be set, as it is in
	 * attachView.
	 */
	public void setId(int index)
	{
		this.selectedIndex = index;
		chartView.setId(index);
	}
	/**
	 * Posts RendererResetTask to the UI handler to clear the plot and its renderers; loadData uses
	 * it before loading and when a load fails, so old series are not left on screen.
	 */
	void refreshLoop()
	{
		// *** if the "chartView" is null, the form hasn't been loaded
		if (chartView != null)
		{
			Utils.runOnHandler(true, dialog.uiHandler, new RendererResetTask(this));
		}
	}
	/**
	 * Runs the configured query and fills the item arrays, then queues a redraw. It returns "" on
	 * success, or when queryMode is neither 2 nor 3 (itemCount stays 0), and an error message when
	 * configuration or execution fails.
	 */
	String loadData()
	{
		DbConnection connection;
		SqlExpressionBuilder builder;
		String sqlText = "";
		StringHolder tempSql = new StringHolder("");
		int rowCount;
		IntHolder rowNumber = new IntHolder(0);
		String tableRef;
		String temp;
		String[] categories = null;
		String[] categoryColors = null;
		boolean hasValueColumn = false;
		int i;
		
		itemCount = 0; // total number of items loaded in this GraphElement
		connection = new DbConnection();
		builder = new SqlExpressionBuilder(dialog);

		// *** notify the UI thread that we're reloading
		refreshLoop();
		cachedKeys = null;
		cachedCount = 0;

		if (this.queryMode == 2 || this.queryMode == 3)
		{
			// Mode 2 loads the config from the dialog DSN and tableSource; mode 3 from schemaName
			// and databaseId.
			if ((this.queryMode == 2 || this.queryMode == 3) && (this.queryMode == 2 ? !connection.loadOdbcConfig(dialog.tablePrefix, "", this.tableSource, true) : !connection.loadOdbcConfig(schemaName, databaseId, "", true)))
			{
				// A failed configuration clears the plot and returns the connection's message
				// without running any query.
				refreshLoop();
				return connection.errorMessage;
			}
			// *** Set the query
			if (this.queryMode == 2)
			{
				String columns;
				
				// For types 6 and 7 the query selects the domain column and then one column per
				// series, while cachedCount counts the series; with value tokens A and B and
				// domain D it is "Select D, A, B" and cachedCount 2.
				if (chartType == 6 || chartType == 7) // multi series, create special query
				{
					if (connection.useAltQuery)
						columns = "Select \"" + domainColumn + "\"";
					else
						columns = "Select " + domainColumn;
					// *** one column per series follows the domain field
					Tokenizer tokens = new Tokenizer(this.valueColumns, CDadosCarregados.separator);
					String token;
					
					while(tokens.hasMoreTokens())
					{
						token = tokens.nextToken();
						if (token.length() == 0)
							token = "''";
						else if (connection.useAltQuery)
							token  = "\"" + token + "\"";
						columns += ", " + token;
						cachedCount++;
					}
					
					// One slot more than the series count.
					categories = new String[cachedCount + 1];
					categoryColors = new String[cachedCount + 1];
					Tokenizer categoryTokens = new Tokenizer(this.categoryColumn, CDadosCarregados.separator);
					Tokenizer categoryColorTokens = new Tokenizer(this.colorColumn, CDadosCarregados.separator);
					i = 0;
					
					// Reads one series name and one color per series from the two lists, each
					// formatted through dialog.formatValue.
					while(i < cachedCount)
					{
						categories[i] = dialog.formatValue(categoryTokens.nextToken(), null);
						categoryColors[i] = dialog.formatValue(categoryColorTokens.nextToken(), null);
						i++;
					}
					hasValueColumn = true;
				}
				else
				{
					String groupField;
					
					// *** add the category field component
					if (chartType == 4 || chartType == 5)
					{
						if (connection.useAltQuery)
							groupField = "\"" + this.categoryColumn + "\", ";
						else
							groupField = this.categoryColumn + ", ";
					}
					else
						groupField = "";
					
					// Without a value column the domain column is selected twice, so column
					// positions stay the same.
					hasValueColumn = !this.valueColumns.equals("");
					if (connection.useAltQuery)
					{
						// Column order is [category,] domain, value, color; type 4 with category
						// C, domain D, value V and color K gives "Select C, D, V, K", which the
						// read loop addresses with adjustIndex 1.
						if (this.valueColumns.equals(""))
							columns = "Select " + groupField + "\"" + domainColumn + "\", \"" + this.domainColumn + "\", \"" + colorColumn + "\"";
						else
							columns = "Select " + groupField + "\"" + domainColumn + "\", \"" + this.valueColumns + "\", \"" + colorColumn + "\"";
					}
					else
					{
						if (this.valueColumns.equals(""))
							columns = "Select " + groupField + domainColumn + ", " + this.domainColumn + ", " + colorColumn;
						else
							columns = "Select " + groupField + domainColumn + ", " + this.valueColumns + ", " + colorColumn;
					}
					
					// A column given as '' means an empty literal; quoting turns it into an
					// identifier, so this replace restores the literal.
					if (connection.useAltQuery)
						columns = columns.replace("\"''\"", "''");
				}
						
				if (connection.useAltQuery)
					tableRef = connection.schemaPrefix + "\"" + this.tableSource + "\"";
				else
					tableRef = connection.schemaPrefix + this.tableSource;
				// With noLogin the table gets a (nolock) hint.
				if (connection.noLogin)
					tableRef += " (nolock)";
				sqlText = columns + " From " + tableRef;
				
				tempSql.value = "";
				if (this.queryVersion.equals("2.4"))
				{
					tempSql.value = sqlText;
					// Both clauses are built against tempSql, which build may rewrite, so sqlText
					// is read back from it before the clauses are appended.
					String postFilter = builder.build(this.orderClause, tempSql, connection.useAltQuery, connection.noLogin, connection.schemaPrefix, null);
					String preFilter = builder.build(this.whereClause, tempSql, connection.useAltQuery, connection.noLogin, connection.schemaPrefix, null);
					sqlText = tempSql.value;
					// A filter starting with ORDER BY or GROUP BY, with one or two spaces, is
					// appended without Where; "GROUP BY D" gives "... From T GROUP BY D".
					if (!preFilter.equals(""))
					{
						temp = preFilter.trim();
						// *** no Where before a group or order by phrase
						if(!Utils.left(temp, 8).equalsIgnoreCase("ORDER BY") && !Utils.left(temp, 8).equalsIgnoreCase("GROUP BY") && !Utils.left(temp, 9).equalsIgnoreCase("ORDER  BY") && !Utils.left(temp, 9).equalsIgnoreCase("GROUP  BY"))
							sqlText += " Where " + temp;
						else
							sqlText += " " + temp;
					}
					if (!postFilter.equals(""))
						sqlText += " Order By " + postFilter.trim();
				}
				else
				{
					if (!this.whereClause.equals(""))
					{
						tempSql.value = sqlText;
						// build may rewrite tempSql, so sqlText is read back from it before Where
						// is added.
						temp = builder.build(this.whereClause, null, 1, 1, tempSql, connection.useAltQuery, connection.noLogin, connection.schemaPrefix, null, 0, null, 0);
						sqlText = tempSql.value;
						if (!temp.equals(""))
							sqlText += " Where " + temp;
					}
					if (!this.orderClause.equals(""))
					{
						temp = builder.build(this.orderClause, null, 1, 1, null, true, false, "", null, 0, null, 0);
						
						if (!temp.equals(""))
							sqlText += " Order By " + temp;
					}
				}
			}
			else if (this.queryMode == 3)
			{
				// *** apply expression
				sqlText = builder.build(this.sqlTemplate, null, 1, 1, null, true, false, "", null, 0, null, 0);
				
				// *** fill the category and color arrays
				cachedCount = Utils.countRows(categoryColumn, CDadosCarregados.separator);
				// In mode 3 the series come from the categoryColumn list, counted with
				// Utils.countRows, and their colors from colorColumn.
				categories = new String[cachedCount + 1];
				categoryColors = new String[cachedCount + 1];
				Tokenizer categoryTokens = new Tokenizer(categoryColumn, CDadosCarregados.separator);
				Tokenizer categoryColorTokens = new Tokenizer(colorColumn, CDadosCarregados.separator);
				
				i = 0;
				while(i < cachedCount)
				{
					categories[i] = dialog.formatValue(categoryTokens.nextToken(), null);
					categoryColors[i] = dialog.formatValue(categoryColorTokens.nextToken(), null);
					i++;
				}
				hasValueColumn = true;
			}
			// *** execute the SQL
			if (!connection.execute(sqlText))
			{
				// A failed execution disconnects, clears the plot and returns the message.
				connection.disconnect();
				refreshLoop();
				return "Error filling a combo box!\r\n" + connection.errorMessage;
			}
				
			// Types 6 and 7 make one item per row and series, so 10 rows with 3 series give 30
			// items.
			if (chartType == 6 || chartType == 7)
				itemCount += connection.getRowCount() * cachedCount;
			else
				itemCount += connection.getRowCount();
			i = 0;
			int[] tempColors = null;
			// The arrays are reallocated only when there is at least one item.
			if (itemCount > 0)
			{
				values = new String[itemCount];
				labels = new String[itemCount];
				colors = new int[itemCount];
				// *** specify the color array
				if (chartType == 4 || chartType == 5 || chartType == 6 || chartType == 7)
				{
					// Distinct keys can never outnumber items, so resolveColor's writes into
					// cachedKeys and tempColors stay in range.
					keys = new String[itemCount];
					cachedKeys = new String[itemCount];
					// *** used to calculate the series color distribution
					tempColors = new int[itemCount];
				}
			}
			int lastColor = Color.BLACK;
			int runCount = 0;
			int j;
			int adjustIndex = 0;
			
			// adjustIndex 1 moves the column reads past the category column at index 0.
			if (chartType == 4 || chartType == 5)
			{
				adjustIndex = 1;
				cachedCount = 0;
			}
			rowCount = 1;
			// Types 6 and 7 read the whole result once per series, and cachedCount restarts to
			// count distinct keys; with 3 rows and 2 series, items 0 to 2 belong to series 0 and
			// items 3 to 5 to series 1.
			if (chartType == 6 || chartType == 7)
			{
				rowCount = cachedCount;
				cachedCount = 0;
			}
			maxAbsValue = 0;
			// *** one pass per series for the types 6 and 7
			for(j = 0; j < rowCount; j++)
			{
				// Rewinds the result set so every series pass reads all rows.
				connection.moveFirst();
				while(!connection.isEof())
				{
					if (chartType == 4 || chartType == 5)
					{
						// The key is the category value; the color column sits at index 3 after
						// the shift.
						keys[i] = connection.getColumn(0); // *** point i to the category key field
						lastColor = this.resolveColor(connection.getColumn(0), connection.getColumn(3), tempColors);
					}
					else if (chartType == 6 || chartType == 7)
					{
						// Every row in this pass belongs to series j, so the series name is the
						// key.
						keys[i] = categories[j];
						lastColor = this.resolveColor(categories[j], categoryColors[j], tempColors);
					}
					// labels gets the domain column; values gets the number that maxAbsValue
					// parses.
					labels[i] = connection.getColumn(0 + adjustIndex);
					// *** adjustIndex is "0" in all the cases, except when there is a category field
					if (chartType == 6 || chartType == 7)
						values[i] = connection.getColumn(j + 1);
					else if (hasValueColumn)
						values[i] = connection.getColumn(1 + adjustIndex);
					else
						values[i] = connection.getColumn(0 + adjustIndex);
					// *** set the max value property
					maxAbsValue = Math.max(maxAbsValue, Math.abs(Utils.toDouble(values[i])));
					// *** a series color overrides the color column; without either, the color
					// is derived from the control's text color
					if (chartType == 6 || chartType == 7)
						temp = categoryColors[j];
					else if (!seriesColor.equals(""))
						temp = seriesColor;
					else
						temp = connection.getColumn(2 + adjustIndex);
					// With no color: pie slices get autoColor numbered by runCount against the
					// background, types 2 and 3 get blue, and types 4 to 7 get the per-key color
					// from resolveColor.
					if (temp.equals(""))
					{
						if (chartType == 1)
						{
							colors[i] = Utils.autoColor(runCount, Utils.parseColor(backColor));
							runCount++;
						}
						else if (chartType == 2 || chartType == 3)
						{
							colors[i] = Color.BLUE;
						}
						else if (chartType == 4 || chartType == 5)
						{
							colors[i] = lastColor;
						}
						else if (chartType == 6 || chartType == 7)
						{
							colors[i] = lastColor;
						}
					}
					else
					{
						colors[i] = Utils.parseColor(temp);
					}
					// i runs on across all series passes, so items never overwrite each other.
					i += 1;
					connection.moveNext();
				}//End: While
			}
			connection.disconnect();
		}
		// Queues drawing of the new arrays; nothing happens on screen while chartView is null.
		this.refreshView();
		return "";
	}
	/**
	 * Posts a task that clears the plot and its renderer list and then runs ChartRenderer over
	 * this element; it does nothing once the view is detached.
	 */
	private void refreshView()
	{
		Utils.runOnHandler(true, dialog.uiHandler, new Task()
		{
			@Override
			public void execute()
			{
				if (chartView == null)
					return;
				chartView.clear();
				List list = chartView.getRendererList();

				// *** clear the renderers, if there are any
				if (list != null)
					list.clear();
				// *** then draw the loaded series
				new ChartRenderer(GraphElement.this).execute();
			}
		});
	}
	/**
	 * Gives each distinct key one color by searching the first cachedCount keys; the first time a
	 * key appears, its parsed color, or autoColor(cachedCount) when empty, is stored and returned.
	 * Keys North, South, North with empty colors get autoColor(0), autoColor(1), autoColor(0), and
	 * a later row with the same key keeps the first color.
	 */
	private int resolveColor(String key, String color, int[] tempColors)
	{
		int i;
		int result;
		// *** reuse the color already given to this key
		for(i = 0; i < cachedCount; i++)
		{
			if (key.equals(cachedKeys[i]))
			{
				return tempColors[i];
			}
		}
		// *** if the color is empty, we'll auto-generate the color.
		// if there is a color specified, we turn it to an integer
		// value and use it
		if (color.equals(""))
			result = Utils.autoColor(cachedCount, Utils.parseColor(backColor));
		else
			result = Utils.parseColor(color);
		// *** store the color and the key mapping in the arrays
		cachedKeys[cachedCount] = key;
		tempColors[cachedCount] = result;
		cachedCount++;
		return result;
	}
	/**
	 * Draws the chart into an ARGB_8888 bitmap sized from its layout parameters; types 1 and 4
	 * hand the bitmap to Utils, 2 and 5 write JPEG or PNG at quality 100, and other types write
	 * nothing. An OutOfMemoryError is rethrown as an Exception.
	 */
	public void exportImage(String uri, int type) throws Exception
	{
		// *** export types:
		//
		// 2 - JPEG file
		// 5 - PNG file
		try
		{
			// This creates a bitmap with the
			// width and height of the chart view.
			Bitmap bitmap = Bitmap.createBitmap(chartView.getLayoutParams().width, chartView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Lays out the view at its current bounds before drawing it onto the canvas.
			chartView.layout(chartView.getLeft(), chartView.getTop(), chartView.getRight(), chartView.getBottom());
			chartView.draw(canvas);
			File file = new File(uri);
			FileOutputStream ostream;
			
			switch(type)
			{
			case 1:
				Utils.exportBitmap(bitmap, uri, false, false);
				break;
			case 2:
				// createNewFile returns false for an existing file, which the stream then
				// overwrites.
				file.createNewFile();
				ostream = new FileOutputStream(file);
				try
				{
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
					ostream.flush();
				}
				finally
				{
					// The stream is closed even when compressing fails.
					ostream.close();
				}
				break;
			case 4:
				Utils.saveBitmap(bitmap, uri);
				break;
			case 5:
				file.createNewFile();
				ostream = new FileOutputStream(file);
				try
				{
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
					ostream.flush();
				}
				finally
				{
					ostream.close();
				}
				break;
			default:
				break;
			}
		}
		catch(OutOfMemoryError error)
		{
			throw new Exception("Out of memrory!\r\n" + error.getMessage());
		}
	}
}
