/*
 * Sets the checked state; when that flips the button, pendingProgrammaticChanges is raised first
 * so ToggleCheckListener skips its events.
 */
package com.milerel.kclientlibv40;

class CheckedBoolSetter implements Task {
	final ToggleWidget owner;
	final boolean checked;
	CheckedBoolSetter(ToggleWidget owner, boolean checked) {
		this.owner = owner;
		this.checked = checked;
	}
	@Override
	public void execute() {
		if (owner.button.isChecked() != checked)
			owner.pendingProgrammaticChanges.incrementAndGet();
		owner.button.setChecked(checked);
	}
}
