/*
 * Task that opens the phone app for a number, either to pre-dial it or to call it at once, and
 * reports success or failure for the action item.
 */
package com.milerel.kclientlibv40;

import android.content.Intent;
import android.net.Uri;

class CallPhoneAction implements Task {

	final CMyFormDlg dialog;
	final int mode;
	final String number;
	final int useResult;
	final ActionParams item;

	CallPhoneAction(final CMyFormDlg dlg, final int callMode, final String phoneNumber, final int withResult,
			final ActionParams params) {
		super();
		dialog = dlg;
		mode = callMode;
		number = phoneNumber;
		useResult = withResult;
		item = params;
	}

	@Override
	public void execute() {
		try {
			Intent intent;
			// Mode 1 only fills the dialer, and any other mode places the call directly.
			if (mode == 1) {
				intent = new Intent("android.intent.action.DIAL");
			} else {
				intent = new Intent("android.intent.action.CALL");
			}
			intent.setData(Uri.parse("tel:" + number));
			// With useResult 1 the activity starts under request code 12, so the dialog gets the
			// result back.
			if (useResult == 1) {
				dialog.startActivityForResult(intent, 12);
			} else {
				dialog.startActivity(intent);
			}
		} catch (final Exception exception) {
			CDadosCarregados.reportError(dialog.getItemStyle(item), -1,
					"Error starting activity for intent!\r\n" + exception.getMessage(), "1.547",
					item.code);
			// Sets the shared error flag and returns early, so success is not reported.
			CDadosCarregados.errorRaised = true;
			return;
		}
		CDadosCarregados.reportSuccess(dialog.getItemStyle(item));
	}

}
