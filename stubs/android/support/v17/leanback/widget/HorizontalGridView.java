/*
 * Stand-in for android.support.v17.leanback.widget.HorizontalGridView of the Android leanback-v17
 * support library, which no registry serves. Only the members the app calls: a grid that scrolls
 * horizontally, with a number of rows and a row height given to every cell.
 */
package android.support.v17.leanback.widget;

import android.content.Context;

public class HorizontalGridView extends BaseGridView
{
	int rowHeight = 0;

	public HorizontalGridView(Context context)
	{
		super(context, HORIZONTAL);
	}

	public void setNumRows(int numRows)
	{
		setSpanCount(numRows);
	}

	public void setRowHeight(int height)
	{
		rowHeight = height;
		requestLayout();
	}

	@Override
	int cellSize()
	{
		return rowHeight;
	}
}
