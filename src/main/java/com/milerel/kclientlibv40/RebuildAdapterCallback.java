/*
 * Installs a new ChoiceListAdapter so the list rebuilds its rows from current labels and
 * itemCount.
 */
package com.milerel.kclientlibv40;

class RebuildAdapterCallback implements Task {
	
	final ChoiceFieldControl owner;
	
	RebuildAdapterCallback(ChoiceFieldControl owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void execute() {
		this.owner.adapter = new ChoiceListAdapter(this.owner);
		this.owner.listView.setAdapter(this.owner.adapter);
	}
}
