/*
 * Gives the choice list a new adapter after loadOptions, so it rereads itemCount and the new label
 * arrays.
 */
package com.milerel.kclientlibv40;

class RefreshAdapterCallback implements Task {
	
	final ChoiceFieldControl owner;

	RefreshAdapterCallback(ChoiceFieldControl owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		this.owner.adapter = new ChoiceListAdapter(this.owner);
		this.owner.listView.setAdapter(this.owner.adapter);
	}
}
