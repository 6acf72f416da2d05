package com.milerel.kclientlibv40;

class TextUpdater implements Task {
	final ToggleWidget owner;
	final String text;
	TextUpdater(ToggleWidget owner, String text) {
		this.owner = owner;
		this.text = text;
	}
	@Override
	public void execute() {
		// Checkboxes and switches show this text; toggle buttons show textOn and textOff.
		if (owner.style != ToggleStyle.TOGGLE) {
			owner.button.setText(text);
		}
	}
}
