package com.milerel.kclientlibv40;

/**
 * Fills records starting at a given position, with filling raised while the fill runs.
 */
class DelayedItemSelector implements Runnable
{
	final ListControl owner;
	
	final int position;
	
	DelayedItemSelector (ListControl nu_owner, int nu_position)
	{
		owner = nu_owner;
		position = nu_position;
	}
	
	@Override
	public void run()
	{
		owner.filling = true;
		// Clears any earlier cancel so it does not stop this fill at once.
		owner.cancelled = false;
		owner.fillRecords(position);
		owner.filling = false;		
	}
}
