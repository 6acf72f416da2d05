package garleno.doo.QSystem_demo;

import com.milerel.kclientlibv40.Task;

/** Posted when the program is started with a project name on its command line (pushed on the project stack): opens it. */
class ImportedProjectListener implements Task {

	final KClientDlg dlg;

	ImportedProjectListener(KClientDlg dlg) {
		this.dlg = dlg;
	}

	public void execute() {
		dlg.openProject();
	}
}
