/*
 * Removes the choice list's adapter so the list shows no rows; the control's adapter field is left
 * unchanged.
 */
package com.milerel.kclientlibv40;

class ClearAdapterCallback implements Task {
	
	final ChoiceFieldControl owner;
	
	ClearAdapterCallback(ChoiceFieldControl owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		this.owner.listView.setAdapter(null);
	}
}
