/*
 * A click listener whose onClick does nothing; it ignores both the clicked view and owner.
 */
package com.milerel.kclientlibv40;

import android.view.View;

class EmptyClickListener implements View.OnClickListener
{
	final ControlLayout owner;
	
	EmptyClickListener(ControlLayout layout)
	{
		owner=layout;
	}

	@Override
	public void onClick(View v)
	{			
	}
}
