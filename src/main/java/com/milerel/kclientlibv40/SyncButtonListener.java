package com.milerel.kclientlibv40;

import android.view.View;

class SyncButtonListener implements View.OnClickListener {

    final CSincronizarDlg dlg;

    SyncButtonListener(CSincronizarDlg dlg) {
        this.dlg = dlg;
    }

    /**
     * Hands the synchronization to the shared executor instead of running it inside the click
     * callback.
     */
    public void onClick(View v) {
        CDadosCarregados.executor.execute(new SyncStartRunnable(this));
    }
}
