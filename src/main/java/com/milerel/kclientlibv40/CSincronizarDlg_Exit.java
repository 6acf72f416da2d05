/*
 * Click listener that closes the synchronization dialog by finishing its activity.
 */
package com.milerel.kclientlibv40;

import android.view.View;

/**
 * Exit button: closes the dialog.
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
