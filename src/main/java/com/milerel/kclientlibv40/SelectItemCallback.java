/*
 * Moves the choice list's selection to a position, then writes the selected value to variables
 * through fireSelectionEvents.
 */
package com.milerel.kclientlibv40;

class SelectItemCallback implements Task {
	
	final ChoiceFieldControl owner;
	final int position;

	SelectItemCallback(ChoiceFieldControl owner, int position) {
		super();
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void execute() {
		// A real move is counted, so the next selectItem call that changes the choice skips its X6
		// event.
		if (this.owner.listView.getSelectedItemPosition() != this.position) {
			this.owner.pendingSelections.incrementAndGet();
		}
		this.owner.listView.setSelection(this.position);
		
		this.owner.fireSelectionEvents(true);
	}
}
