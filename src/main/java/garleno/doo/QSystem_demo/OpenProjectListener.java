package garleno.doo.QSystem_demo;

import com.milerel.kclientlibv40.Task;

/** Posted when the embedded project is already installed (its KPT is unchanged): opens it. */
class OpenProjectListener implements Task {

	final KClientDlg dlg;

	OpenProjectListener(KClientDlg dlg) {
		this.dlg = dlg;
	}

	public void execute() {
		dlg.openProject();
	}
}
