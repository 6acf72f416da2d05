package com.milerel.kclientlibv40;

import android.view.View;

/**
 * Exit button: closes the dialog with the result the last run left (see CSincronizarDlg.runSync).
 */
class CSincronizarDlg_Exit implements View.OnClickListener {

    final CSincronizarDlg dlg;

    CSincronizarDlg_Exit(CSincronizarDlg dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        dlg.finish();
    }
}
