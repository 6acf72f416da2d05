/*
 * Maps list selection changes onto the table: a selected position goes to selectRowAndFire with an
 * empty event name, while losing all selection clears pendingColumn and passes row -1.
 */
package com.milerel.kclientlibv40;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectionListener implements android.widget.AdapterView.OnItemSelectedListener
{
	final ListTableControl owner;
	
	ItemSelectionListener (ListTableControl nu_owner)
	{
		owner = nu_owner;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id)
	{
		owner.selectRowAndFire(position, "");
		
	}
    
	@Override
	public void onNothingSelected(AdapterView parent)
	{
		//---------------------------------------------------------------------------
		// Clear the pending column and the row selection.
		owner.pendingColumn = -1;
		owner.selectRowAndFire(-1, "");
	}
	
}
