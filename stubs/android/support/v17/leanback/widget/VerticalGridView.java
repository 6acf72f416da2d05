/*
 * Stand-in for android.support.v17.leanback.widget.VerticalGridView of the Android leanback-v17
 * support library, which no registry serves. Only the members the app calls: a grid that scrolls
 * vertically, with a number of columns and a column width given to every cell.
 */
package android.support.v17.leanback.widget;

import android.content.Context;

public class VerticalGridView extends BaseGridView
{
	int columnWidth = 0;

	public VerticalGridView(Context context)
	{
		super(context, VERTICAL);
	}

	public void setNumColumns(int numColumns)
	{
		setSpanCount(numColumns);
	}

	public void setColumnWidth(int width)
	{
		columnWidth = width;
		requestLayout();
	}

	@Override
	int cellSize()
	{
		return columnWidth;
	}
}
