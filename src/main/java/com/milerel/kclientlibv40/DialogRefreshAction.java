/*
 * Task that reapplies the dialog's background when run.
 */
package com.milerel.kclientlibv40;

class DialogRefreshAction implements Task {

	final CMyFormDlg dialog;

	DialogRefreshAction(final CMyFormDlg dlg) {
		super();
		dialog = dlg;
	}

	@Override
	public void execute() {
		dialog.applyBackground();
	}

}
