/*
 * Raises a grid control's pending row counter; mode 0 also installs a new GridAdapter so the list
 * rebuilds, other modes change only the counter.
 */
package com.milerel.kclientlibv40;

class IncrementCallback implements Task {
	
	final ListTableControl owner;
	final int mode;

	IncrementCallback(ListTableControl owner, int mode) {
		super();
		this.owner = owner;
		this.mode = mode;
	}	

	@Override
	public void execute() {
		this.owner.pendingRowCounter.incrementAndGet();
		if (mode == 0) {
			GridAdapter tempAdapter = new GridAdapter(owner);
			this.owner.listView.setAdapter(tempAdapter);
		}
	}
}
