package com.milerel.kclientlibv40;

/**
 * Wraps updateUi in a Runnable so it can be queued or posted.
 */
class SyncDialogRunnable implements Runnable {

    final CSincronizarDlg dlg;

    SyncDialogRunnable(CSincronizarDlg dlg) {
        this.dlg = dlg;
    }

    public void run() {
        dlg.updateUi();
    }
}
