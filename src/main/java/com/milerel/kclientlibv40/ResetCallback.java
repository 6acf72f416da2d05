/*
 * Sets the grid's pending row counter to zero and removes its adapter, leaving the list empty.
 */
package com.milerel.kclientlibv40;

class ResetCallback implements Task {

	final ListTableControl owner;
	
	ResetCallback(ListTableControl owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		this.owner.pendingRowCounter.set(0);
		this.owner.listView.setAdapter(null);
	}
}
