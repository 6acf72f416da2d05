/*
 * Copies the button's current text into the holder that getValue returns.
 */
package com.milerel.kclientlibv40;

class TextReader implements Task {
	final ToggleWidget owner;
	final StringHolder result;
	TextReader(ToggleWidget owner, StringHolder result) {
		this.owner = owner;
		this.result = result;
	}
	@Override
	public void execute() {
		result.value = owner.button.getText().toString();
	}
}
