/*
 * Stores "1" when the button is checked and "0" otherwise in the holder that getText2 returns.
 */
package com.milerel.kclientlibv40;

class CheckedStateReader implements Task {
	final ToggleWidget owner;
	final StringHolder result;
	CheckedStateReader(ToggleWidget owner, StringHolder result) {
		this.owner = owner;
		this.result = result;
	}
	@Override
	public void execute() {
		if (!owner.button.isChecked())
			result.value = "0";
		else
			result.value = "1";
	}
}
