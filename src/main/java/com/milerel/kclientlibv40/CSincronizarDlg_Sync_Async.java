package com.milerel.kclientlibv40;

/**
 * Executor task of an automatic run (import, sub-project import or sync asked by the caller).
 */
class CSincronizarDlg_Sync_Async implements Runnable {

    final CSincronizarDlg dlg;

    CSincronizarDlg_Sync_Async(CSincronizarDlg dlg) {
        this.dlg = dlg;
    }

    public void run() {
        dlg.runSync();
    }
}
