/*
 * Handles check changes: each first pushes the new state to the bound variables; one counted by
 * the setter tasks then just lowers the pending count, while a user change runs event X8 on check
 * or X9 on uncheck if enabled.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.widget.CompoundButton;

class ToggleCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
	final ToggleWidget owner;
	
	ToggleCheckListener(ToggleWidget owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		owner.notifyDataChanged(true);
		if (owner.pendingProgrammaticChanges.get() > 0) {
			owner.pendingProgrammaticChanges.decrementAndGet();
			return;
		}
		if (isChecked && owner.onCheckOnEnabled) {
			new ActionRunner(
				new Handler(), owner.dialog).runEvent(
				owner.dialog.pageId, owner.objectId, "X8");
		}
		if (!isChecked && owner.onCheckOffEnabled) {
			new ActionRunner(
				new Handler(), owner.dialog).runEvent(
				owner.dialog.pageId, owner.objectId, "X9");
		}
	}
}
