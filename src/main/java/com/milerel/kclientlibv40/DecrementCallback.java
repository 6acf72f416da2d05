/*
 * Lowers a grid control's pending row counter, redraws its adapter if present, then selects the
 * row returned by owner.refreshLoop() with both selectRow flags false.
 */
package com.milerel.kclientlibv40;

class DecrementCallback implements Task {
	
	final ListTableControl owner;
	
	DecrementCallback(ListTableControl owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
			this.owner.pendingRowCounter.decrementAndGet();
			GridAdapter adapter = (GridAdapter)this.owner.listView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			this.owner.selectRow(this.owner.refreshLoop(), false, false);
	}
}
