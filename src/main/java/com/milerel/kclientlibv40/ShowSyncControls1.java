/*
 * Runnable that restores the synchronization dialog's controls. It makes the server layout visible
 * and enables the exit, sync and import-from-SD buttons. Running it again does no harm, because
 * each call only sets the same visibility and enabled states.
 */
package com.milerel.kclientlibv40;

import android.view.View;
import garleno.doo.QSystem_demo.R;

class ShowSyncControls1 implements Runnable {

    final CSincronizarDlg dlg;

    ShowSyncControls1(CSincronizarDlg dlg) {
        this.dlg = dlg;
    }

    public void run() {
        dlg.findViewById(R.id.CSincronizarDlg_ServerLayout).
                setVisibility(View.VISIBLE);
        dlg.findViewById(R.id.CSincronizarDlg_ButtonExit).
                setEnabled(true);
        dlg.findViewById(R.id.CSincronizarDlg_ButtonSync).
                setEnabled(true);
        dlg.findViewById(R.id.CSincronizarDlg_ButtonImportFromSD).
                setEnabled(true);
    }
}
