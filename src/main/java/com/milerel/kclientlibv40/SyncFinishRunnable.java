/*
 * Runnable that ends the synchronization dialog with RESULT_CANCELED and closes it.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;

class SyncFinishRunnable implements Runnable {

    final CSincronizarDlg dlg;

    SyncFinishRunnable(CSincronizarDlg dlg) {
        this.dlg = dlg;
    }

    public void run() {
        dlg.setResult(Activity.RESULT_CANCELED);
        dlg.finish();
    }
}
