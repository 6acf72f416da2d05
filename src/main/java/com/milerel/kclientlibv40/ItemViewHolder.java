package com.milerel.kclientlibv40;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds one row container (a ControlLayout) of the ItemListAdapter list.
 */
class ItemViewHolder extends RecyclerView.ViewHolder
{
	ItemViewHolder(View rowParent)
	{
		super(rowParent);
	}
}
