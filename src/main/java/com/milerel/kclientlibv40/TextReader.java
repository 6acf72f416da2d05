package com.milerel.kclientlibv40;

class TextReader implements UiAction {
	final ToggleWidget owner;
	final StringHolder result;
	TextReader(ToggleWidget owner, StringHolder result) {
		this.owner = owner;
		this.result = result;
	}
	/**
	 * Stores the button text into the holder that getValue returns.
	 */
	@Override
	public void render() {
		result.value = owner.button.getText().toString();
	}
}
