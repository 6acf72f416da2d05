/*
 * Runs the control's focus events through a fresh ActionRunner for the dialog's page: X2 on
 * gaining focus and X3 on losing it, each only while its flag is set.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ToggleFocusListener implements android.view.View.OnFocusChangeListener {
    final ToggleWidget owner;
    ToggleFocusListener(ToggleWidget owner) {
	this.owner = owner;
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
	if (hasFocus && owner.onFocusInEnabled) {
	    new ActionRunner(
		    new Handler(), owner.dialog).runEvent(
		    owner.dialog.pageId, owner.objectId, "X2");
	}
	if (!hasFocus && owner.onFocusOutEnabled) {
	    new ActionRunner(
		    new Handler(), owner.dialog).runEvent(
		    owner.dialog.pageId, owner.objectId, "X3");
	}
    }
}
