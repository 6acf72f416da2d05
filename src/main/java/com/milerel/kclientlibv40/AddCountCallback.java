/*
 * Adds a fixed amount to a grid control's pending row counter, then tells the grid's adapter to
 * redraw if the list has one.
 */
package com.milerel.kclientlibv40;

class AddCountCallback implements Task {
	
	final ListTableControl owner;
	final int amount;
	
	AddCountCallback(ListTableControl owner, int amount) {
		super();
		this.owner = owner;
		this.amount = amount;
	}
	
	@Override
	public void execute() {
		this.owner.pendingRowCounter.addAndGet(this.amount);
		GridAdapter adapter = (GridAdapter)this.owner.listView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
