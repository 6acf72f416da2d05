/*
 * Task that starts NFC foreground handling for the dialog through a new shared controller and
 * reports the outcome for the action item.
 */
package com.milerel.kclientlibv40;

class NfcConnectAction implements Task {

	final CMyFormDlg dialog;
	final ActionParams item;

	NfcConnectAction(final CMyFormDlg dlg, final ActionParams params) {
		super();
		dialog = dlg;
		item = params;
	}

	@Override
	public void execute() {
		// Only the first field of the item text, split at the dialog's field delimiter, is passed
		// on as device arguments.
		final Tokenizer tokenizer = new Tokenizer(dialog.getItemText(item), CMyFormDlg.fieldDelimiter);
		final String deviceArgs = tokenizer.nextToken();
		// Any earlier controller has foreground handling turned off before it is replaced.
		if (CDadosCarregados.nfcController != null) {
			CDadosCarregados.nfcController.disableForeground();
		}
		CDadosCarregados.nfcController = new NfcController();
		final String error = CDadosCarregados.nfcController.enableForeground(dialog, deviceArgs);
		// An empty error string means success.
		if (!error.equals("")) {
			CDadosCarregados.reportError(dialog.getItemStyle(item), -1, "Error connecting to NFC device!" + "\r\n" + error,
					"1.2080", item.code);
			return;
		}
		CDadosCarregados.reportSuccess(dialog.getItemStyle(item));
	}

}
