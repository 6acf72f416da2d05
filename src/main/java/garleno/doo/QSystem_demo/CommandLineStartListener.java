package garleno.doo.QSystem_demo;

import com.milerel.kclientlibv40.Task;

/** Posted when the program is started with an import command line (types 1, 2 and 5): imports the package it names. */
class CommandLineStartListener implements Task {

	final KClientDlg dlg;

	CommandLineStartListener(KClientDlg dlg) {
		this.dlg = dlg;
	}

	public void execute() {
		dlg.importProject();
	}
}
