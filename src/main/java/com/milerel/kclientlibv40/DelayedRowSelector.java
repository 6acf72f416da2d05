/*
 * Runs fillRows starting at the given row, clearing cancelRequested first and keeping loadingFlag
 * true only while that fill call runs.
 */
package com.milerel.kclientlibv40;

class DelayedRowSelector implements Runnable
{
	final ListTableControl owner;
	
	final int row;
	
	DelayedRowSelector (ListTableControl nu_owner, int nu_row)
	{
		owner = nu_owner;
		row = nu_row;
	}
	
	@Override
	public void run()
	{
		owner.loadingFlag = true;
		owner.cancelRequested = false;
		owner.fillRows(row);
		owner.loadingFlag = false;		
	}
}
