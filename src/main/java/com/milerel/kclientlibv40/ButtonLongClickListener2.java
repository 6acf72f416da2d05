/*
 * Forwards a long press to a new ActionRunner, which fires event "X18" with code -2 for the
 * dialog's current page.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ButtonLongClickListener2 implements View.OnLongClickListener {

	final CMyFormDlg dialog;

	ButtonLongClickListener2(final CMyFormDlg dlg) {
		super();
		dialog = dlg;
	}

	@Override
	public boolean onLongClick(final View view) {
		new ActionRunner(new Handler(), dialog).runEvent(dialog.pageId, -2, "X18");
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

}
