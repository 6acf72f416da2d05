package garleno.doo.QSystem_demo;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.milerel.kclientlibv40.CSincronizarDlg;
import com.milerel.kclientlibv40.Utils;

/**
 * The Synchronize button of the project grid: opens the synchronization dialog. Its result
 * (request 3) makes KClientDlg fill the grid again with what the sync brought.
 * (com.milerel.kclientlibv40.SyncButtonListener is the button inside that dialog.)
 */
class SyncButtonListener implements View.OnClickListener {

	final KClientDlg dlg;
	final Context context;

	SyncButtonListener(KClientDlg dlg, Context context) {
		this.dlg = dlg;
		this.context = context;
	}

	public void onClick(View v) {
		try {
			// What the sync fetches becomes usable projects: their data tables are built (and the
			// data files loaded) as every other start of the dialog has them.
			dlg.startActivityForResult(new Intent(context, CSincronizarDlg.class).putExtra("m_createDataBase", true), 3);
		} catch (Exception e) {
			Utils.showMessage(e.getMessage(), dlg);
		}
	}
}
