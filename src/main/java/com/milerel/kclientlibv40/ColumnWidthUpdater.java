package com.milerel.kclientlibv40;

import android.widget.AbsoluteLayout;

/**
 * UI action that recomputes the total grid width and positions one button per column in display
 * order.
 */
class ColumnWidthUpdater implements Task
{
	final ListTableControl owner;
	
	ColumnWidthUpdater (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public void execute()
	{
		// Left edge of the next column, in display order.
		int currentPosition = 0;

		//--------------------------------------------------------------------------
		// Track the total width of all columns.
		owner.totalWidth = 0;

		//--------------------------------------------------------------------------
		// We loop through all of the columns in display order. Invisible columns
		// contribute a width of zero.
		for (int i=0; i<owner.columnCount; i++)
		{
			//----------------------------------------------------------------------
			// Increase the total width of all columns.
			owner.totalWidth += owner.columnWidth[owner.columnDisplayOrder[i]] *
				owner.columnVisible[owner.columnDisplayOrder[i]];

			// A hidden column still gets a button, with width 0, at the current offset.
			if (owner.usesRowButtons)
			{
				//------------------------------------------------------------------
				// Set position and width of the button for this column.
				owner.buttonArray[owner.columnDisplayOrder[i]].setLayoutParams
					(
					new AbsoluteLayout.LayoutParams
						(
						owner.columnWidth[owner.columnDisplayOrder[i]] *
							owner.columnVisible[owner.columnDisplayOrder[i]],
						owner.rowHeight, 
						currentPosition, 
						0
						)
					);
			}

			//----------------------------------------------------------------------
			// Increase the current position with the width of this column so that
			// buttons will come in the correct order.
			currentPosition += owner.columnWidth[owner.columnDisplayOrder[i]] *
				owner.columnVisible[owner.columnDisplayOrder[i]];
		}

		//----------------------------------------------------------------------
		// Assign the total width of all columns to the list view.
		try
		{
			((AbsoluteLayout.LayoutParams)(owner.listView.getLayoutParams())).width = 
				owner.totalWidth;
		}
		catch (Exception e)
		{
			//------------------------------------------------------------------
			// The layout parameters are not of the expected type; ignore.
		}

		//----------------------------------------------------------------------
		// Redraw the rows if any are loaded.
		if (owner.rowCounter.get() > 0)
		{
			// Rows are only redrawn when some are loaded and both the list view and its adapter
			// exist.
			if (owner.listView != null)
			{
				GridAdapter adapter = (GridAdapter)owner.listView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		// Called last, so it sees the new totalWidth and the new button positions.
		owner.updateFitFlag();
	}
}
