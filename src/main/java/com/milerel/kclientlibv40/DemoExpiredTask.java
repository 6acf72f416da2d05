/*
 * Runnable that tells the user the demo has expired and closes the current form with result code 5
 * and a RESULT_COUNT of zero.
 */
package com.milerel.kclientlibv40;

import android.content.Intent;

class DemoExpiredTask implements Runnable {

	final CMyFormDlg dialog;

	DemoExpiredTask(final CMyFormDlg dlg) {
		super();
		dialog = dlg;
	}

	@Override
	public void run() {
		// Does nothing when no form is current.
		if (CDadosCarregados.currentForm != null) {
			Utils.showMessage("The demo time has expired and the project was closed!",
					CDadosCarregados.m_androidMainActivity);
			final Intent intent = new Intent();
			intent.putExtra("RESULT_COUNT", 0);
			CDadosCarregados.currentForm.setResult(5, intent);

			// Marks the form as destroyed and cancels its idle timeout before finishing it.
			CDadosCarregados.currentForm.destroyed = true;
			CDadosCarregados.currentForm.cancelIdleTimeout();
			CDadosCarregados.currentForm.finish();
		}
	}

}
