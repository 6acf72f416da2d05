package com.milerel.kclientlibv40;

import android.view.View;
import garleno.doo.QSystem_demo.R;

/**
 * "Import From SD" button: hides the server area and disables the buttons as an automatic run
 * does, then imports the packages of the Downloads folder on the shared executor. The
 * synchronization posts ShowSyncControls2 when it ends, which enables them again.
 */
class CSincronizarDlg_Import implements View.OnClickListener, Runnable {

    final CSincronizarDlg dlg;

    CSincronizarDlg_Import(CSincronizarDlg dlg) {
        this.dlg = dlg;
    }

    public void onClick(View v) {
        dlg.findViewById(R.id.CSincronizarDlg_ServerLayout).
                setVisibility(View.INVISIBLE);
        dlg.findViewById(R.id.CSincronizarDlg_ButtonExit).
                setEnabled(false);
        dlg.findViewById(R.id.CSincronizarDlg_ButtonSync).
                setEnabled(false);
        dlg.findViewById(R.id.CSincronizarDlg_ButtonImportFromSD).
                setEnabled(false);
        CDadosCarregados.executor.execute(this);
    }

    public void run() {
        dlg.importFromSd();
    }
}
