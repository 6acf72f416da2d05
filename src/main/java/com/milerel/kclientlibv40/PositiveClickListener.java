/*
 * Stores 1 in the ConfirmDialogAction's callback holder when the positive button is clicked.
 */
package com.milerel.kclientlibv40;

import android.content.DialogInterface;

/**
 * Saves the user's positive confirmation to a variable.
 */
class PositiveClickListener implements DialogInterface.OnClickListener
{
	
	final ConfirmDialogAction outer;
	
	PositiveClickListener(ConfirmDialogAction outer)
	{
		super();
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Both arguments are unused; 1 marks the positive choice.
		outer.callback.value = 1;
	}
	
}
