package garleno.doo.QSystem_demo;

import android.view.View;

/** The Exit button of the project grid: closes the program's main window. */
class ExitButtonListener implements View.OnClickListener {

	final KClientDlg dlg;

	ExitButtonListener(KClientDlg dlg) {
		this.dlg = dlg;
	}

	public void onClick(View v) {
		dlg.finish();
	}
}
