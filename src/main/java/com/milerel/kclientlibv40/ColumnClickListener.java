package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

/**
 * Click handler for one column header. position is the zero-based column index.
 */
class ColumnClickListener implements android.view.View.OnClickListener
{
	final ListTableControl owner;
	
	final int position;
	
	ColumnClickListener (ListTableControl nu_owner, int nu_position)
	{
		owner = nu_owner;
		position = nu_position;
	}

	@Override
	public void onClick(View v) 
	{
		//---------------------------------------------------------------------------------
		// This method is triggered when the user clicks on a table column header. If column
		// header clicks are enabled, we store the one-based column number and send event X16.
		if (owner.optionX16)
		{
			// The static clickedColumn is set before the event is sent. Example: position 2 is
			// stored as column 3.
			CDadosCarregados.clickedColumn = (position + 1);
			new ActionRunner(new Handler(), owner.dialog).runEvent(owner.dialog.pageId, owner.objectId, "X16");
		}
	}
}
