/*
 * Raises the X2 page event when the choice list gains focus and X3 when it loses it, each only if
 * setFormat enabled it; attachView installs this only when either flag is set.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class FieldFocusListener implements View.OnFocusChangeListener {
	
	FieldFocusListener(ChoiceFieldControl owner) {
		super();
		this.owner = owner;
	}
	
	final ChoiceFieldControl owner;
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus && this.owner.allowFocusGain) {
					new ActionRunner(new Handler(), owner.dialog).runEvent(
							owner.dialog.pageId, owner.objectId, "X2");
		}
		if (!hasFocus && this.owner.allowFocusLoss) {
			new ActionRunner(new Handler(), owner.dialog).runEvent(
					owner.dialog.pageId, owner.objectId, "X3");
		}
	}
}
