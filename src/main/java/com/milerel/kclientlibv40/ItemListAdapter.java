package com.milerel.kclientlibv40;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * Item adapter for ListControl. Each row is an ControlLayout filled by one of the owner's items.
 */
public class ItemListAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>
{
		
	final ListControl owner;
	
	public ItemListAdapter (ListControl nu_owner)
	{
		owner = nu_owner;
	}

	@Override
	public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int index)
	{
		ControlLayout rowParent = (ControlLayout)((ItemViewHolder)holder).itemView;
		// A reused row may still hold the content of its previous item, which is released before
		// the new item is attached.
		if (rowParent.control != null)
		{

			rowParent.control.detachFromLayout();
			rowParent.control = null;

		}

		//-------------------------------------------------------------------------------------
		// Bind the row container to this list and row index.
		rowParent.listener = owner;
		rowParent.index = index;

		// This resets any selection color left on a reused row by style 3.
		rowParent.setBackgroundColor(owner.parsedBackColor);

		//-----------------------------------------------------------------------------------
		// Here we fill the row container with the item provided by ListControl.
		owner.items[index].attachToLayout(rowParent);

		//-----------------------------------------------------------------------------------
		// Check if this row is not the selected one, so that a reused row does not keep
		// the selection overlay.
		if (index != owner.selectedPosition)
		{

			//-------------------------------------------------------------------------------
			// For the overlay style of selection, we remove the selection overlay if this
			// row holds it.
			if (owner.selectionStyle == 2)
			{

				if (rowParent.indexOfChild(owner.selectionOverlay) >= 0)
				{

					rowParent.removeView(owner.selectionOverlay);

				}

			}

		}
		else if (owner.selectionStyle == 2)
		{

			// There is a single shared overlay view. It must be removed from its current parent
			// first, because a view can have only one parent.
			if (rowParent.indexOfChild(owner.selectionOverlay) < 0)
			{

				//-----------------------------------------------------------------------------
				// Remove the selection overlay from the row that currently holds it, and place
				// it on top of the current row, with the row's size.
				ControlLayout drawOwner = (ControlLayout)owner.selectionOverlay.getParent();
				if (drawOwner != null)
				{
					drawOwner.removeView(owner.selectionOverlay);

				}

				owner.selectionOverlay.fixedWidth = rowParent.fixedWidth;
				owner.selectionOverlay.fixedHeight = rowParent.fixedHeight;

				// Added as the last child, so it is drawn above the row's content.
				rowParent.addView
					(
					owner.selectionOverlay, 
					rowParent.getChildCount(), 
					new AbsoluteLayout.LayoutParams
						(
						rowParent.fixedWidth,
						rowParent.fixedHeight,
						0,
						0
						)
					);

			}

		}
		else if (owner.selectionStyle == 3)
		{

			rowParent.setBackgroundColor(owner.selectionColor);

		}

	}

	@Override
	public int getItemCount()
	{

		// Returns the number of loaded items.
		return owner.loadedCount.get();

	}

	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{

		// Creates the row container sized for the current size index.
		ControlLayout rowParent = new ControlLayout(owner.dialog, null, parent.getContext());

		//-------------------------------------------------------------------------------------------
		// Set the row size for the current size index.
		rowParent.fixedWidth = owner.dialog.scalePixelsForPlane(owner.cellSizes[owner.dialog.orientation].width, 1);
		rowParent.fixedHeight = owner.dialog.scalePixelsForPlane(owner.cellSizes[owner.dialog.orientation].height, 2);

		//-------------------------------------------------------------------------------------------
		// Note that we add X1 and long-click event handlers for the entire row container, not for 
		// the row's individual elements.
		if (owner.hasX1Flag)
		{

			// The listeners are attached only at creation, so option changes apply only to rows
			// created afterwards.
			rowParent.setOnClickListener(new ItemClickListener2(this));

		}

		if (owner.hasX18Flag)
		{

			rowParent.setOnLongClickListener(new ItemLongClickListener(this));

		}	

		return new ItemViewHolder(rowParent);

	}

	/**
	 * Releases a row's item content and unbinds the row from its list. This does nothing if the
	 * row holds no content.
	 */
	@Override
	public void onViewRecycled(android.support.v7.widget.RecyclerView.ViewHolder holder)
	{
		ControlLayout rowParent = (ControlLayout)((ItemViewHolder)holder).itemView;

		if (rowParent.control != null)
		{

			rowParent.control.detachFromLayout();
			rowParent.control = null;
			rowParent.listener = null;

			System.gc();

		}

	}

}
