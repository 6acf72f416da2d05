package com.milerel.kclientlibv40;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Row adapter for the grid. It builds each row as an AbsoluteLayout with one TextView per column,
 * plus dividers, in display order.
 */
public class GridAdapter extends BaseAdapter
{
	
	final ListTableControl owner;
	
	public GridAdapter (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
    @Override
	public Object getItem(int position) 
	{
		return getCellText(position);
	}
    
    /**
     * Text of the row's first column in display order. It reads the loaded cell directly, so the
     * UI thread never waits for a fill in progress.
     */
    public String getCellText(int position) 
    {
    	String text = owner.cellText[owner.columnDisplayOrder[0]][position];
    	return text == null ? "" : text;
    }

	@Override
	public long getItemId(int position) 
	{
		// The row index doubles as the item id.
		return position;
	}

	@Override
	public int getCount() 
	{
		//-------------------------------------------------------------------------------
		// Return the number of currently loaded rows.
		return owner.pendingRowCounter.get();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{		
		// Left edge of the next cell, in display order.
		int currentPosition = 0;

		//----------------------------------------------------------------------------------------
		// This method is called by the list to get the View for row "position", possibly
		// reusing a recycled View passed in as a parameter.
		AbsoluteLayout cellContainer = (AbsoluteLayout)view;

		//----------------------------------------------------------------------------------
		// True if the row layout was recycled and already holds its cells.
		boolean layoutInProgress;
		// Any non-null recycled view is assumed to be a row built by this method with the same
		// columnCount and dividerMode. Otherwise the child indices below would not match.
		if (cellContainer == null)
		{
			//------------------------------------------------------------------------
			// Create a layout container for holding the contents of the list row.
			cellContainer = new AbsoluteLayout(owner.dialog);
			layoutInProgress = false;
		}
		else
		{

			layoutInProgress = true;

		}

		//---------------------------------------------------------------------------------------------
		// Set the background color of the row: the selected color for the selected row (unless
		// cursor linking is in effect), transparent, alternating colors, or the plain background.
		if ((position == owner.refreshLoop()) && (!owner.enableMemo || (owner.modeValue != ListTableControl.STATE_LINKED)))
		{
			cellContainer.setBackgroundColor(owner.defaultBlueValue);
		}
		else if (owner.transparentBackground)
		{
			cellContainer.setBackgroundColor(Color.TRANSPARENT);

		}
		else if (owner.enableMemo)
		{
			// Odd positions use oddRowColor and even positions, including row 0, use evenRowColor.
			if ((position % 2) != 0)
			{
				//------------------------------------------------------
				// Even rows get one color, odd rows get another.
				cellContainer.setBackgroundColor(owner.oddRowColor);
			}
			else
			{
				cellContainer.setBackgroundColor(owner.evenRowColor);
			}
		}
		else
		{
			cellContainer.setBackgroundColor(owner.backgroundColorValue);
		}

		for (int i=0; i<owner.columnCount; i++)
		{

			//---------------------------------------------------------------------------------
			// We obtain a reference to the underlying column number using the column display
			// order array.
			int n = owner.columnDisplayOrder[i];

			TextView cellView;

			//---------------------------------------------------------------------------------
			// When dividers are drawn, each column takes two children of the row layout (the
			// text and the divider), otherwise one.
			int childIndex;
			// Divider modes 1 and 3 give a stride of 2: the text of column i is child 2i and its
			// divider is child 2i+1. Example: with 3 columns the children are text 0, divider 1,
			// text 2, divider 3, text 4.
			if ((owner.dividerMode == 1) || (owner.dividerMode == 3))
			{
				childIndex = 2;
			}
			else
			{
				childIndex = 1;
			}

			if (layoutInProgress)
			{

				//------------------------------------------------------------------------
				// For a recycled layout we simply retrieve the existing TextView.
				cellView = (TextView)cellContainer.getChildAt(i * childIndex);

			}
			else
			{

				cellView = new TextView(owner.dialog);

			}

			//----------------------------------------------------------------------------------------
			// Assign the text being displayed for this row and column. Non-multiline columns are
			// shown on a single line and ellipsized at the end.
			cellView.setText(owner.formatCell(position, n, owner.cellText[n][position]));
			cellView.setSingleLine(!owner.multiline[n]);
			if (!owner.multiline[n])
			{
				cellView.setEllipsize(TextUtils.TruncateAt.END);
			}
			else
			{
				cellView.setEllipsize(null);
			}

			//--------------------------------------------------------------------------------------
			// We assign our default foreground color and clear the background color; both may be
			// changed below for special cases.
			cellView.setTextColor(Utils.parseColor(owner.foreColor));
			// Every cell first gets the default colors, so a recycled view does not keep the
			// colors of the row it showed before.
			cellView.setBackgroundColor(Color.TRANSPARENT);

			//--------------------------------------------------------------------------------------
			// Invisible columns are still created, only hidden.
			if (owner.columnVisible[n] == 0)
			{
				cellView.setVisibility(View.INVISIBLE);
			}
			else
			{
				cellView.setVisibility(View.VISIBLE);
			}

			//--------------------------------------------------------------------------------------
			// Align the column contents: 2 is centered, 3 is right-aligned, anything else is
			// left-aligned. The text is always vertically centered.
			if (owner.columnAlignment[n] == 2)
			{
				cellView.setGravity(Gravity.CENTER);
			}
			else if (owner.columnAlignment[n] == 3)

			{
				cellView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			}
			else
			{
				cellView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			}

			//---------------------------------------------------------------------------------
			// The selected row uses the selection colors, unless cursor linking is in effect.
			if ((position == owner.refreshLoop()) && (!owner.enableMemo || (owner.modeValue != ListTableControl.STATE_LINKED)))
			{
				cellView.setTextColor(owner.defaultWhiteValue);
				cellView.setBackgroundColor(owner.defaultBlueValue);
			}

			//---------------------------------------------------------------------------------
			// If we have foreground and background color buffers, we must take their content
			// into account.
			if (owner.enableMemo)
			{
				// The alternating colors and custom backgrounds apply to every row except the
				// selected one. In linked mode they also apply to the selected row, and its one
				// selected cell is recolored further down.
				if (((position != owner.refreshLoop()) || (owner.modeValue == ListTableControl.STATE_LINKED)) && !owner.transparentBackground)
				{
					if ((position % 2) != 0)
					{
						cellView.setBackgroundColor(owner.oddRowColor);
					}
					else
					{
						cellView.setBackgroundColor(owner.evenRowColor);
					}

					//------------------------------------------------------------------------------------
					// Apply a custom cell background color if one is set.
					if ((owner.cellColorSet != null) && (owner.cellColorSet[n] != null))
					{
						if (owner.cellColorSet[n][position])
						{
							cellView.setBackgroundColor(owner.cellColors[n][position]);
							// This tests the underlying column 0, not the first displayed column.
							if (n == 0)
							{
								//--------------------------------------------------------------------------
								// A color set on the first column also colors the whole row.
								cellContainer.setBackgroundColor(owner.cellColors[n][position]);
							}
						}
					}
				}

				//----------------------------------------------------------------------------------------
				// Change the text color based on the color buffers if necessary.
				if ((owner.cellBackSet != null) && (owner.cellBackSet[n] != null))
				{
					if (owner.cellBackSet[n][position])
					{
						cellView.setTextColor(owner.cellBackColors[n][position]);
					}
				}
			}

			//---------------------------------------------------------------------------------
			// With cursor linking, only the selected column of the selected row uses the
			// selection colors.
			if ((position == owner.refreshLoop()) && (owner.enableMemo) && (owner.modeValue == ListTableControl.STATE_LINKED))
			{
				if (owner.selectedColumn == i)
				{
					cellView.setTextColor(owner.defaultWhiteValue);
					cellView.setBackgroundColor(owner.defaultBlueValue);
				}
			}

			//---------------------------------------------------------------------------------
			// Set the text style used for the cell text.
			cellView.setTypeface(owner.typeface, owner.fontStyleFlags);

			//---------------------------------------------------------------------------------
			// Set the size of the displayed text in pixels, based on the current size index.
			cellView.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.dialog.scaleToDisplay(owner.offset[owner.dialog.orientation]));

			//---------------------------------------------------------------------------------
			// If it has not been set up yet, measure the height of a sample text with ascenders
			// and descenders and multiply it by an expansion factor.
			if (owner.headerHeightValue <= 0)
			{
				Rect bounds = new Rect();
				cellView.getPaint().getTextBounds("XIJPxijp09", 0, "XIJPxijp09".length(), bounds);
				owner.headerHeightValue = (int)(bounds.height() * 1.6);
			}

			//---------------------------------------------------------------------------------
			// Layout the cell in the cell container.
			if (layoutInProgress)
			{
				//-------------------------------------------------------------------------------------------
				// For recycled layouts, we update the layout parameters.
				cellView.setLayoutParams
					(
					new AbsoluteLayout.LayoutParams
						(
						owner.columnWidth[n] * owner.columnVisible[n],
						owner.headerHeightValue, 
						currentPosition, 
						0
						)
					);
			}
			else
			{
				//-------------------------------------------------------------------------------------------
				// For newly created layouts, we set the horizontal padding and add the cell at its
				// position.
				cellView.setPadding(ListTableControl.CELL_PADDING_LEFT, cellView.getPaddingTop(), ListTableControl.CELL_PADDING_RIGHT, cellView.getPaddingBottom());
				// The insertion index keeps the children in the text, divider order that recycled
				// rows rely on.
				cellContainer.addView
					(
					cellView,
					i * childIndex,
					new AbsoluteLayout.LayoutParams
						(
						owner.columnWidth[n] * owner.columnVisible[n],
						owner.headerHeightValue,
						currentPosition,
						0
						)
					);
			}

			//--------------------------------------------------------------------
			// If dividers are enabled, we place one at the right edge of the
			// column. A divider is only shown if it is not the last column.
			if ((i + 1) < owner.columnCount)
			{
				if ((owner.dividerMode == 1) || (owner.dividerMode == 3))
				{

					if (layoutInProgress)
					{
						//-----------------------------------------------------------------------------------
						// For recycled layouts, we update the divider's height and x coordinate.
						View dividerDrawer = cellContainer.getChildAt(i * 2 + 1);
						// The divider sits on the column's last pixel, limited to x >= 0. Example:
						// a column at x 0 with width 80 puts its divider at x 79.
						dividerDrawer.setLayoutParams
							(
							new AbsoluteLayout.LayoutParams
								(
								1, 
								owner.headerHeightValue, 
								(java.lang.Math.max
									(
									(owner.columnWidth[n] * owner.columnVisible[n] + currentPosition) - 1,
									0
									)
								), 
								0
								)
							);

					}
					else
					{
						//----------------------------------------------------------------------------------------
						// Create a one pixel wide divider in the divider color.
						View dividerDrawer = new View(owner.dialog);
						dividerDrawer.setBackgroundColor(owner.dividerColor);
						cellContainer.addView
							(
							dividerDrawer, 
							i * 2 + 1, 
							new AbsoluteLayout.LayoutParams
								(
								1, 
								owner.headerHeightValue, 
								(java.lang.Math.max
									(
									(owner.columnWidth[n] * owner.columnVisible[n] + currentPosition) - 1,
									0
									)
								), 
								0
								)
							);

					}

				}
			}

			// Hidden columns add zero, so the next cell starts at the same x.
			currentPosition += (owner.columnWidth[n] * owner.columnVisible[n]);

			if ((owner.enableMemo) && (owner.modeValue == ListTableControl.STATE_LINKED))
			{

				// The listener is given the display position i, so pendingColumn uses the same
				// numbering as selectedColumn.
				cellView.setOnTouchListener(new CellTouchListener(this, i));

			}

		}

		return cellContainer;
	}
}
