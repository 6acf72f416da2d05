/*
 * Task that stops NFC foreground handling on the shared controller and reports the outcome,
 * reporting success at once when there is no controller.
 */
package com.milerel.kclientlibv40;

class NfcDisconnectAction implements Task {

	final CMyFormDlg dialog;
	final ActionParams item;

	NfcDisconnectAction(final CMyFormDlg dlg, final ActionParams params) {
		super();
		dialog = dlg;
		item = params;
	}

	@Override
	public void execute() {
		if (CDadosCarregados.nfcController != null) {
			final String error = CDadosCarregados.nfcController.disableForeground();
			if (!error.equals("")) {
				CDadosCarregados.reportError(dialog.getItemStyle(item), -1,
						"Error disconnecting from NFC device!" + "\r\n" + error, "1.2081",
						item.code);
				return;
			}
			// The controller is cleared only after a clean disconnect, and on error it stays set.
			CDadosCarregados.nfcController = null;
		}
		CDadosCarregados.reportSuccess(dialog.getItemStyle(item));
	}

}
