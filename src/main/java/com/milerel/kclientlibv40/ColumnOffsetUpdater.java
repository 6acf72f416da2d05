package com.milerel.kclientlibv40;

import android.widget.AbsoluteLayout;

/**
 * UI action that repositions the column buttons and redraws the rows. It leaves totalWidth and the
 * list view width unchanged.
 */
class ColumnOffsetUpdater implements Task
{
	final ListTableControl owner;
	
	ColumnOffsetUpdater (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public void execute()
	{
		// Left edge of the next button. It grows by the full column width, so each button leaves a
		// one-pixel gap.
		int currentPosition = 0;

		//--------------------------------------------------------------------------
		// Here we recompute the position and width of the buttons in the button
		// array.
		if (owner.usesRowButtons)
		{
			// Example: a visible 80-pixel column gets a 79-pixel button. A hidden column gives -1,
			// which is raised to 0.
			for (int i=0; i<owner.columnCount; i++)
			{
				//-----------------------------------------------------------------
				// Set the position and width of this column's button. The width is
				// one pixel less than the column width, but never below zero.
				owner.buttonArray[owner.columnDisplayOrder[i]].setLayoutParams
					(
					new AbsoluteLayout.LayoutParams
						(
						java.lang.Math.max
							(
							(owner.columnWidth[owner.columnDisplayOrder[i]] * 
									owner.columnVisible[owner.columnDisplayOrder[i]]) - 1,
							0
							),
						owner.rowHeight, 
						currentPosition, 
						0
						)
					);

				//-----------------------------------------------------------------
				// Adjust the current starting offset for the next column button. 
				// Buttons will be placed next to each other from left to right.
				currentPosition += owner.columnWidth[owner.columnDisplayOrder[i]] *
					owner.columnVisible[owner.columnDisplayOrder[i]];
			}
		}

		// Repaint only when rows are loaded.
		if (owner.rowCounter.get() > 0)
		{
			//----------------------------------------------------------------------
			// Repaint the listview, as the rows are drawn within getView in the
			// adapter.
			if (owner.listView != null)
			{
				GridAdapter adapter = (GridAdapter)(owner.listView.getAdapter());
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}		
		}
	}
}
