/*
 * Stores 0 in the ConfirmDialogAction's callback holder when the negative button is clicked.
 */
package com.milerel.kclientlibv40;

import android.content.DialogInterface;

/**
 * Saves the user's negative confirmation to a variable.
 */
class NegativeClickListener implements DialogInterface.OnClickListener
{
	
	final ConfirmDialogAction outer;
	
	NegativeClickListener(ConfirmDialogAction outer)
	{
		super();
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Both arguments are unused; only 0 is written.
		outer.callback.value = 0;
	}
	
}
