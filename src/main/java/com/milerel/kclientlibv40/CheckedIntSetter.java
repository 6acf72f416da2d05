/*
 * Checks the button for any non-zero value, raising the pending count first only when the state
 * will flip.
 */
package com.milerel.kclientlibv40;

class CheckedIntSetter implements Task {
	final ToggleWidget owner;
	final int value;
	CheckedIntSetter(ToggleWidget owner, int value) {
		this.owner = owner;
		this.value = value;
	}
	@Override
	public void execute() {
		if (owner.button.isChecked() != (value != 0))
			owner.pendingProgrammaticChanges.incrementAndGet();
		owner.button.setChecked(value != 0);
	}
}
