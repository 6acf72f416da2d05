package garleno.doo.QSystem_demo;

import com.milerel.kclientlibv40.Task;

/** Posted when the synchronization dialog returns: opens the project it left on the project stack, if any. */
class ReloadProjectListener implements Task {

	final KClientDlg dlg;

	ReloadProjectListener(KClientDlg dlg) {
		this.dlg = dlg;
	}

	public void execute() {
		dlg.openProject();
	}
}
