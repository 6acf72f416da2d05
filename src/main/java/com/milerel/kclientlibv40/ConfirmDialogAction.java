package com.milerel.kclientlibv40;

import android.app.AlertDialog;

/**
 * Executed on the UI thread to show a confirmation dialog and save the
 * user's choice in a variable that the waiting thread can access.
 */
class ConfirmDialogAction implements Task
{
	
	final SqlExpressionBuilder outer;
	
	final AlertDialog.Builder builder;
	
	/**
	 * Receives 1 for the positive button and 0 for the negative one.
	 */
	final IntHolder callback;
	
	ConfirmDialogAction(SqlExpressionBuilder outer, AlertDialog.Builder builder, IntHolder callback)
	{
		super();
		this.outer = outer;
		this.builder = builder;
		this.callback = callback;
	}

	@Override
	public void execute()
	{
		// Runs on the UI thread just before show. Texts 54 and 52 label the buttons. If the dialog
		// is dismissed without a button, the holder keeps its previous value.
		builder.setPositiveButton(CDadosCarregados.texts[54], new PositiveClickListener(this));
		builder.setNegativeButton(CDadosCarregados.texts[52], new NegativeClickListener(this));
		builder.show();
	}
	
}
