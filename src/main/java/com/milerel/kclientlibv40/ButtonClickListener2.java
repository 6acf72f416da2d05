/*
 * Forwards a tap on the view to a new ActionRunner, which fires event "X1" with code -2 for the
 * dialog's current page.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class ButtonClickListener2 implements View.OnClickListener {

	final CMyFormDlg dialog;

	ButtonClickListener2(final CMyFormDlg dlg) {
		super();
		dialog = dlg;
	}

	@Override
	public void onClick(final View view) {
		new ActionRunner(new Handler(), dialog).runEvent(dialog.pageId, -2, "X1");
	}

}
